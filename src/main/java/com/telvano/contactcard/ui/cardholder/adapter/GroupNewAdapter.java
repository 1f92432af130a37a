/*
 * Shows Group entries as a name and a parenthesised count, backed by the LinkedList passed in.
 * getView reuses recycled rows through GroupViewHolder, which also keeps the bound group's id,
 * name and count on the view's tag. The add, delete and clear methods change the list without
 * calling notifyDataSetChanged. The caller must call it afterwards for the list view to refresh.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Group;

import java.util.LinkedList;
import java.util.List;

public class GroupNewAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<Group> groups;

	public GroupNewAdapter(Context context, LinkedList<Group> groups) {
		this.context = context;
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
		Group group = groups.get(position);
		String groupName = group.getGroupName();
		String count = group.getCount();
		int groupId = group.getGroupId();
		
		View view;
		GroupViewHolder vh;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_grouping, null);
			vh = new GroupViewHolder();

			vh.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
			vh.tv_count = (TextView) view.findViewById(R.id.tv_count);

			view.setTag(vh);
		} else {
			view = convertView;
			vh = (GroupViewHolder) view.getTag();
		}

		vh.tv_group_name.setText(groupName);
		// String concatenation prints a null count as "(null)", and a count of "3" shows as "(3)".
		vh.tv_count.setText("(" + count + ")");

		// These fields are overwritten on every bind, so the tag always describes the row the view
		// currently shows.
		vh.groupId = groupId;
		vh.groupName = groupName;
		vh.count = count;

		return view;
	}

	public void addGroup(Group group) {
		// New groups go to the front, at position 0.
		groups.addFirst(group);
	}

	public void deleteGroupItem(int position) {
		Group group = groups.get(position);
		// remove(Object) drops the first element equal to the one at position.
		groups.remove(group);
	}

	public List<Group> getList() {
		return groups;
	}

	public void clearList() {
		groups.clear();
	}

	public void addAll(LinkedList<Group> gs) {
		groups.addAll(gs);
	}

	public class GroupViewHolder {
		public TextView tv_group_name;
		public TextView tv_count;

		public int groupId;
		public String groupName;
		public String count;
	}
}
