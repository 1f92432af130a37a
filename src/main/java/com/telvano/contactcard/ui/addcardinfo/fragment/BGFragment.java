/*
 * Shows a grid of ten fixed remote image addresses and lets the user pick one, exposing the pick
 * through getImage. onCreateView fills the list, wraps each address in a BGImageStatus, and hands
 * the entries to the shared grid adapter. onItemClick keeps a single selection: it clears the
 * previous entry's flag and tip view, shows the tip on the tapped cell, flags the new entry in the
 * adapter so the mark survives scrolling, and stores its address. getImage returns null until the
 * first tap.
 */
package com.telvano.contactcard.ui.addcardinfo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.addcardinfo.adapter.ShowBGImageAdapter;
import com.telvano.contactcard.ui.addcardinfo.bean.BGImageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示背景界面
 *
 */
public class BGFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Static, so every instance shares the application context from the latest newInstance call.
	 */
	private static Context context;
	public BGFragment bg;
	private GridView gv_card_template;
	private String image;
	private List<String> bg_imgs;

	/**
	 * -1 means nothing has been picked yet; onItemClick branches on it.
	 */
	private int selectedPosition = -1;// 选中的位置
	private ShowBGImageAdapter.ViewHolder selectedViewHolder = null;
	private ShowBGImageAdapter showImgAdapter;

	public static BGFragment newInstance(Context context) {
		BGFragment newFragment = new BGFragment();
		BGFragment.context = context.getApplicationContext();
		return newFragment;
	}

	/**
	 * A new list is built on each call, so creating the view again does not duplicate entries.
	 */
	private void init() {
		bg_imgs = new ArrayList<String>();

		String[] heads = new String[] {
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1456814821774.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1456296636657.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1456208731594.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1456208751171.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1456209236499.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1454663965432.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1454663953540.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1454663956877.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1454663947147.jpg",
				"http://b.zol-img.com.cn/sjbizhi/images/9/768x1280/1454663976610.jpg" };
		for (String h : heads) {
			bg_imgs.add(h);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_recommend, container,
				false);
		gv_card_template = (GridView) view.findViewById(R.id.gv_card_template);
		// init has to run before the loop below, because it creates bg_imgs.
		init();
		List<BGImageStatus> data = new ArrayList<BGImageStatus>();
		for (int i = 0; i < bg_imgs.size(); i++) {
			// The address serves as both name and image; the image value is what onItemClick later
			// stores.
			BGImageStatus bgIS = new BGImageStatus(bg_imgs.get(i),
					bg_imgs.get(i), false, "", "1");
			data.add(bgIS);
		}
		showImgAdapter = new ShowBGImageAdapter(getActivity(), data);
		gv_card_template.setAdapter(showImgAdapter);
		// The transparent selector hides the grid's built-in highlight, so the holder's tip view
		// is the only selection mark.
		gv_card_template.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_card_template.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Example: a first tap at 3 takes the else branch and shows tip 3; a later tap at 7 clears
		// flag 3, hides the old tip, shows tip 7 and flags 7; tapping 7 again skips the inner
		// block and just sets its flag again.
		if (selectedPosition != -1) {
			if (selectedViewHolder != null && selectedPosition != position) {

				showImgAdapter.setFlagStatus(selectedPosition, false);

				String im = ((BGImageStatus) showImgAdapter.getList().get(
						selectedPosition)).getImage();
				// == compares references, so this holds only when the holder's getImageUrl returns
				// the same String object that is stored in the previous entry.
				if (selectedViewHolder.getImageUrl() == im) {

					selectedViewHolder.mTip.setVisibility(View.GONE);
				}
				// 上次点击的不在当前页面显示时，在适配器中单独处理维护
				else if (showImgAdapter.getSelectedViewHolder() != null) {
					showImgAdapter.getSelectedViewHolder().mTip
							.setVisibility(View.GONE);
				}
				// The tapped cell's holder comes from its view tag, which the adapter is expected
				// to have set.
				selectedViewHolder = (ShowBGImageAdapter.ViewHolder) arg1.getTag();
				selectedViewHolder.mTip.setVisibility(View.VISIBLE);
			}
		} else {
			selectedViewHolder = (ShowBGImageAdapter.ViewHolder) arg1.getTag();
			selectedViewHolder.mTip.setVisibility(View.VISIBLE);

		}
		selectedPosition = position;
		// 保存状态，滚动到屏幕之外时能保留
		showImgAdapter.setFlagStatus(selectedPosition, true);
		// The entry's image, here the address, is read back from the adapter's list and kept for
		// getImage.
		String im = ((BGImageStatus) showImgAdapter.getList().get(
				selectedPosition)).getImage();
		setImage(im);

	}

	public void setImage(String Image) {
		this.image = Image;
	}

	public String getImage() {
		return image;
	}

}
