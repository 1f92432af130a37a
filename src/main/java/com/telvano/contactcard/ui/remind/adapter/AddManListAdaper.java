package com.telvano.contactcard.ui.remind.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加提醒人列表的适配器. A contact whose status is 0 is selected and shows the check mark; the
 * fragments toggle the status and the mark of the tapped row themselves.
 */
public class AddManListAdaper extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<Contact> mList;

	public AddManListAdaper(Activity activity, ArrayList<Contact> list) {
		this.mActivity = activity;
		// A null list is shown as an empty one.
		this.mList = list == null ? new ArrayList<Contact>() : list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_discovery_remind_addman, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_remind_addman_check);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_remind_addman_name);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_remind_addman_phone);
			viewHolder.v = convertView.findViewById(R.id.v_item_remind_addman);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Contact man = mList.get(position);
		viewHolder.tv_name.setText(man.getName());
		// The first phone number is shown when the contact has any.
		List<String> phones = man.getPhones();
		if (phones != null && phones.size() != 0) {
			viewHolder.tv_phone.setText(phones.get(0));
		} else {
			viewHolder.tv_phone.setText("");
		}
		// No divider under the last row.
		if (position == mList.size() - 1) {
			viewHolder.v.setVisibility(View.GONE);
		} else {
			viewHolder.v.setVisibility(View.VISIBLE);
		}
		if (man.getStatus() == 0) {
			viewHolder.iv_check.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_check;
		TextView tv_name, tv_phone;
		View v;
	}
}
