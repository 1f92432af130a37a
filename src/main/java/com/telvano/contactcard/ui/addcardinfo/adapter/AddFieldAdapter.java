/*
 * Shows the list of contact fields being added, one row per ContactModeNew, with a text label and
 * an image that is visible only while that item's flag is set. The adapter edits the caller's list
 * in place, and every method that changes it refreshes the view. addList, deleteItem and
 * updateItem all treat the last entry as fixed: new items go in just before it, and it can be
 * neither removed nor renamed.
 */
package com.telvano.contactcard.ui.addcardinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.ContactModeNew;

import java.util.List;

/**
 * 添加字段自定义字段的列表展示
 * 
 */
public class AddFieldAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stored as given rather than copied, so the caller sees every change made here, and getList
	 * returns this same object.
	 */
	private List<ContactModeNew> list;

	public AddFieldAdapter(Context context,List<ContactModeNew> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		ContactModeNew cm = list.get(position);
		String text = cm.getItemname_cn();
		//是否处于编辑状态
		boolean flag = cm.isFlag();
		if(convertView == null){
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_select_mutil, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_img_selsect);
			vh.tv = (TextView) convertView.findViewById(R.id.tv_text_field);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the image's space in the row, so the label does not
		// shift when the flag changes.
		if(flag){
			vh.iv.setVisibility(View.VISIBLE);
		}else{
			vh.iv.setVisibility(View.INVISIBLE);
		}
		vh.tv.setText(text);
		return convertView;
	}
	
	public class ViewHolder{
		ImageView iv;
		TextView tv;
	}
	
	/**
	 * 设置是否编辑状态
	 */
	public void setFlag(int position,boolean flag) {
		// Changes the flag on the item object itself, and the refresh then redraws the image
		// visibility.
		ContactModeNew cm = list.get(position);
		cm.setFlag(flag);
		notifyDataSetChanged();
	}

	/**
	 * 添加字段
	 */
	public void addList(ContactModeNew cmn) {
		String nextStr;
		String lastStr;
		int nextIt;
		int lastIt;
		// The list must already hold at least one item; if it is empty, getCount() - 2 is -1 and
		// get throws.
		list.add(cmn);
		//——————————————————————————————item添加完成交换item的内容——————————————————————————————
		nextStr = list.get(getCount() - 1).getItemname_cn();
		lastStr = list.get(getCount() - 2).getItemname_cn();
		nextIt = list.get(getCount() - 1).getItemtype();
		lastIt = list.get(getCount() - 2).getItemtype();
		//交换item内容
		list.get(getCount() - 1).setItemname_cn(lastStr);
		list.get(getCount() - 2).setItemname_cn(nextStr);
		list.get(getCount() - 1).setItemtype(lastIt);
		list.get(getCount() - 2).setItemtype(nextIt);
		notifyDataSetChanged();
	}

	/**
	 * 获取集合
	 */
	public List<ContactModeNew> getList(){
		return list;
	}
	
	/**
	 * 删除字段
	 */
	public boolean deleteItem(int index) {
		// Removes only items whose issysdef is 0 and that are not the last entry; returns true
		// only when something was removed.
		boolean flag = false;
		ContactModeNew cm = list.get(index);
		int issysdef = cm.getIssysdef();
		if(issysdef == 0 && index != list.size() - 1){
			list.remove(index);
			notifyDataSetChanged();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 修改字段
	 */
	public boolean updateItem(int index,String itemname_cn) {
		boolean flag = false;
		ContactModeNew cm = list.get(index);
		int issysdef = cm.getIssysdef();
		// Uses the same rule as deleteItem: system-defined items and the last entry keep their
		// name, and the method returns false.
		if(issysdef == 0 && index != list.size() - 1){
			cm.setItemname_cn(itemname_cn);
			notifyDataSetChanged();
			flag = true;
		}
		return flag;
	}
}
