/*
 * Feeds a ViewPager with pages built from a list of HotBackground entries, each page showing up to
 * three cover images with their names. getCount reports an effectively endless count unless the
 * list holds exactly one entry. instantiateItem maps each pager position back onto the list
 * relative to currentItem, so scrolling cycles through the entries. Each page is inflated fresh,
 * added to the container and returned as its own key, which isViewFromObject and destroyItem rely
 * on. Tapping an image opens a dialog whose confirm button starts WebViewLoginActivity through
 * intentMakeIn.
 */
package com.telvano.contactcard.ui.addcardinfo.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.background.HotBackground;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.dialog.ShowHotDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.ArrayList;

public class RecommendNewPagerAdapter extends PagerAdapter {
	
	/**
	 * Held by reference, so addHotBglist appends to the caller's own list; its size drives both
	 * getCount and the index wrap.
	 */
	private ArrayList<HotBackground> list;
	/**
	 * Pager position that maps to list index 0; positions on either side step forward or back
	 * through the list from there.
	 */
	private int currentItem;
	private Context context;
	
	public RecommendNewPagerAdapter(Context context,ArrayList<HotBackground> list,int currentItem){
		this.context=context;
		this.list=list;
		this.currentItem=currentItem;
	}
	
	/**
	 * An empty list still returns Integer.MAX_VALUE, and instantiateItem then returns null for
	 * every position; a single entry gives one fixed page.
	 */
	public int getCount() {
		return list.size() != 1 ? Integer.MAX_VALUE : 1; // 设置成目前的无限循环
	}

	
	/**
	 * Works because instantiateItem returns the inflated page view itself as the key object.
	 */
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// An empty list skips everything below, so no view is added and null is returned.
		if(list.size()!=0){
			// Stays 0 when the list has one entry, because getCount then only offers position 0.
			int positions=0;
			if(list.size()!=1){
			    // The index is the signed offset from currentItem wrapped by size. For example, size 3
			    // and currentItem 10 give position 10 → 0, 11 → 1 and 9 → 2, so the pages loop
			    // in order.
			    positions = ((position - currentItem) % list.size() + list.size()) % list.size();
			}
			HotBackground hotBg = list.get(positions);
			String bgurl1 = hotBg.getBgUrl1();
			String bgurl2 = hotBg.getBgUrl2();
			String bgurl3 = hotBg.getBgUrl3();
			// A new view is inflated for every page with no parent and attached to the container
			// at the end; since it is fresh, INVISIBLE flags set below never carry over from
			// another entry.
			view = View.inflate(context, R.layout.vp_item_recommend, null);

			// 获取滚动条中的布局
			ImageView iv_vp_pic1 = (ImageView) view.findViewById(R.id.iv_vp_pic1);
			ImageView iv_vp_pic2 = (ImageView) view.findViewById(R.id.iv_vp_pic2);
			ImageView iv_vp_pic3 = (ImageView) view.findViewById(R.id.iv_vp_pic3);

			TextView tv_vp_name1 = (TextView) view.findViewById(R.id.tv_vp_name1);
			TextView tv_vp_name2 = (TextView) view.findViewById(R.id.tv_vp_name2);
			TextView tv_vp_name3 = (TextView) view.findViewById(R.id.tv_vp_name3);

			// 清除旧缓存后显示图片,网络图片仅在联网时清除缓存
			if (!TextUtils.isEmpty(bgurl1)) {
				if(TextUtils.equals(bgurl1, "m")){
					String mUrl="assets://bgs/"+bgurl1+".jpg";
					DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
					MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
					ImageUtils.displayImage(mUrl,iv_vp_pic1,ImageUtils.optionsInfo());
				}else{
					String mUrl="https://app.example" + bgurl1;
					if(CommonUtil.isNetConnected(context)){
						DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
						MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
					}
					ImageUtils.displayImage(mUrl,iv_vp_pic1,ImageUtils.optionsInfo());
				}
			}else{
				iv_vp_pic1.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(bgurl2)) {
				if(TextUtils.equals(bgurl2, "m")){
					String mUrl="assets://bgs/"+bgurl2+".jpg";
					DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
					MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
					ImageUtils.displayImage(mUrl,iv_vp_pic2,ImageUtils.optionsInfo());
				}else{
					String mUrl="https://app.example" + bgurl2;
					if(CommonUtil.isNetConnected(context)){
						DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
						MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
					}
					ImageUtils.displayImage(mUrl,iv_vp_pic2,ImageUtils.optionsInfo());
				}
			}else{
				iv_vp_pic2.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(bgurl3)) {
				if(TextUtils.equals(bgurl3, "m")){
					String mUrl="assets://bgs/"+bgurl3+".jpg";
					DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
					MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
					ImageUtils.displayImage(mUrl,iv_vp_pic3,ImageUtils.optionsInfo());
				}else{
					String mUrl="https://app.example" + bgurl3;
					if(CommonUtil.isNetConnected(context)){
						DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
						MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
					}
					ImageUtils.displayImage(mUrl,iv_vp_pic3,ImageUtils.optionsInfo());
				}
			}else{
				iv_vp_pic3.setVisibility(View.INVISIBLE);
			}
			// 判断推荐名称是否为空
			if (!TextUtils.isEmpty(hotBg.getBgName1())) {
				tv_vp_name1.setText(hotBg.getBgName1());
			} else {
				tv_vp_name1.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(hotBg.getBgName2())) {
				tv_vp_name2.setText(hotBg.getBgName2());
			} else {
				tv_vp_name2.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(hotBg.getBgName3())) {
				tv_vp_name3.setText(hotBg.getBgName3());
			} else {
				tv_vp_name3.setVisibility(View.INVISIBLE);
			}

			// 设置图片点击事件
			iv_vp_pic1.setOnClickListener(new View.OnClickListener() {
				// Clicks use the bundled asset for "m" and the network prefix otherwise, even for
				// empty entries, so showHotImg never gets an empty string.
				public void onClick(View arg0) {
					String mUrl = TextUtils.equals(bgurl1, "m") ? "assets://bgs/" + bgurl1 + ".jpg" : "https://app.example" + bgurl1;
					showHotImg(mUrl);
				}
			});
			iv_vp_pic2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					String mUrl = TextUtils.equals(bgurl2, "m") ? "assets://bgs/" + bgurl2 + ".jpg" : "https://app.example" + bgurl2;
					showHotImg(mUrl);
				}
			});
			iv_vp_pic3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					String mUrl = TextUtils.equals(bgurl3, "m") ? "assets://bgs/" + bgurl3 + ".jpg" : "https://app.example" + bgurl3;
					showHotImg(mUrl);
				}
			});
			// Adding the view here is required, because destroyItem later removes this same object
			// from the container.
			container.addView(view);
		}
		return view;
	}
	
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);
	}
	/**
	 * 添加数据
	 */
	public void addHotBglist(ArrayList<HotBackground> data) {
		// Appends to the shared list and notifies the pager; later index wrapping uses the new
		// size, and a list growing from one entry switches getCount from 1 to the looping count.
		list.addAll(data);
		notifyDataSetChanged();
	}
	public void showHotImg(final String image) {
		// An empty image string shows nothing; otherwise the dialog's confirm callback leads to
		// intentMakeIn.
		if (!TextUtils.isEmpty(image)) {
			ShowHotDialog.getInstance().showHotDialog(context, image, "先临时帮我单位做一个", new ShowHotDialog.HotDialog() {

				public void confirm() {
					intentMakeIn();
				}
			});
		}
	}
	/**
	 * 登录并跳转到制作名片链接
	 */
	private void intentMakeIn() {
		// Opens WebViewLoginActivity with the design-apply page as the login URL and a fixed data
		// extra.
		Intent intent = new Intent(context, WebViewLoginActivity.class);
		String loginUrl = "https://app.example/mobile/designApply";
		intent.putExtra("loginUrl", loginUrl);
		intent.putExtra("data", "yzxsel");
		context.startActivity(intent);
	}
}
