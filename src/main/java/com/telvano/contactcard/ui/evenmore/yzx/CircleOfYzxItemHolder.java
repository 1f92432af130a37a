/*
 * Binds one YzxObj to a list row: name, company, an avatar and the update time formatted for
 * display. The bound object is kept in data so the list's click handler can read its link.
 */
package com.telvano.contactcard.ui.evenmore.yzx;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.TimeUtils;

public class CircleOfYzxItemHolder extends BaseViewHolder<YzxObj> {
	private TextView tv_nickname;
	private TextView tv_head_name;
	private TextView tv_company;
	private TextView tv_time;
	private ImageView iv_all_contact;

	public CircleOfYzxItemHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.item_yzx_item, null);
		tv_head_name = (TextView) view.findViewById(R.id.tv_head_name);
		tv_nickname = (TextView) view.findViewById(R.id.tv_item_contact_name);
		tv_company = (TextView) view
				.findViewById(R.id.tv_item_contact_company);
		tv_time = (TextView) view.findViewById(R.id.tv_item_contact_time);
		iv_all_contact = (ImageView) view.findViewById(R.id.iv_all_contact);
		return view;
	}

	public YzxObj data;

	@Override
	public void showData(int count, int position, YzxObj data) {
		this.data = data;

		String name = data.getName();
		tv_nickname.setText(name);
		tv_company.setText(data.getCompany());

		String headimgurl = data.getHead();
		// With no head image url, a fixed drawable is shown and up to the last two characters of
		// the name are drawn over it. For example, "Wang" shows "ng", a one-character name shows
		// itself, and an empty name shows nothing.
		if (headimgurl == null || TextUtils.isEmpty(headimgurl)) {
			ImageUtils.displayImage("drawable://2131165284",
					iv_all_contact, ImageUtils.displayImageOptionsGradient());
			if (name == null || TextUtils.isEmpty(name)) {
				tv_head_name.setText("");
			} else if (name.length() < 2) {
				tv_head_name.setText(name.substring(name.length() - 1));
			} else {
				tv_head_name.setText(name.substring(name.length() - 2));
			}
			tv_head_name.setVisibility(View.VISIBLE);
		} else {
			ImageUtils.displayImage(headimgurl, iv_all_contact,
					ImageUtils.displayImageOptionsGradient());
			tv_head_name.setVisibility(View.GONE);
		}

		String lastTime = data.getYzxupdatetime();
		// Long.valueOf needs a decimal string, so the stored update time must be numeric for the
		// row to bind.
		long longTime = Long.valueOf(lastTime);
		String time = TimeUtils.secT2DateAndTimeStr(longTime);
		tv_time.setText(time);
	}

}
