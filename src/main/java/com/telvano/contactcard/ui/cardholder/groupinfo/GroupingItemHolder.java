/*
 * One row of the group list. It inflates the row layout, shows the group name, hides the phone
 * text and hides the divider on the last row. The check mark follows the NotGroups status, with 0
 * for checked and -1 for not checked. setCheck writes the status back into the bound object, which
 * is how GroupingHolder's selection reads pick up clicks. showData has to bind contact before
 * setCheck is called.
 */
package com.telvano.contactcard.ui.cardholder.groupinfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.holder.BaseViewHolder;

public class GroupingItemHolder extends BaseViewHolder<NotGroups> {
	private ImageView check;
	private TextView name;
	private TextView phone;
	private View line;

	/**
	 * The checked state is cached so that onItemClick can toggle the row without reading the
	 * status.
	 */
	private boolean isCheck;
	private NotGroups contact;

	public GroupingItemHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.item_discovery_remind_addman, null);
		check = (ImageView) view.findViewById(R.id.iv_remind_addman_check);
		name = (TextView) view.findViewById(R.id.tv_remind_addman_name);
		phone = (TextView) view.findViewById(R.id.tv_remind_addman_phone);
		line = view.findViewById(R.id.v_item_remind_addman);
		return view;
	}

	@Override
	public void showData(int count, int position, NotGroups data) {
		contact = data;
		name.setText(data.getGroupName());
		
		// INVISIBLE keeps the phone view's space in the layout, whereas GONE would remove it.
		phone.setVisibility(View.INVISIBLE);
		// For example, with a count of 5, only position 4 hides its divider line.
		if (position == count - 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}

		if (data.getStatus() == 0) {
			check.setVisibility(View.VISIBLE);
			isCheck = true;
		} else {
			check.setVisibility(View.INVISIBLE);
			isCheck = false;
		}
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		if (isCheck) {
			check.setVisibility(View.VISIBLE);
			contact.setStatus(0);
		} else {
			check.setVisibility(View.INVISIBLE);
			contact.setStatus(-1);
		}
	}

}
