/*
 * Binds a GroupCardHolderNew to a non-selectable row: avatar or a name fallback, the name and
 * company, a marker shown only when the bean has a non-empty yzx URL, and a section letter keyed
 * by position from the quick index map. A tap opens CardHolderInfoNewActivity with the card id and
 * jumpType. A long press opens LongGroupCardHolderNewDialogFragment only when jumpType is 2 or 3.
 * jumpType is fixed per holder at construction and is passed through to both the page and the
 * dialog.
 */
package com.telvano.contactcard.ui.cardholder.holder;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.dialog.LongGroupCardHolderNewDialogFragment;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;

import java.util.Map;
import java.util.Set;

/**
 * @Function: 显示联系人信息
 * 
 */
public class GroupCardHolderItemNewHolder extends
		BaseViewHolder<GroupCardHolderNew> {

	private TextView tv_index; // IndexView
	private RelativeLayout rl_cardholder_item;
	private TextView tv_nickname; // 名字
	private TextView tv_company; // 公司
	private ImageView iv_head; // 头像
	private TextView tv_head_name; // 无头像显示的名字
	private TextView tv_yzx; // 已关联云助手（显示、隐藏）
	/**
	 * This row never shows a selection box, so it is hidden once when the view is created.
	 */
	private ImageView iv_checkbox_off;
	private GroupCardHolderNew gchn;
	private IQuickIndexMap quickIndexMap;
	private Map<Integer, String> indexMap;
	private Set<Integer> indexSet;
	private int jumpType;

	public GroupCardHolderItemNewHolder(Context context,
			IQuickIndexMap quickIndexMap, int jumpType) {
		super(context);
		this.quickIndexMap = quickIndexMap;
		this.jumpType = jumpType;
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
		tv_yzx = (TextView) contentView.findViewById(R.id.tv_yzx);
		tv_head_name = (TextView) contentView.findViewById(R.id.tv_head_name);
		rl_cardholder_item = (RelativeLayout) contentView
				.findViewById(R.id.rl_cardholder_item);
		iv_checkbox_off = (ImageView) contentView
				.findViewById(R.id.iv_checkbox_off);
		iv_checkbox_off.setVisibility(View.INVISIBLE);
		return contentView;
	}

	@Override
	public void showData(int count, int position, final GroupCardHolderNew t) {
		this.gchn = t;
		// Fetched on every bind, with positions as keys that mark the first row of each letter
		// section.
		indexMap = quickIndexMap.getIndexMap();
		indexSet = indexMap.keySet();
		String headUrl = t.getHeadimgurl();// 头像
		String nickName = t.getName();// 书面称谓
		String company = t.getCompany();// 公司
		LogUtil.i("GroupCardHolderItemNewHolder:name = " + nickName);
		LogUtil.i("GroupCardHolderItemNewHolder:company = " + company);

		tv_nickname.setText("");
		tv_company.setText("");

		// With no image URL, the last two characters of the name, or a single-character name
		// whole, are drawn over the default image.
		if (headUrl == null || TextUtils.isEmpty(headUrl)) {
			// 显示默认头像
			ImageUtils.displayImage("drawable://2131165284",
					iv_head, ImageUtils.displayImageOptionsGradient());
			if (nickName == null || TextUtils.isEmpty(nickName)) {
				tv_head_name.setText("");
			} else {
				if (nickName.length() < 2) {
					tv_head_name
							.setText(nickName.substring(nickName.length() - 1));
				} else {
					tv_head_name
							.setText(nickName.substring(nickName.length() - 2));
				}
			}
			tv_head_name.setVisibility(View.VISIBLE);
		} else {
			// 显示头像
			ImageUtils.displayImage(headUrl, iv_head,
					ImageUtils.displayImageOptionsGradient());
			tv_head_name.setVisibility(View.GONE);
		}

		// The marker stays hidden for both a null and an empty URL.
		if (t.getYzxurl() == null || t.getYzxurl().equals("")) {
			tv_yzx.setVisibility(View.GONE);
		} else {
			tv_yzx.setVisibility(View.VISIBLE);
		}

		tv_nickname.setText(nickName);
		tv_company.setText(company);
		tv_index.setClickable(false);
		// 根据indexMap判断是否要显示IndexView
		if (indexSet.contains(position)) {
			tv_index.setVisibility(View.VISIBLE);
			tv_index.setText(indexMap.get(position));
		} else {
			tv_index.setVisibility(View.GONE);
		}

		// The listeners are reattached on each bind and capture the current bean, so a recycled
		// row acts on the entry it shows now.
		rl_cardholder_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpPage(t, jumpType);
			}
		});

		rl_cardholder_item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showDialog(t, jumpType);
				// The long press is consumed only when a dialog is shown, so lifting the finger
				// does not also fire the click listener and open the detail page.
				return jumpType == 2 || jumpType == 3;
			}
		});
	}

	/**
	 * Returns the bean bound last, or null before the first showData.
	 */
	public GroupCardHolderNew getGroupCardHolderNew() {
		return gchn;
	}

	public void jumpPage(GroupCardHolderNew t, int jumpType) {
		Intent intent = new Intent(mContext, CardHolderInfoNewActivity.class);
		// NEW_TASK allows startActivity to be called from a context that is not an Activity.
		intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
		Bundle bundle = new Bundle();
		// The detail page receives the card id under "id" and the mode under "jumpType".
		bundle.putInt("id", t.get_id());
		bundle.putInt("jumpType", jumpType);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	public void showDialog(GroupCardHolderNew t, int jumpType) {
		// jumpType 2 passes the bean's group id and jumpType 3 passes 0 in its place; any other
		// value shows nothing.
		if (jumpType == 2) {
			int groupId = t.getGroupId();
			int cardId = t.get_id();
			FragmentManager fm = mContext.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			LongGroupCardHolderNewDialogFragment
					.newInstance(mContext, groupId, cardId, jumpType).show(ft,
							"LongGroupCardHolder");
		} else if (jumpType == 3) {
			int cardId = t.get_id();
			FragmentManager fm = mContext.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			LongGroupCardHolderNewDialogFragment.newInstance(mContext, 0,
					cardId, jumpType).show(ft, "LongGroupCardHolder");
		}
	};
}
