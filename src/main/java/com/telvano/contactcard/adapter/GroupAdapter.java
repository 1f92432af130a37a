/*
 * Shows each group's name and card count from a LinkedList the caller owns, inflating the layout
 * id passed in as res. setCardCount and deleteGroupItem change that list and then refresh the
 * view.
 */
package com.telvano.contactcard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Group;
import com.telvano.contactcard.dao.GroupDao;

import java.util.LinkedList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Row layout id; it must contain tv_group_name and tv_count.
	 */
	private int res;
	private LinkedList<Group> groups;

	public GroupAdapter(Context context, int res, LinkedList<Group> groups) {
		this.context = context;
		this.res = res;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Group group = groups.get(position);

		String groupName = group.getGroupName();
		String count = group.getCount();

		ViewHolder vh = null;
		if (convertView == null) {
			view = View.inflate(context, res, null);
			vh = new ViewHolder();
			vh.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
			vh.tv_count = (TextView) view.findViewById(R.id.tv_count);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}

		vh.tv_group_name.setText(groupName);
		vh.tv_count.setText(count);

		return view;
	}

	/**
	 * Looks up the id's name with GroupDao and sets the count on every group with that name, so
	 * matching is by name, not by id. If no name is found nothing changes, but the list still
	 * refreshes.
	 */
	public void setCardCount(int groupId, String count) {
		String groupName = new GroupDao(context).getNameByID(groupId);
		if (!TextUtils.isEmpty(groupName)) {
			for (int i = 0; i < getCount(); i++) {
				if (groupName.equals(groups.get(i).getGroupName())) {
					groups.get(i).setCount(count);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Group> getList() {
		return this.groups;
	}

	public void deleteGroupItem(int position) {
		// remove(Object) drops the first element equal to the one at position; a position outside
		// the list throws.
		groups.remove(groups.get(position));
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView tv_group_name;
		public TextView tv_count;
	}

}
