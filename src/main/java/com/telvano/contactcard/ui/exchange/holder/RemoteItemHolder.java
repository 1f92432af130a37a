/*
 * Binds one received remote-exchange card to a list row: initView inflates the row layout and
 * caches its views, and showData fills in the avatar, the decoded nickname and a status message,
 * then wires the row buttons. The static helpers act on the card JSON carried by the bean.
 * checkCard and updateCard look up the local card holder by the JSON's uuid on a short worker
 * pool, while saveCard opens the save screen directly. initView must run before showData, because
 * showData writes to the views that initView caches.
 */
package com.telvano.contactcard.ui.exchange.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.RemoteReceiveCardBean;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.exchange.web.RemoteExchangeSaveCardWebView;
import com.telvano.contactcard.ui.exchange.web.RemoteExchangeUpdateCardActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;

/**
 * listView 条目 holder
 *
 */
public class RemoteItemHolder extends BaseViewHolder<RemoteReceiveCardBean> {

	private ImageView item_iv_all_exchange_contact; // 头像
	private TextView item_tv_exchange_contact_name; // 昵称
	private TextView tv_look_card; // 查看名片或保存
	private TextView tv_saved_card; // 保存状态
	private TextView item_tv_exchange_remind_message; // 提醒信息
	private TextView item_tv_agree_action; // 同意

	private TextView item_tv_receive_action; // 查看
	private TextView item_tv_update_action; // 更新
	private RelativeLayout rl_item;

	/**
	 * Set only when the context given to the constructor implements DoClickListener; otherwise it
	 * stays null.
	 */
	private DoClickListener mClickListener;

	public RemoteItemHolder(Context context) {
		super(context);
		if (context instanceof DoClickListener) {
			mClickListener = (DoClickListener) context;
		}
	}

	/**
	 * 对外提供监听
	 *
	 */
	public interface DoClickListener {
		public void doclick();
	}

	@Override
	public View initView() {
		View convert = View.inflate(mContext,
				R.layout.item_remote_exchange_contact, null);
		rl_item = (RelativeLayout) convert.findViewById(R.id.rl_item);
		item_iv_all_exchange_contact = (ImageView) convert
				.findViewById(R.id.item_iv_all_exchange_contact);
		item_tv_exchange_contact_name = (TextView) convert
				.findViewById(R.id.item_tv_exchange_contact_name);

		item_tv_exchange_remind_message = (TextView) convert
				.findViewById(R.id.item_tv_exchange_remind_message);
		item_tv_agree_action = (TextView) convert
				.findViewById(R.id.item_tv_agree_action);
		item_tv_receive_action = (TextView) convert
				.findViewById(R.id.item_tv_receive_action);
		item_tv_update_action = (TextView) convert
				.findViewById(R.id.item_tv_update_action);
		tv_look_card = (TextView) convert.findViewById(R.id.tv_look_card);
		tv_saved_card = (TextView) convert.findViewById(R.id.tv_saved_card);

		return convert;
	}

	@Override
	public void showData(final int count, final int position,
			final RemoteReceiveCardBean data) {

		if (data != null) {
			String headurl = data.getHeadurl();
			final String nickname = data.getNickname();

			// A non-empty head url is loaded remotely with gradient display options; a null or
			// empty url falls back to the bundled default head image.
			if (headurl != null && !TextUtils.isEmpty(headurl)) {
				LogUtil.i("拍照图片");
				ImageUtils.displayImage(headurl, item_iv_all_exchange_contact,
						ImageUtils.displayImageOptionsGradient());
			} else {
				LogUtil.i("默认图片");
				item_iv_all_exchange_contact
						.setImageResource(R.drawable.defaulthead);
			}
			// The nickname is stored URL-encoded and decoded as UTF-8, so "A%20B" shows as "A B".
			// A null nickname becomes "" so decode has a value to work on. A malformed escape such
			// as a trailing "%" throws IllegalArgumentException, and the raw nickname is shown
			// instead.
			try {
				item_tv_exchange_contact_name.setText(URLDecoder.decode(
						nickname == null ? "" : nickname, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				item_tv_exchange_contact_name.setText(nickname);
			}

			// 最近交换-同意//暂无此功能
			item_tv_agree_action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
			// 最近交换-查看
			item_tv_receive_action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Uses the holder's own context, so the detail screen opens from whatever
					// context built this row.
					checkCard(mContext, data);
				}
			});
			// 更新
			item_tv_update_action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			// Status 0 and 1 are send requests and 2 and 3 are update requests. The odd values
			// mark the card as already saved or updated, which shows the status label and hides
			// the look-card button. Any other status leaves the message and both labels as they
			// were.
			if (data.getStatus() == 0) {
				item_tv_exchange_remind_message.setText("请求向你发送名片");
				tv_saved_card.setVisibility(View.GONE);
				tv_look_card.setVisibility(View.VISIBLE);
			} else if (data.getStatus() == 1) {
				item_tv_exchange_remind_message.setText("请求向你发送名片");
				tv_saved_card.setText("已保存");
				tv_saved_card.setVisibility(View.VISIBLE);
				tv_look_card.setVisibility(View.GONE);
			} else if (data.getStatus() == 2) {
				item_tv_exchange_remind_message.setText("请求向你更新名片");
				tv_saved_card.setVisibility(View.GONE);
				tv_look_card.setVisibility(View.VISIBLE);
			} else if (data.getStatus() == 3) {
				item_tv_exchange_remind_message.setText("请求向你更新名片");
				tv_saved_card.setText("已更新");
				tv_saved_card.setVisibility(View.VISIBLE);
				tv_look_card.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 查看已有名片接口
	 * 
	 */
	public static void checkCard(final Context context,
			final RemoteReceiveCardBean data) {
		// The database lookup runs on a worker thread. Only the result is handed to the UI thread,
		// which opens the screen or shows the toast.
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Throws JSONException if the card has no "uuid". It is only printed, so the
					// user sees neither a screen nor a toast.
					String uuid = data.getCard().getString("uuid");
					final CardHolderDao cardHolderDao = DaoFactory
							.createDao(CardHolderDao.class);
					final CardHolder cardHolder = cardHolderDao
							.getCardHolderByUuid(uuid);
					CommonUtil.runOnUiThead(new Runnable() {

						@Override
						public void run() {
							if (cardHolder != null) {
								Intent intent = new Intent(context,
										CardHolderInfoNewActivity.class);
								// Needed because the context may not be an Activity, and starting
								// an activity from a non-Activity context requires a new task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putInt("id", cardHolder.getId());
								bundle.putString("key_uuid",
										cardHolder.getUuid());
								// The detail screen receives the local row id, the uuid and a
								// fixed jumpType of 5 through one Bundle.
								bundle.putInt("jumpType", 5);
								intent.putExtras(bundle);
								context.startActivity(intent);
							} else {
								ToastUtils.show("名片不存在或已删除");
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 保存名片
	 * 
	 * @param context
	 */
	public static void saveCard(Context context, RemoteReceiveCardBean data,
			int position) {
		// data card 接口数据
		String cardjson = data.getCard().toString();
		// Runs synchronously on the caller's thread with no lookup. It passes the full card JSON
		// as a string, the bean id and the list position to the save screen.
		int cardid = data.getId();
		Intent intent = new Intent(context, RemoteExchangeSaveCardWebView.class);
		intent.putExtra("key_save_card", cardjson);
		intent.putExtra("id", cardid);
		intent.putExtra("key_position", position);
		context.startActivity(intent);
	}

	/**
	 * 更新名片
	 * 
	 * @param context
	 */
	public static void updateCard(final Context context,
			final RemoteReceiveCardBean data, final int position) {
		// The card JSON is serialized before the lookup, so both branches send the same string.
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String cardjson = data.getCard().toString();

					// A missing "uuid" ends in the empty catch below, so no screen opens and
					// nothing is logged.
					String uuid = data.getCard().getString("uuid");
					CardHolderDao cardholderDao = DaoFactory
							.createDao(CardHolderDao.class);
					CardHolder cardholder = cardholderDao
							.getCardHolderByUuid(uuid);

					// A card already stored locally opens the update screen under "updatecard".
					// Otherwise the method falls back to the same save screen and extras as
					// saveCard, so updating a card that is no longer stored saves it as new.
					if (cardholder != null) {
						int cardid = data.getId();
						Intent intent = new Intent(context,
								RemoteExchangeUpdateCardActivity.class);
						intent.putExtra("updatecard", cardjson);
						intent.putExtra("id", cardid);
						intent.putExtra("key_position", position);
						context.startActivity(intent);

					} else {
						int cardid = data.getId();
						Intent intent = new Intent(context,
								RemoteExchangeSaveCardWebView.class);
						intent.putExtra("key_save_card", cardjson);
						intent.putExtra("id", cardid);
						intent.putExtra("key_position", position);
						context.startActivity(intent);

					}
				} catch (JSONException e) {
				}
			}
		});

	}

}
