/*
 * Drives a list of contact-card exchange rows. Each row is a UserInfoStatus whose status code (0,
 * 1, 2, 3 or 4) decides which action button getView shows. Sending reads the user's own card
 * through dealCard and pushes it over XMPP. Receiving takes the card body cached for that jid by
 * addJidBody and stores it through saveData, either adding a new holder or updating an existing
 * one. That path can also copy the card into system contacts, and tempSync then reports a sync log
 * before dealRex uploads remarks. Database and network steps run on a short thread pool, with
 * results posted back to the UI thread, while a 21-second countdown feeds the hosting context
 * through OnCountDownLisenter.
 */
package com.telvano.contactcard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactCardInfo;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.UserInfo;
import com.telvano.contactcard.bean.UserInfoStatus;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MultithreadingDao;
import com.telvano.contactcard.manager.BeepManager;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.exchange.ReceiveActivity;
import com.telvano.contactcard.ui.exchange.SendActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.GetXmppJidUtils;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.SaveContactInfoUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.XmppRequestUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The adapter keeps the caller's list by reference, so refreshView, removedItem, addFirst and
 * receiveAll change the same list the caller holds.
 */
public class SingleTrackExchangeAdapter extends BaseAdapter {
	private Context context;
	private int resource;
	private ArrayList<UserInfoStatus> list;
	private UserInfo userInfo;
	/**
	 * Id of the user's own card. dealCard sets it on a pool thread just before sendCardRequest
	 * reads it, and it stays 0 until the first send.
	 */
	private int cardId;
	private MultithreadingDao multithreadingDao;
	/**
	 * The two remark texts that dealRex uploads; the second is only used when auto-save to system
	 * contacts is on.
	 */
	private final static String DATA_RECV = "接收名片";
	private final static String DATA_AUTO_SAVE = "名片已自动保存到系统联系人";
	/**
	 * Received card bodies keyed by jid. saveData reads from here, so a body must be added through
	 * addJidBody before a receive, or saveData returns -1.
	 */
	private Map<String, String> cacheBody;
	/**
	 * Maps each saved card uuid to itself. It is filled after every add or update, so
	 * getCardHolderId is non-null only for cards stored through this adapter instance.
	 */
	private Map<String, String> cacheCardHolderId;
	public CountDownUtil cdu;
	/**
	 * Only the values 1 and 2 give status-3 rows a button in getView; the default 0 shows none.
	 */
	private int direct;
	/**
	 * One progress dialog shared by all rows. It is set back to null once a receive finishes, so
	 * the next receive tap can show a new one.
	 */
	private SweetAlertDialog sweetDialog;
	/**
	 * Milliseconds the receive worker sleeps after saving and before posting its UI update.
	 */
	private int receiveTime=500;
	private OnCountDownLisenter onCountDownLisenter;
	/**
	 * Created only when the context is a ReceiveActivity or SendActivity, so every use checks it
	 * for null first.
	 */
	private BeepManager beepManager;

	public SingleTrackExchangeAdapter(Context context, int resource, ArrayList<UserInfoStatus> list, UserInfo userInfo) {
		super();
		this.context = context;
		this.resource = resource;
		this.list = list;
		this.userInfo = userInfo;
		multithreadingDao = DaoFactory.createDao(MultithreadingDao.class);

		cacheBody = new HashMap<>();
		cacheCardHolderId = new HashMap<>();
		
		// A hosting activity that implements the listener gets the countdown callbacks; any other
		// context leaves it null and the ticks only log.
		if (context instanceof OnCountDownLisenter) {
			onCountDownLisenter=(OnCountDownLisenter) context;
		}
		// An empty starting list starts the countdown right away; a non-empty one leaves the timer
		// off until StartOrResetCountDown is called.
		if(this.list.size()==0){
			StartOrResetCountDown();
		}
		if (context instanceof ReceiveActivity) {
			beepManager = new BeepManager((ReceiveActivity) context, R.raw.receive);
		}
		if (context instanceof SendActivity) {
			beepManager =new BeepManager((SendActivity) context, R.raw.receive);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each status branch below starts with hideButton before showing its
		// own button; skipping that would leave the previous item's button visible.
		final UserInfoStatus userInfoStatus = list.get(position);
		// This jid is the key shared by cacheBody, the XMPP calls, refreshView and removedItem.
		final String jid = GetXmppJidUtils.getJid(userInfoStatus.getUser());
		LogUtil.i("getVew jid = " + jid);
		View view;
		ViewHolder vh;
		if (convertView == null) {
			view = View.inflate(context, resource, null);
			vh = new ViewHolder();
			vh.image = (ImageView) view.findViewById(R.id.item_iv_all_exchange_contact);
			vh.nickname = (TextView) view.findViewById(R.id.item_tv_exchange_contact_name);
			vh.remindMessage = (TextView) view.findViewById(R.id.item_tv_exchange_remind_message);
			vh.send = (Button) view.findViewById(R.id.item_tv_agree_action);
			vh.receive = (Button) view.findViewById(R.id.item_tv_receive_action);
			vh.wait = (Button) view.findViewById(R.id.item_tv_exchange_action);
			vh.success = (Button) view.findViewById(R.id.item_tv_success_action);
			vh.successShow = (Button) view.findViewById(R.id.item_tv_success2_action);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}
		// 展示名片头像
		String headimgurl = userInfoStatus.getHeadurl();
		// The URL is evicted from the disc and memory caches before display, so each bind
		// downloads the image again and a changed image at the same URL still shows.
		if (!TextUtils.isEmpty(headimgurl)) {
			LogUtil.i("拍照图片");
			DiscCacheUtil.removeFromCache(headimgurl, ImageLoader.getInstance().getDiscCache());
			MemoryCacheUtil.removeFromCache(headimgurl, ImageLoader.getInstance().getMemoryCache());
			ImageUtils.displayImage(headimgurl, vh.image, ImageUtils.displayImageOptionsGradient());
		} else {
			LogUtil.i("默认图片");
			// A fixed drawable URI is shown when the row has no head image URL.
			ImageUtils.displayImage("drawable://2131165336", vh.image,
					ImageUtils.displayImageOptionsGradient());
		}
		try {
			// Nicknames arrive URL-encoded, so "Tom%20Li" and "Tom+Li" both show as "Tom Li".
			vh.nickname.setText(URLDecoder.decode(userInfoStatus.getNickname(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Status 0 offers send, 1 offers receive, 2 shows waiting, 3 shows a result depending on
		// direct, and 4 clears the row.
		int status = userInfoStatus.getStatus();
		if (status == 0) {//初始状态
			hideButton(vh);
			vh.send.setText("发送");
			vh.send.setVisibility(View.VISIBLE);
			vh.remindMessage.setText("");
			// Final copies let the click listener change these exact views at once instead of
			// waiting for notifyDataSetChanged.
			final Button send = vh.send;
			final Button wait = vh.wait;
			final TextView remindMessage = vh.remindMessage;
			// The row switches to status 2 and shows the waiting state before any network work.
			// The send itself runs on the pool because dealCard reads the database.
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 更新数据state改为2(已发文)
					userInfoStatus.setStatus(2);
					// 更新UI
					send.setVisibility(View.GONE);
					wait.setText("等待");
					wait.setVisibility(View.VISIBLE);
					remindMessage.setText("请求已发送");
					// 异步刷数据
					ThreadManager.getInstance().createShortPool().execute(new Runnable() {

						@Override
						public void run() {
							// dealCard must run first because it sets the cardId field that
							// sendCardRequest receives.
							String json = dealCard();
							// The nickname is passed still URL-encoded, as stored in the row.
							XmppRequestUtils.sendCardRequest(context, json, jid, userInfoStatus.getNickname(), cardId);
						}
					});
				}
			});
		} else if (status == 1) {//接受到其他用户发送的请求
			hideButton(vh);
			vh.receive.setText("接收");
			vh.receive.setVisibility(View.VISIBLE);
			vh.remindMessage.setText("请求向你发送名片");
			final Button receive = vh.receive;
			final Button success = vh.success;
			final TextView remindMessage = vh.remindMessage;
			receive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 更新数据state改为3(已完成)
					if (sweetDialog == null) {
						sweetDialog = new SweetAlertDialog(context);
						sweetDialog.setTitleText("正在处理...");
						sweetDialog.show();
					}
					ThreadManager.getInstance().createShortPool().execute(new Runnable() {

						@Override
						public void run() {
							// saveData returns 0 for a new card, 1 for a changed version, 2 for
							// the same version already stored, and -1 when no body is cached for
							// this jid.
							final int save = saveData(jid);
							// Runs on the pool thread, so the 500 ms pause never blocks the UI.
							SystemClock.sleep(receiveTime);
							CommonUtil.runOnUiThead(new Runnable() {

								@Override
								public void run() {
									// The response is sent for every save result, including -1.
									XmppRequestUtils.sendCardResponse(context, "", jid);
									if (beepManager != null) {
										beepManager.playBeepSoundAndVibrate();
									}
									if (save == 0) {
										ToastUtils.showToast(context, "添加名片成功", 0);
									} else if (save == 1) {
										ToastUtils.showToast(context, "该名片已更新", 0);
									} else if (save == 2) {
										ToastUtils.showToast(context, "该名片已存在", 0);
									} else if (save == -1) {
										ToastUtils.showToast(context, "因操作问题,该名片保存失败", 0);
									}
									if (save != -1) {
										userInfoStatus.setStatus(3);
										// 更新UI
										receive.setVisibility(View.GONE);
										success.setText("查看");
										success.setVisibility(View.VISIBLE);
										remindMessage.setText("接收成功");
										if (sweetDialog != null) {
											sweetDialog.cancel();
											sweetDialog = null;
										}
										// The view button looks up the local holder id by uuid at
										// click time, because the row itself only holds the uuid.
										success.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												int status = userInfoStatus.getStatus();
												String user_uuid = userInfoStatus.getUuid();
												if (status == 3) {
													int cardid = multithreadingDao.getIdByUuid(user_uuid);
													Intent intent = new Intent(context, CardHolderInfoNewActivity.class);
													// Starting an activity from a Context that may not
													// be an Activity requires FLAG_ACTIVITY_NEW_TASK.
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													Bundle bundle = new Bundle();
													bundle.putInt("id", cardid);
													bundle.putInt("jumpType", 5);
													intent.putExtras(bundle);
													context.startActivity(intent);
												}
											}
										});
									} else {
										// 更新数据state改为3(已完成)
										userInfoStatus.setStatus(3);
										// 更新UI
										receive.setVisibility(View.GONE);
										// The failure path also moves the row to status 3, so a
										// later rebind shows the status-3 layout instead of the
										// receive button.
										remindMessage.setText("名片接收失败");
										if (sweetDialog != null) {
											sweetDialog.cancel();
											sweetDialog = null;
										}
									}
								}
							});
						}
					});
				}
			});
		} else if (status == 2) {//等待对方接受请求
			hideButton(vh);
			vh.wait.setText("等待");
			vh.wait.setVisibility(View.VISIBLE);
			vh.remindMessage.setText("请求已发送");
		} else if (status == 3) {//对方成功接受请求
			hideButton(vh);
			// With direct 1 the static success button shows; with direct 2 a view button opens the
			// stored card.
			if (getDirect() == 1) {
				vh.successShow.setVisibility(View.VISIBLE);
				vh.remindMessage.setText("对方已接收名片");
			} else if (getDirect() == 2) {
				vh.success.setText("查看");
				vh.success.setVisibility(View.VISIBLE);
				vh.remindMessage.setText("接收成功");
				vh.success.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int status = userInfoStatus.getStatus();
						String user_uuid = userInfoStatus.getUuid();
						if (status == 3) {
							Intent intent = new Intent(context, CardHolderInfoNewActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle bundle = new Bundle();
							int cardid = multithreadingDao.getIdByUuid(user_uuid);
							bundle.putInt("id", cardid);
							bundle.putInt("jumpType", 5);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});
			}
		} else if (status == 4) {
			//非好友
			hideButton(vh);
			// Status 4 rows keep every button hidden and show no message.
			vh.remindMessage.setText("");
		}
		return view;
	}

	/**
	 * Hides all five action buttons so a recycled row starts from a blank state.
	 */
	public void hideButton(ViewHolder vh) {
		vh.send.setVisibility(View.GONE);
		vh.receive.setVisibility(View.GONE);
		vh.wait.setVisibility(View.GONE);
		vh.success.setVisibility(View.GONE);
		vh.successShow.setVisibility(View.GONE);
	}

	/**
	 * Builds the exchange payload from the logged-in user's own card. Each MyCardItem becomes one
	 * JSON object of type, description and value, and JsonUtils wraps the list together with the
	 * card.
	 */
	private String dealCard() {

		String uuid = userInfo.getUuid();
		Log.i("TAG-uuid = ", uuid);
		MyCard card = multithreadingDao.getCardByUuid(uuid);
		cardId = card.getId();
		List<MyCardItem> mycarditems = multithreadingDao.getAllMyCardItem(cardId);
		List<JSONObject> carditem = new ArrayList<>();
		for (MyCardItem mycarditem : mycarditems) {
			int type = mycarditem.getType();
			String field = mycarditem.getTypedescription();
			String field_value = mycarditem.getValue();
			JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
			carditem.add(json);
		}
		String json = JsonUtils.createExchangeGson(card, carditem);
		return json;
	}

	/**
	 * Runs on a pool thread. The body stays in cacheBody after saving, and only deleteBody removes
	 * it, so receiving the same jid twice parses the same body again.
	 */
	@SuppressLint("SimpleDateFormat")
	public int saveData(String jid) {
		String body = cacheBody.get(jid);
		int i;
		if (body != null) {
			CardHolder body_cardHolder = JsonUtils.parseExchangeGson(body);
			int body_verson = body_cardHolder.getVersion();
			String body_uuid = body_cardHolder.getUuid();
			CardHolder cardHolder = multithreadingDao.getCardHolderByUuid(body_uuid);

			if (cardHolder != null) {

				int verson = cardHolder.getVersion();
				// Any difference in version counts as an update. A stored 5 against a received 4
				// returns 1, and 5 against 5 returns 2 with nothing written.
				if (body_verson != verson) {
					// The parsed card takes the local row id so the update targets the existing
					// row and the new items link to it.
					body_cardHolder.setId(cardHolder.getId());
					updateCardHolder(body_cardHolder, cardHolder);
					i = 1;
				} else {
					i = 2;
				}
			} else {
				addCardHolder(body_cardHolder);
				i = 0;
			}
		} else {
			i = -1;
		}
		return i;
	}

	/**
	 * Overwrites an existing holder and all of its items with the received card. When auto-save is
	 * on, it also collects values for the system contact.
	 */
	private void updateCardHolder(final CardHolder body_cardHolder, CardHolder cardHolder) {

		// 自动保存到系统分中
		final String uuid = body_cardHolder.getUuid();
		multithreadingDao.updateCardHolder(body_cardHolder);
		ContactCardInfo cci = null;
		List<String> phones = null;
		List<String> dianhuas = null;
		List<String> companys = null;
		List<String> posts = null;
		List<String> addresses = null;
		List<String> emails = null;
		List<String> faxs = null;
		List<String> websites = null;
		List<String> bumens = null;
		// The lists are created only when auto-save is on, and a non-null cci below marks that
		// case.
		boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
		if (isAutosave) {
			cci = new ContactCardInfo();
			phones = new ArrayList<>();
			dianhuas = new ArrayList<>();
			companys = new ArrayList<>();
			posts = new ArrayList<>();
			addresses = new ArrayList<>();
			emails = new ArrayList<>();
			faxs = new ArrayList<>();
			websites = new ArrayList<>();
			bumens = new ArrayList<>();
		}
		// Old items are deleted before the new ones are inserted, so the stored item set ends up
		// equal to the received one.
		multithreadingDao.deleteCardHolderItem(cardHolder);
		ArrayList<CardHolderItem> items = body_cardHolder.getCarditems();
		// A null item list is treated as empty, which leaves the holder with no items after the
		// delete above.
		for (CardHolderItem item : items != null ? items : new ArrayList<CardHolderItem>()) {
			int type = item.getType();
			String typedescription = item.getTypedescription();
			String value = item.getValue();
			CardHolderItem cardHolderItem = new CardHolderItem(body_cardHolder.getId(), type, typedescription, value, 0);
			multithreadingDao.addMyCardItem(cardHolderItem);
			if (cci != null) {
				// Only these type codes are copied into contact lists; other types are stored but
				// not auto-saved. A later type 1 item overwrites an earlier name.
				if (type == 1) {
					cci.setName(value);
				} else if (type == 3) {
					phones.add(value);
				} else if (type == 4) {
					dianhuas.add(value);
				} else if (type == 7) {
					companys.add(value);
				} else if (type == 13) {
					posts.add(value);
				} else if (type == 9) {
					addresses.add(value);
				} else if (type == 6) {
					emails.add(value);
				} else if (type == 5) {
					faxs.add(value);
				} else if (type == 11) {
					websites.add(value);
				} else if (type == 8) {
					bumens.add(value);
				}
			}
		}
		if (isAutosave) {
			saveContactInfo(cci, phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
		}
		cacheCardHolderId.put(uuid, uuid);
		Log.i("TAG", "修改数据成功");

		// Posted to the UI thread after the database writes, so getCardHoldersJsons in tempSync
		// reads the updated card; opt "2" marks an update.
		CommonUtil.runOnUiThead(new Runnable() {

			@Override
			public void run() {
				tempSync("0", "2", uuid);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void addCardHolder(final CardHolder body_cardHolder) {

		// The new row id comes back as a long and is cast to int to link the items.
		long id = multithreadingDao.addCardHolder(body_cardHolder);
		// 自动保存到系统分中
		final String uuid = body_cardHolder.getUuid();
		// This local shadows the cardId field. It holds the new holder's id and leaves the field
		// untouched.
		final int cardId = (int) id;
		ContactCardInfo cci = null;
		List<String> phones = null;
		List<String> dianhuas = null;
		List<String> companys = null;
		List<String> posts = null;
		List<String> addresses = null;
		List<String> emails = null;
		List<String> faxs = null;
		List<String> websites = null;
		List<String> bumens = null;
		boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
		if (isAutosave) {
			cci = new ContactCardInfo();
			phones = new ArrayList<>();
			dianhuas = new ArrayList<>();
			companys = new ArrayList<>();
			posts = new ArrayList<>();
			addresses = new ArrayList<>();
			emails = new ArrayList<>();
			faxs = new ArrayList<>();
			websites = new ArrayList<>();
			bumens = new ArrayList<>();
		}
		ArrayList<CardHolderItem> items = body_cardHolder.getCarditems();
		// An empty or missing item list stores only the holder row.
		if (items != null && items.size() != 0) {
			for (CardHolderItem item : items) {
				int type = item.getType();
				String typedescription = item.getTypedescription();
				String value = item.getValue();
				CardHolderItem cardHolderItem = new CardHolderItem(cardId, type, typedescription, value, 0);
				multithreadingDao.addMyCardItem(cardHolderItem);
				if (cci != null) {
					if (type == 1) {
						cci.setName(value);
					} else if (type == 3) {
						phones.add(value);
					} else if (type == 4) {
						dianhuas.add(value);
					} else if (type == 7) {
						companys.add(value);
					} else if (type == 13) {
						posts.add(value);
					} else if (type == 9) {
						addresses.add(value);
					} else if (type == 6) {
						emails.add(value);
					} else if (type == 5) {
						faxs.add(value);
					} else if (type == 11) {
						websites.add(value);
					} else if (type == 8) {
						bumens.add(value);
					}
				}
			}
		}
		if (isAutosave) {
			saveContactInfo(cci, phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
		}
		cacheCardHolderId.put(uuid, uuid);
		Log.i("TAG", "添加数据成功");

		CommonUtil.runOnUiThead(new Runnable() {

			@Override
			public void run() {
				// Here opt "1" marks an add, while updateCardHolder sends "2".
				tempSync("0", "1", uuid);
			}
		});
	}

	/**
	 * Remarks are added on every path.
	 */
	private void tempSync(final String ismyc, final String opt, final String uuid) {
		// Sync reporting needs a network connection and a registration check of exactly "0"; every
		// other case goes straight to dealRex.
		boolean isNet = CommonUtil.isNetConnected(context);
		if (isNet) {
			final SyncUtils syncUtils = new SyncUtils(context);
			String check = CommonUtil.checkUserIsRegist(context);
			if (!TextUtils.isEmpty(check)) {
				if (TextUtils.equals(check, "0")) {
					final String AppuserGid = "10000";
					final String uid = CommonUtil.getUserUid(context);
					// The last anchor is stored per uid in the "filename_sync" preferences file
					// and defaults to "0".
					final String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0");
					final String data = getCardHoldersJsons(uuid);
					// Fields are joined with commas, for example uuid "u1", ismyc "0", opt "1" and
					// data "Zm9v" give "u1,0,1,Zm9v".
					final String synclog = uuid + "," + ismyc + "," + opt + "," + data;
					SetSynclogV2 setSynclogV2 = new SetSynclogV2(AppuserGid, uid, lastanchor, CommonUtil.systemTime(), synclog, CommonUtil.systemTime());
					syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {

						@Override
						public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
							// 添加备注
							dealRex(uuid);
						}

						@Override
						public void fialSyncRun(int errorcode, String errormessage) {
							// Only error code -1 retries through getSynclogByEditcardAll with a
							// fresh time; any other failure moves straight on to remarks.
							if (errorcode == -1) {
								String date = CommonUtil.systemTime();
								GetSynclogV2 getSynclogV2 = new GetSynclogV2(AppuserGid, uid, lastanchor, date);
								syncUtils.getSynclogByEditcardAll(ismyc, opt, uuid, data, getSynclogV2, new SyncUtils.EndSyncRun() {

									@Override
									public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
										// 添加备注
										dealRex(uuid);
									}

									@Override
									public void fialSyncRun(int errorcode, String errormessage) {
										Log.i("TAG", "同步失败 errorcode = " + errorcode + ",errormessage = " + errormessage);
										// 添加备注
										dealRex(uuid);
									}
								});
							} else {
								dealRex(uuid);
							}
						}
					});
				} else {
					Log.i("TAG", "还没登录，不做async上报");
					// 添加备注
					dealRex(uuid);
				}
			} else {
				Log.i("TAG", "还没登录，不做async上报");
				// 添加备注
				dealRex(uuid);
			}
		} else {
			// 添加备注
			dealRex(uuid);
		}
	}

	/**
	 * Uploads the receive remark first. Whether that succeeds, fails or errors, the auto-save
	 * remark is uploaded afterwards when the setting is on, and that second upload has no
	 * callback.
	 */
	public void dealRex(final String uuid) {
		uploadRex(uuid, DATA_RECV, "1", new RemarkUtil.RemarkExCallback() {

			@Override
			public void success() {
				boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
				if (isAutosave) {
					uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
				}
			}

			@Override
			public void fail() {
				boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
				if (isAutosave) {
					uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
				}

			}

			@Override
			public void error() {
				boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
				if (isAutosave) {
					uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
				}

			}
		});
	}

	public void uploadRex(String uuid, String data, String opt, final RemarkUtil.RemarkExCallback callback) {
		// The remark is stamped in whole seconds, so 12345678 ms becomes "12345", and it is stored
		// locally before any upload.
		RemarkEx rex = new RemarkEx(CommonUtil.uuid(), uuid, "" + new Date().getTime() / 1000, data);
		multithreadingDao.addRemarkEx(rex);
		RemarkUtil rexUtil = RemarkUtil.getInstance();
		rexUtil.setContext(context);

		// This wrapper lets callers pass a null callback, as the second remark in dealRex does.
		rexUtil.uploadRemarkEx(context, rex, opt, new RemarkUtil.RemarkExCallback() {

			@Override
			public void success() {
				if (callback != null) {
					callback.success();
				}
			}

			@Override
			public void fail() {
				if (callback != null) {
					callback.fail();
				}
			}

			@Override
			public void error() {
				if (callback != null) {
					callback.error();
				}
			}
		});
	}

	/**
	 * Reads the stored holder and its items back from the database and builds the same style of
	 * JSON as dealCard. It then Base64-encodes the bytes, which getBytes takes in the platform
	 * default charset, for the sync log.
	 */
	public String getCardHoldersJsons(String uuid) {
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);

		CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
		List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
		List<JSONObject> carditem = new ArrayList<>();

		for (CardHolderItem mycarditem : mycarditems) {
			int type = mycarditem.getType();
			String field = mycarditem.getTypedescription();
			String field_value = mycarditem.getValue();
			JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
			carditem.add(json);
		}
		String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
		String base64Json = SecurityCoder.base64Encoder(json.getBytes());
		return base64Json;
	}

	private void saveContactInfo(ContactCardInfo cci, List<String> phones, List<String> dianhuas, List<String> companys, List<String> posts, List<String> addresses,
			List<String> emails, List<String> faxs, List<String> websites, List<String> bumens) {
		// Only the name is taken from cci; all other fields travel in the lists.
		SaveContactInfoUtil.saveContact3(context, cci.getName(), phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
	}

	/**
	 * Changes only the first row whose jid matches, and notifies the list even when nothing
	 * matched.
	 */
	public void refreshView(String jid, int status) {
		for (int i = 0; i < getCount(); i++) {
			UserInfoStatus userinfo = (UserInfoStatus) getItem(i);
			String item_jid = GetXmppJidUtils.getJid(userinfo.getUser());
			LogUtil.e("item_jid=" + item_jid);
			if (item_jid.equals(jid)) {
				list.get(i).setStatus(status);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes every row with a matching jid. The i-- keeps the loop on the element that shifts
	 * into the removed slot.
	 */
	public void removedItem(String jid) {
		for (int i = 0; i < getCount(); i++) {
			UserInfoStatus us = (UserInfoStatus) getItem(i);
			String item_jid = GetXmppJidUtils.getJid(us.getUser());
			LogUtil.i("item_jid=" + item_jid);
			LogUtil.i("jid=" + jid);
			if (item_jid.equals(jid)) {
				list.remove(list.get(i));
				i--;
			}
		}
		notifyDataSetChanged();
	}

	public void addFirst(UserInfoStatus userInfoStatus) {
		// Appends to the end of the list.
		list.add(userInfoStatus);
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's views in the view tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView nickname;
		public TextView remindMessage;
		public Button receive;
		public Button send;
		public Button wait;
		public Button success;
		public Button successShow;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	// 通过接受到的jid,添加到缓存表中
	public void addJidBody(String jid, String body) {
		cacheBody.put(jid, body);
	}

	// 通过jid删除缓存表中的数据
	public void deleteBody(String jid) {
		cacheBody.remove(jid);
	}

	// 通过uuid获取缓存中已保存名片的uuid
	public String getCardHolderId(String uuid) {
		return cacheCardHolderId.get(uuid);
	}

	/**
	 * Cancels any running timer before starting a new one of 21000 ms that ticks every 1000 ms, so
	 * at most one countdown is active through this field.
	 */
	public void StartOrResetCountDown() {
		if (cdu != null) {
			cdu.cancel();
		}
		cdu = null;
		cdu = new CountDownUtil(21 * 1000, 1000);
		cdu.start();
	}

	public void cancelCountDown() {
		if (cdu != null) {
			cdu.cancel();
		}
		cdu = null;
	}

	private String createLastupdate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String createTime = sdf.format(new Date());
		return createTime;
	}

	public class CountDownUtil extends CountDownTimer {
		// 总时长，每次减去时间间隔后的回调 ,
		public CountDownUtil(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			LogUtil.i("finish()");
			if (onCountDownLisenter != null) {
				onCountDownLisenter.onFinish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// A zero remaining time is reported through onTickZero; any other value goes to
			// onTickNotZero.
			if (millisUntilFinished != 0) {
				LogUtil.i("s = " + millisUntilFinished / 1000);
				if (onCountDownLisenter != null) {
					onCountDownLisenter.onTickNotZero(millisUntilFinished);
				}
			} else {
				LogUtil.i("s = 0");
				if (onCountDownLisenter != null) {
					onCountDownLisenter.onTickZero();
				}
			}
		}
	}

	/**
	 * Implemented by the hosting context, which the constructor picks up when it matches.
	 */
	public interface OnCountDownLisenter {
		void onFinish();

		void onTickZero();

		void onTickNotZero(long millisUntilFinished);
	}

	/**
	 * Accepts every row in status 1 at once. It saves each body, sends the response and sets
	 * status 3 without checking saveData's result, and it plays no beep.
	 */
	public void receiveAll() {
		// 开启异步线程，修改数据库，并修改状态，以及修改UI
		final List<UserInfoStatus> rows = new ArrayList<>(list);
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				// An empty list ends here without any toast.
				if (rows.size() != 0) {
					int receiveCount = 0;
					for (UserInfoStatus userInfoStatus : rows) {
						String jid = GetXmppJidUtils.getJid(userInfoStatus.getUser());
						int status = userInfoStatus.getStatus();
						if (status == 1) {
							// 更新数据state改为3(已完成)
							receiveCount++;
							saveData(jid);
							XmppRequestUtils.sendCardResponse(context, "", jid);
							userInfoStatus.setStatus(3);
						}
					}
					if (receiveCount != 0) {
						CommonUtil.runOnUiThead(new Runnable() {

							@Override
							public void run() {
								ToastUtils.show("全部名片接收成功");
								notifyDataSetChanged();
							}
						});

					} else {
						CommonUtil.runOnUiThead(new Runnable() {

							@Override
							public void run() {
								ToastUtils.show("没有名片可以接收");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Releases the beep resources; the null check covers hosts that never created a BeepManager.
	 */
	public void closeBeepManager() throws IOException {
		if (beepManager != null) {
			beepManager.close();
		}
	}
}
