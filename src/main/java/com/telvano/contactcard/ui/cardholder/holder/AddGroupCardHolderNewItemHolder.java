/*
 * Binds one GroupCardHolderNew to a selectable row. The row shows an avatar or a short name
 * fallback, the name and company, a check mark taken from the bean's status, and a section letter
 * when the quick index map has an entry for this row's position. setCheck writes the status back
 * to the bean, so the selection survives view recycling and is what the owning holder later counts
 * and collects.
 */
package com.telvano.contactcard.ui.cardholder.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Map;
import java.util.Set;

public class AddGroupCardHolderNewItemHolder extends
		BaseViewHolder<GroupCardHolderNew> {

	private TextView tv_index; // IndexView
	private TextView tv_nickname; // 名字
	private TextView tv_company; // 公司
	private ImageView iv_head; // 头像
	private TextView tv_head_name;// 无头像显示的名字
	private ImageView iv_checkbox_on;// 选中 对号
	/**
	 * Mirrors the status of the bean bound last: true for 0, false otherwise.
	 */
	private boolean isCheck;// 标识是否被选中
	private GroupCardHolderNew chd;
	private IQuickIndexMap quickIndexMap;
	private Map<Integer, String> indexMap;
	private Set<Integer> indexSet;

	public AddGroupCardHolderNewItemHolder(Context context,
			IQuickIndexMap quickIndexMap) {
		super(context);
		this.quickIndexMap = quickIndexMap;
	}

	@Override
	public View initView() {
		View contentView = View.inflate(mContext,
				R.layout.item_delete_cardholder_item, null);
		tv_index = (TextView) contentView.findViewById(R.id.tv_index);
		tv_nickname = (TextView) contentView
				.findViewById(R.id.tv_item_contact_name);
		tv_company = (TextView) contentView
				.findViewById(R.id.tv_item_contact_company);
		iv_head = (ImageView) contentView.findViewById(R.id.iv_all_contact);
		tv_head_name = (TextView) contentView.findViewById(R.id.tv_head_name);
		iv_checkbox_on = (ImageView) contentView
				.findViewById(R.id.iv_checkbox_on);
		return contentView;
	}

	@Override
	public void showData(int count, int position, GroupCardHolderNew t) {

		this.chd = t;
		// Read again on every bind. Its keys are the positions where a new letter section starts.
		indexMap = quickIndexMap.getIndexMap();
		indexSet = indexMap.keySet();
		String headUrl = t.getHeadimgurl();// 头像
		String nickName = t.getName();// 书面称谓
		String company = t.getCompany();// 公司

		tv_nickname.setText("");
		tv_company.setText("");

		// With no image URL, a default image is shown with the name's last two characters over it.
		// For example "ABCD" gives "CD", while a one-character name is shown whole by
		// substring(0).
		if (headUrl == null || TextUtils.isEmpty(headUrl)) {
			// 显示默认头像
			ImageUtils.displayImage("drawable://2131165284", iv_head,
					ImageUtils.displayImageOptionsGradient());
			if (nickName == null || TextUtils.isEmpty(nickName)) {
				tv_head_name.setText("");
			} else {
				if (nickName.length() < 2) {
					tv_head_name.setText(nickName.substring(nickName.length() - 1));
				} else {
					tv_head_name.setText(nickName.substring(nickName.length() - 2));
				}
			}
			tv_head_name.setVisibility(View.VISIBLE);
		} else {
			// 显示头像
			ImageUtils.displayImage(headUrl, iv_head,
					ImageUtils.displayImageOptionsGradient());
			tv_head_name.setVisibility(View.GONE);
		}

		tv_nickname.setText(nickName);
		tv_company.setText(company);

		// Only status 0 counts as selected; any other value is drawn unchecked.
		if (t.getStatus() == 0) {
			iv_checkbox_on.setVisibility(View.VISIBLE);
			isCheck = true;
		} else {
			iv_checkbox_on.setVisibility(View.INVISIBLE);
			isCheck = false;
		}

		tv_index.setClickable(false);
		// 根据indexMap判断是否要显示IndexView
		if (indexSet.contains(position)) {
			tv_index.setVisibility(View.VISIBLE);
			tv_index.setText(indexMap.get(position));
		} else {
			tv_index.setVisibility(View.GONE);
		}
	}

	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * Depends on showData having set chd first. Status 0 marks the bean selected and -1 clears it.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		if (isCheck) {
			iv_checkbox_on.setVisibility(View.VISIBLE);
			chd.setStatus(0);
		} else {
			iv_checkbox_on.setVisibility(View.INVISIBLE);
			chd.setStatus(-1);

		}
	}
}
