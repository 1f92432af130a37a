/*
 * Binds one card to a row of a multi-select list, reusing the delete list's row layout: avatar or
 * name initials, name, company, checkbox and a letter header. The card is held in a
 * CardHolderDelete field, which the assignment in showData shows a CardHolderSpot can be stored
 * in. setCheck writes the selection into that card's status (0 selected, -1 not). showData must
 * run before setCheck, which needs the stored card.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.CardHolderSpot;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Map;
import java.util.Set;

public class CardHolderSpotItemHolder extends BaseViewHolder<CardHolderSpot> {

	private TextView tv_index;
	private TextView tv_nickname, tv_company, tv_head_name;
	private ImageView iv_head, iv_checkbox_on;
	private boolean isCheck;
	private IQuickIndexMap quickIndexMap;
	private Set<Integer> indexSet;
	private Map<Integer, String> indexMap;
	private CardHolderDelete chd;

	public CardHolderSpotItemHolder(Context context,
			IQuickIndexMap QuickIndexMap) {
		super(context);
		quickIndexMap = QuickIndexMap;
	}

	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.item_delete_cardholder_item,
				null);
		tv_index = (TextView) view.findViewById(R.id.tv_index);
		tv_nickname = (TextView) view.findViewById(R.id.tv_item_contact_name);
		tv_company = (TextView) view.findViewById(R.id.tv_item_contact_company);
		iv_head = (ImageView) view.findViewById(R.id.iv_all_contact);
		tv_head_name = (TextView) view.findViewById(R.id.tv_head_name);
		iv_checkbox_on = (ImageView) view.findViewById(R.id.iv_checkbox_on);
		return view;
	}

	@Override
	public void showData(int count, int position, CardHolderSpot data) {

		chd = data;
		// Read again on each bind; its keys are the list positions that begin a letter group.
		indexMap = quickIndexMap.getIndexMap();
		indexSet = indexMap.keySet();

		String headimgurl = data.getHeadimgurl();
		String name = data.getName();
		String company = data.getCompany();
		tv_nickname.setText("");
		tv_company.setText("");
		if (headimgurl != null && !TextUtils.isEmpty(headimgurl)) {
			ImageUtils.displayImage(headimgurl, iv_head,
					ImageUtils.displayImageOptionsGradient());
			tv_head_name.setVisibility(View.GONE);
		} else {
			// 默认头像
			ImageUtils.displayImage("drawable://2131165284", iv_head,
					ImageUtils.displayImageOptionsGradient());
			// Initials come from the end of the name, e.g. "abc" shows "bc" and "a" shows "a".
			if (name != null && !TextUtils.isEmpty(name)) {
				if (name.length() < 2) {
					tv_head_name.setText(name.substring(name.length() - 1));
				} else {
					tv_head_name.setText(name.substring(name.length() - 2));
				}
			} else {
				tv_head_name.setText("");
			}
			tv_head_name.setVisibility(View.VISIBLE);
		}
		tv_nickname.setText(name);
		tv_company.setText(company);
		// Rebuilding the check mark from status keeps reused row views in step with the card they
		// now show.
		if (data.getStatus() == 0) {
			iv_checkbox_on.setVisibility(View.VISIBLE);
			isCheck = true;
		} else {
			iv_checkbox_on.setVisibility(View.INVISIBLE);
			isCheck = false;
		}

		tv_index.setClickable(false);
		// The header with the group letter appears only on the first row of each group.
		if (indexSet.contains(position)) {
			tv_index.setVisibility(View.VISIBLE);
			tv_index.setText(indexMap.get(position));
		} else {
			tv_index.setVisibility(View.GONE);
		}

	}

	/**
	 * @return the isCheck
	 */
	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * @param isCheck
	 *            the isCheck to set
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		// Because the status lives in the card, the choice survives scrolling and rebinding.
		if (isCheck) {
			iv_checkbox_on.setVisibility(View.VISIBLE);
			chd.setStatus(0);
		} else {
			iv_checkbox_on.setVisibility(View.INVISIBLE);
			chd.setStatus(-1);
		}
	}

}
