/*
 * Binds one saved card to a row of the main card list and handles taps on it. showData fills in
 * the avatar or name initials, name and company, plus a marker for cards with a yzx URL. It shows
 * a letter header on the first row of each group and attaches click and long-click listeners for
 * the bound card. A tap records the card id, then opens the detail screen either directly or after
 * a one-time login dialog; a long tap opens an operations dialog. The context must be a
 * FragmentActivity, since the listeners and the detail launch cast it.
 */
package com.telvano.contactcard.holder;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.holder.dialogfragment.ChoiceDialogFragment;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.utils.ButtonUtils;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.dialog.DialogUtils;
import com.telvano.contactcard.utils.dialog.LoginDialog;
import com.telvano.contactcard.utils.dialog.LongCardHolderOperationDialog;
import com.telvano.contactcard.view.quickindex.IQuickIndexMap;
import com.telvano.contactcard.view.sideslipitem.ISideSlipSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 名片夹列表 Item holder
 * 
 */

public class CardHolderHolder extends BaseViewHolder<CardHolder> {

	private RelativeLayout item;
	private TextView nickname, company;
	private ImageView img;
	private TextView tv_index;
	private TextView tv_head_name, tv_yzx;
	private RelativeLayout rl_index;
	/**
	 * Supplies the map from list position to group letter that decides which rows show a header.
	 */
	private IQuickIndexMap quickIndexMap;
	private Set<Integer> indexSet;
	private Map<Integer, String> indexMap;
	private LinearLayout ll_index;

	public CardHolderHolder(Context context, ISideSlipSwitch sideSlipSwitch,
			IQuickIndexMap QuickIndexMap) {
		super(context);
		quickIndexMap = QuickIndexMap;
	}

	@Override
	public View initView() {
		View convertView = View.inflate(mContext, R.layout.item_cardholder_item, null);
		img = (ImageView) convertView.findViewById(R.id.iv_all_contact);
		nickname = (TextView) convertView.findViewById(R.id.tv_item_contact_name);
		company = (TextView) convertView.findViewById(R.id.tv_item_contact_company);
		tv_yzx = (TextView) convertView.findViewById(R.id.tv_yzx);
		tv_index = (TextView) convertView.findViewById(R.id.tv_index);
		rl_index = (RelativeLayout) convertView.findViewById(R.id.rl_index);
		ll_index = (LinearLayout) convertView.findViewById(R.id.ll_index);
		tv_head_name = (TextView) convertView.findViewById(R.id.tv_head_name);
		item = (RelativeLayout) convertView.findViewById(R.id.rl_item_1);
		return convertView;
	}

	@Override
	public void showData(int count, int position, final CardHolder data) {
		// Fetched on each bind so headers follow the adapter's current grouping.
		indexMap = quickIndexMap.getIndexMap();
		indexSet = indexMap.keySet();

		String headimgurl = data.getHeadimgurl();
		String name = data.getName();
		if (headimgurl != null && !TextUtils.isEmpty(headimgurl)) {
			ImageUtils.displayImage(headimgurl, img,
					ImageUtils.displayImageOptionsGradient());
			tv_head_name.setVisibility(View.GONE);
		} else {
			// 默认头像
			ImageUtils.displayImage("drawable://2131165284", img,
					ImageUtils.displayImageOptionsGradient());
			
			// Example: with no avatar URL, a name "abc" shows "bc". A one-character name shows
			// that character, and an empty or null name shows nothing.
			if (name != null && !TextUtils.isEmpty(name)) {
				if(name.length()<2){
					tv_head_name.setText(name.substring(name.length()-1));					
				}else{
					tv_head_name.setText(name.substring(name.length()-2));
				}			
			}else{
				tv_head_name.setText("");
			}
			tv_head_name.setVisibility(View.VISIBLE);
		}

		// The marker is shown only when the card has a non-empty yzx URL.
		if (data.getYzxurl() != null && !data.getYzxurl().equals("")) {
			tv_yzx.setVisibility(View.VISIBLE);
		} else {
			tv_yzx.setVisibility(View.GONE);
		}
		nickname.setText(name);
		company.setText(data.getCompany());
		// Listeners are set again on every bind because the row view is reused for different
		// cards.
		ll_index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showExportDialog(mContext);
			}
		});
		rl_index.setClickable(false);
		if (indexSet.contains(position)) {
			LogUtil.i("@@@rl_index:VISIBLE");
			rl_index.setVisibility(View.VISIBLE);
			tv_index.setText(indexMap.get(position));
			// The extra header area, which opens the export dialog, is shown only in the header of
			// the list's very first row.
			if (position == 0) {
				LogUtil.i("@@@ll_index:VISIBLE");
				ll_index.setVisibility(View.VISIBLE);
			} else {
				LogUtil.i("@@@ll_index:GONE");
				ll_index.setVisibility(View.GONE);
			}
		} else {
			LogUtil.i("@@@rl_index:GONE");
			rl_index.setVisibility(View.GONE);
		}
		final CardHolder dataf = data;
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is stored before the double-click check, so even an ignored tap updates
				// key_item.
				ConfigPreUtil.setInt(mContext, "key_item", dataf.getId());
				if (!ButtonUtils.isFastDoubleClick(R.id.rl_item_1)) {
					// A result of "1" or an empty result leads through the one-time login dialog;
					// any other result opens the detail screen at once.
					String check = CommonUtil.checkUserIsRegist(mContext);
					if (!TextUtils.isEmpty(check)) {
						if (TextUtils.equals(check, "1")) {
							boolean isLogin = ConfigPreUtil.getBoolean(mContext,
									"key_is_show_login", false);
							// key_is_show_login is set to true before the dialog is shown, so the
							// dialog appears only while the flag is still false. Later taps open
							// the detail screen directly.
							if (!isLogin) {
								ConfigPreUtil.setBoolean(mContext, "key_is_show_login",
										true);
								LoginDialog.getInstance(mContext)
										.showLoginDialog(new LoginDialog.DialogCallBack() {

											@Override
											public void callback() {
												// The detail screen opens only after the dialog
												// reports back through this callback.
												intentCardHolder(dataf);

											}
										});
							} else {
								intentCardHolder(dataf);
							}
						} else {
							intentCardHolder(dataf);
						}

					} else {
						boolean isLogin = ConfigPreUtil.getBoolean(mContext,
								"key_is_show_login", false);
						if (!isLogin) {
							ConfigPreUtil.setBoolean(mContext, "key_is_show_login",
									true);
							LoginDialog.getInstance(mContext).showLoginDialog(
									new LoginDialog.DialogCallBack() {

										@Override
										public void callback() {
											intentCardHolder(dataf);

										}
									});
						} else {
							intentCardHolder(dataf);
						}
					}

				}
			}
		});

		item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Uses the platform fragment manager, while intentCardHolder and showDialog use
				// the support library's activity.
				FragmentManager fm = ((Activity) mContext).getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				int cardId = dataf.getId();
				LongCardHolderOperationDialog.newInstance(
						(FragmentActivity) mContext, cardId, 1,
						null).show(ft, "LongGroupCardHolder");
				// Returning true consumes the long press so no tap follows it.
				return true;
			}
		});
	}

	/**
	 * phones is cast to ArrayList, so callers must pass an ArrayList.
	 */
	protected void showDialog(List<String> phones, int type) {

		android.support.v4.app.FragmentTransaction ft = ((FragmentActivity) mContext)
				.getSupportFragmentManager().beginTransaction();

		// Create and show the dialog.
		ChoiceDialogFragment.newInstance((ArrayList<String>) phones, type).show(
				ft, "dialog");
	}

	private void intentCardHolder(CardHolder data) {
		Intent intent = new Intent(mContext, CardHolderInfoNewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", data.getId());
		// Request code 110 lets the hosting activity recognise this screen's result in
		// onActivityResult.
		bundle.putInt("jumpType", 1);
		intent.putExtras(bundle);
		((FragmentActivity) mContext).startActivityForResult(intent, 110);
	}
}
