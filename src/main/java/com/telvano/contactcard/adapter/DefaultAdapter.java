/*
 * Base list adapter that keeps the item list and hands each row's view and binding to the holder
 * that the subclass returns from getHolder. A fresh row gets a new holder; a recycled row takes
 * its holder from the view's tag, and then showData receives the list size, position and item.
 */
package com.telvano.contactcard.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvano.contactcard.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器:
 * 数据适配器, 条目视图需要定制holder
 */
public abstract class DefaultAdapter<ItemDataType> extends BaseAdapter {

	/**
	 * 要显示的数据
	 */
	protected List<ItemDataType> mList;

	/**
	 * A null list is replaced by an empty one, so getCount returns 0; a non-null list is kept by
	 * reference, not copied.
	 */
	public DefaultAdapter(List<ItemDataType> data) {
		super();
		// list不能为null, 否则getCount会出异常
		if (data == null) {
			mList = new ArrayList<ItemDataType>();
		} else {
			mList = data;
		}
	}

	public List<ItemDataType> getmList() {
		return mList;
	}

	public int getCount() {
		return mList.size();
	}

	public ItemDataType getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder<ItemDataType> viewHolder = null;
		if (convertView == null) {
			// 1. 获取holder对象
			viewHolder = getHolder(position);
			// The recycled branch below expects this view's tag to hold its holder.
			convertView = viewHolder.getConvertView();
		} else {
			// 2.复用viewholder对象
			viewHolder = (BaseViewHolder<ItemDataType>) convertView.getTag();
		}
		ItemDataType data = mList.get(position);
		// 3.绑定数据
		viewHolder.showData(mList.size(), position, data);

		return convertView;
	}

	/**
	 * 获取viewholder对象
	 * 返回条目定制的viewholder对象
	 */
	public abstract BaseViewHolder<ItemDataType> getHolder(int position);
}
