/*
 * Lists background images with a name label and a tick that shows only for items whose status is
 * true. While binding, getView remembers the last holder it bound whose item had status true, so
 * callers can read that row's image URL. Each bind clears the image loader's cache entries for the
 * URL before displaying it, which makes the image load again. addBglist replaces the contents of
 * the shared list rather than the list itself.
 */
package com.telvano.contactcard.ui.addcardinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.addcardinfo.bean.BGImageStatus;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.List;

public class ShowBGImageAdapter extends BaseAdapter {
	private Context context;
	private List<BGImageStatus> list;
	/**
	 * Set only in getView. It holds the holder from the latest bind of a selected item and is null
	 * until one is bound.
	 */
	private ViewHolder selectedViewHolder;
	public ShowBGImageAdapter(Context context, List<BGImageStatus> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BGImageStatus bgIS = list.get(position);
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder(context);
			convertView = vh.getConvertView();
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.showData(list.size(),position, bgIS);
		
		// Unselected rows never clear this field, so it keeps the last selected holder bound.
		if(bgIS.getStatus()) {
			selectedViewHolder=vh;
		}
		
		return convertView;
	}
	
	/**
	 * 返回所有的数据list集合
	 */
	public List<BGImageStatus> getList(){
		return list;
	}
	
	/**
	 * Does not refresh the view; the caller must call notifyDataSetChanged for the tick to change.
	 */
	public void setFlagStatus(int position,boolean status) {
		list.get(position).setStatus(status);
	}
	
	public ViewHolder getSelectedViewHolder() {
		return selectedViewHolder;
	}
	
	public void addBglist(List<BGImageStatus> data){
		// Clears and refills the same list object, so any other reference to it sees the new
		// contents.
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}
	
	 public class ViewHolder extends BaseViewHolder<BGImageStatus>{
		public ImageView iv_pic;
		public ImageView iv_tip;
		private String imageUrl;
		public ImageView mTip;
		ImageView imageview;

		private TextView tv_name;
		public ViewHolder(Context context) {
			super(context);
		}

		@Override
		public View initView() {
			
			View convertView = LayoutInflater.from(ShowBGImageAdapter.this.context).inflate(R.layout.item_recommend, null);
			
			iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			iv_tip = (ImageView) convertView.findViewById(R.id.iv_tip);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			return convertView;
		
		}

		@Override
		public void showData(int liseLenght,int position, BGImageStatus data) {
		   imageUrl = data.getImage();
		   tv_name.setText(data.getImgname());
		 
			if (imageUrl.startsWith("m")) {
				// 本地assets中的背景图
				String mUrl = "assets://image/" + imageUrl + ".jpg" ;
			    // Evicting both the disk cache and the memory cache entries forces the loader to
			    // read the asset again instead of reusing a cached copy.
			    DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());// 清除文件缓存
			    MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());// 清除内存缓存
					ImageUtils.displayImage(mUrl, iv_pic,ImageUtils.optionsInfo());
						
				} else {
			    String mUrl = imageUrl;
			    // Offline, the cached copy is kept, so the remote image can still show from cache.
			    if(CommonUtil.isNetConnected(mContext)){//有网络时才清除缓存
				    DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());// 清除文件缓存
				    MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());// 清除内存缓存
			    }
					
					ImageUtils.displayImage(mUrl, iv_pic,ImageUtils.optionsInfo());
						
				}
			
			// The status value is written back unchanged; the branch only sets the tick to visible
			// or to GONE.
			if(data.getStatus()){
				data.setStatus(true);
				iv_tip.setVisibility(View.VISIBLE);
			}else{
				data.setStatus(false);
				iv_tip.setVisibility(View.GONE);
			}
		}

		public String getImageUrl() {
			return imageUrl;
		}

	}
}
