/*
 * Shows scanned card images in a list, each row with a delete button. Pressing delete removes that
 * entry from the shared list, refreshes the view, and then calls del() on the hosting context if
 * it implements DelInterface. This lets the screen react to the removal.
 */
package com.telvano.contactcard.ui.addcardinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.ItemBean;
import com.telvano.contactcard.utils.ImageUtils;

import java.util.List;

/**
 * 名片扫描数据源的适配器
 * @ClassName: AddScanImgAdapter
 *
 */
public class AddScanImgAdapter extends BaseAdapter {
	
	public List<ItemBean> list;
	public Context context;

	public DelInterface delInterface;
	public AddScanImgAdapter(Context context, List<ItemBean> list) {
		super();
		this.context = context;
		// The callback is found by type at construction; a context that does not implement
		// DelInterface gets no delete notifications.
		if(context instanceof DelInterface){
			delInterface = (DelInterface)context;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		ItemBean ib = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_scan_img, null);
			vh.iv_coverurl = (ImageView) convertView.findViewById(R.id.iv_coverurl);
			vh.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			ImageUtils.displayImage(ib.getValue(), vh.iv_coverurl);
			vh.iv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list.remove(position);
					notifyDataSetChanged();
					if(delInterface != null)
						delInterface.del();
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			vh.iv_coverurl = (ImageView) convertView.findViewById(R.id.iv_coverurl);
			vh.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			ImageUtils.displayImage(ib.getValue(), vh.iv_coverurl);
			vh.iv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list.remove(position);
					notifyDataSetChanged();
					if(delInterface != null)
						delInterface.del();
				}
			});
		}
		return convertView;
	}
	
	public class ViewHolder{
		ImageView iv_coverurl;
		ImageView iv_del;
	}
	
	/**
	 * Implemented by the hosting context; called after an item has been removed and the view
	 * refreshed.
	 */
	public interface DelInterface{
		/**
		 * 删除扫描图片后的回调
		 */
		public void del();
	}

}
