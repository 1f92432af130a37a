/*
 * Drives a list of contacts for swapping contact cards, drawing each row by its exchange status
 * and reacting to the row buttons. Status 0 lets the user send a request, 1 shows an incoming
 * request to accept, 2 shows that the user is waiting, and 3 shows a finished exchange with a view
 * button. Accepting sends the user's own card back and takes the body cached earlier by addJidBody
 * for that jid. That body is saved as a new or updated card holder, optionally also as a system
 * contact, then reported to the server through tempSync and dealRex. A 21-second CountDownTimer
 * reports ticks to the context when the context implements OnCountDownLisenter.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactCardInfo;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.SingleThread;
import com.telvano.contactcard.bean.UserInfo;
import com.telvano.contactcard.bean.UserInfoStatus;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MultithreadingDao;
import com.telvano.contactcard.dao.MultithreadingSingleThreadDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.GetXmppJidUtils;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.RemarkUtil.RemarkExCallback;
import com.telvano.contactcard.utils.SaveContactInfoUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.SyncUtils.EndSyncRun;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.XmppRequestUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PasswordExchangeAdapter extends BaseAdapter {
	private Context context;
	private int resource;
	private List<UserInfoStatus> list;
	private UserInfo userInfo;
	private MultithreadingDao multithreadingDao;
	private MultithreadingSingleThreadDao multithreadingSingleThreadDao;
	/**
	 * Maps a jid to the raw card body that arrived with that peer's request. addJidBody fills it
	 * and sendCardHolder reads and removes it. A second put for the same jid overwrites the first
	 * body.
	 */
	private Map<String,String> cacheBody;
	/**
	 * The single active countdown. StartOrResetCountDown replaces it and cancelCountDown clears
	 * it.
	 */
	private CountDownUtil cdu;
	/**
	 * The user's own card payload. It is sent both in outgoing requests (status 0 click) and in
	 * responses (sendCardHolder).
	 */
	private String mycardjson;
	/**
	 * Written on a pool thread in the send click, then read by the UI runnable that this same
	 * click posts afterwards.
	 */
	private int cardId;
	/**
	 * Milliseconds that receiveCardHolder sleeps after saving, before it posts the row update.
	 */
	private int receiveTime = 500;
	public PasswordExchangeAdapter(Context context,int resource, List<UserInfoStatus> list,UserInfo userInfo,
			MultithreadingDao multithreadingDao,
			MultithreadingSingleThreadDao multithreadingSingleThreadDao,
			String mycardjson){
		
		this.mycardjson = mycardjson;
		this.context = context;
		this.resource = resource;
		this.list = list;
		this.userInfo = userInfo;
		this.multithreadingDao = multithreadingDao;
		this.multithreadingSingleThreadDao = multithreadingSingleThreadDao;
		cacheBody = new HashMap<String, String>();
		// Ticks reach the context only if it implements the listener interface; otherwise they are
		// only logged.
		if(context instanceof OnCountDownLisenter ){
		  onCountDownLisenter = (OnCountDownLisenter)context;
		}
		// An empty list starts the countdown at once.
		if (this.list.size() == 0) {
			StartOrResetCountDown();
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
		// The id is the position, so ids shift after removedItem deletes rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserInfoStatus userInfoStatus = list.get(position);
		// The same jid derivation is used in refreshView and removedItem to match rows.
		final String jid = GetXmppJidUtils.getJid(userInfoStatus.getUser());
		View view = null;
		ViewHolder vh = null;
		// Inflates and caches child views only for fresh rows; a recycled row reuses the holder
		// stored in its tag.
		if(convertView == null){
			view = View.inflate(context, resource, null);
			vh = new ViewHolder();
			vh.image = (ImageView) view.findViewById(R.id.item_iv_all_exchange_contact);
			vh.nickname = (TextView) view.findViewById(R.id.item_tv_exchange_contact_name);
			vh.remindMessage = (TextView) view.findViewById(R.id.item_tv_exchange_remind_message);
			vh.send = (Button) view.findViewById(R.id.item_tv_agree_action);
			vh.receive = (Button) view.findViewById(R.id.item_tv_receive_action);
			vh.wait = (Button) view.findViewById(R.id.item_tv_exchange_action);
			vh.success = (Button) view.findViewById(R.id.item_tv_success_action);
			view.setTag(vh);
		}else{
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}
		// 填充数据
		String headimgurl = userInfoStatus.getHeadurl();
		if (!TextUtils.isEmpty(headimgurl)) {
			LogUtil.i("拍照图片");
			// Drops the url from the disc and memory caches before display, so an image changed at
			// the same url is fetched again on every bind instead of served stale.
			DiscCacheUtil.removeFromCache(headimgurl, ImageLoader.getInstance().getDiscCache());
			MemoryCacheUtil.removeFromCache(headimgurl, ImageLoader.getInstance().getMemoryCache());
			ImageUtils.displayImage(headimgurl, vh.image,
					ImageUtils.displayImageOptionsGradient());
		} else {
			LogUtil.i("默认图片");
			// Fallback resource URI for rows without a head image.
			ImageUtils.displayImage("drawable://2131165336",
					vh.image, ImageUtils.displayImageOptionsGradient());
		}
		vh.nickname.setText(userInfoStatus.getNickname());
		int status = userInfoStatus.getStatus();
		if (status == 0) {
			// Every status branch hides all four buttons first, because a recycled row keeps
			// whatever visibility its previous item set.
			hideButton(vh);
			vh.send.setText("交换");
			vh.send.setVisibility(View.VISIBLE);
			final Button send = vh.send;
			final Button wait = vh.wait;
			final TextView remind = vh.remindMessage;
			
			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 按钮消失
					userInfoStatus.setStatus(2);
					send.setVisibility(View.GONE);
					// The database lookup of the user's card id runs on a short pool thread.
					// Sending the request and updating the views run back on the UI thread.
					ThreadManager.getInstance().createShortPool().execute(new Runnable() {
						@Override
						public void run() {
							final String json = mycardjson;
							cardId = multithreadingDao.getCardByUuid(userInfo.getUuid()).getId();
							CommonUtil.runOnUiThead(new Runnable() {
								@Override
								public void run() {
									XmppRequestUtils.sendCardRequest(context, json, jid, userInfoStatus.getNickname(), cardId); // 请求
									wait.setText("等待");
									wait.setVisibility(View.VISIBLE);
									remind.setText("请求已发送");
								}
							});
						}
					});
				}
			});
		} else if (status == 1) {
			hideButton(vh);
			vh.receive.setText("同意");
			vh.receive.setVisibility(View.VISIBLE);
			vh.remindMessage.setText("请求和你交换名片");
			final Button receive = vh.receive;
			final Button success = vh.success;
			final TextView remind = vh.remindMessage;
			receive.setOnClickListener(new OnClickListener() {
				// Belongs to this listener instance. It is created and shown only on the first
				// click, and later clicks pass the same instance.
				private SweetAlertDialog sweetDialog;
				@Override
				public void onClick(View v) {
					if(sweetDialog == null){
						sweetDialog = new SweetAlertDialog(context);
						sweetDialog.setTitleText("正在处理...");
						sweetDialog.show();
					}
					// Bundles the row's views and dialog with the jid and model for type 1 work.
					// The fields match the parameters of receiveCardHolder.
					SingleThread singleThreadBean = new SingleThread(jid, userInfoStatus, success, receive, remind, sweetDialog);
					multithreadingSingleThreadDao.
					runTypeRunable(1, singleThreadBean);
				}
			});
		} else if (status == 2) {
			hideButton(vh);
			vh.wait.setText("等待");
			vh.wait.setVisibility(View.VISIBLE);
			vh.remindMessage.setText("请求已发送");
		} else if (status == 3) {
			hideButton(vh);
			vh.remindMessage.setText("交换成功");
			vh.success.setText("查看");
			vh.success.setVisibility(View.VISIBLE);
			vh.success.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the status at click time, since the listener holds the model object
					// and the status may have changed since binding.
					int status = userInfoStatus.getStatus();
					String user_uuid = userInfoStatus.getUuid();
					if (status == 3) {
						// Type 2 work carries only the peer's uuid, the same input nextPage takes.
						SingleThread singleThreadBean = new SingleThread(user_uuid);
						multithreadingSingleThreadDao.
						runTypeRunable(2, singleThreadBean);
					}
				}
			});
		}
		return view;
	}
	class ViewHolder {
			public ImageView image;
			public TextView nickname;
			public TextView remindMessage;
			public Button send;
			public Button receive;
			public Button wait;
			public Button success;
	}
	

	public void hideButton(ViewHolder vh){
		vh.send.setVisibility(View.GONE);
		vh.receive.setVisibility(View.GONE);
		vh.wait.setVisibility(View.GONE);
		vh.success.setVisibility(View.GONE);
	}
	/**
	 * 更新列表状态
	 * 
	 * @param jid
	 */
	public void refreshView(String jid, int status){
		// Updates every row whose jid matches, so duplicate rows for one peer all change, then
		// redraws once.
		for(int i = 0; i < getCount(); i++){
			UserInfoStatus userinfo = (UserInfoStatus) getItem(i);
			String user_jid = GetXmppJidUtils.getJid(userinfo.getUser());
			if(user_jid.equals(jid)){
				list.get(i).setStatus(status);
				Log.i("PasswordExchangeAdapter---TAG", "list.get(" + i + ").getStatus() = " + list.get(i).getStatus());
			}
		}
		Log.i("PasswordExchangeAdapter---TAG", "更新按钮状态成功");
		notifyDataSetChanged();
	}
	
	/**
	 * 删除jid对应的条目
	 * 
	 * @param jid
	 */
	public void removedItem(String jid) {
		LogUtil.i("@@@ ---参数jid = " + jid);
		// After a removal, i is stepped back so the element that shifted into index i is also
		// checked; every matching row is removed.
		for (int i = 0; i < getCount(); i++) {
			UserInfoStatus us = (UserInfoStatus) getItem(i);
			String user_jid = GetXmppJidUtils.getJid(us.getUser());
			if (user_jid.equals(jid)) {
				list.remove(list.get(i));
				i--;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 往列表加一条
	 * 
	 * @param userinfo
	 */
	public void addFirst(UserInfoStatus userinfo) {
		// Appends to the end of the list, so the new row shows last.
		list.add(userinfo);
		notifyDataSetChanged();
	}
	/**
	 * 缓存请求过来名片内容的body
	 * @param jid
	 * @param body
	 */
	public void addJidBody(String jid, String body){
		cacheBody.put(jid, body);
	}
	/**
	 * 同意操作，发送名片，给别人
	 * @param jid
	 */
	public int sendCardHolder(final String jid){
		// The response with the user's own card is sent before the cached body is read. If no body
		// was cached for this jid, the response still goes out and the result is -1.
		String json = mycardjson;
		XmppRequestUtils.sendCardResponse(context, json, jid); // 请求
		String string = cacheBody.get(jid);
		// 清除缓存
		cacheBody.remove(jid);
		return saveCardHolder(string);
	}
	private int saveCardHolder(final String string){
		// -1 means no body, 0 means inserted, 1 means updated and 2 means the version already
		// matches.
		int res = -1;         // 保存名片的结果 -1：没有内容  0：新添加  1：已更新  2：数据已存在
		if (!TextUtils.isEmpty(string)) {
			CardHolder body_cardHolder = JsonUtils
					.parseExchangeGson(string);
			String body_uuid = body_cardHolder.getUuid();
			int body_verson = body_cardHolder.getVersion();
			
			CardHolder cardHolder = multithreadingDao.getCardHolderByUuid(body_uuid);
			if (cardHolder != null) {
				int verson = cardHolder.getVersion();
				// Only an equal version skips the write; any different version, higher or lower,
				// replaces the stored card. For example, stored 3 and incoming 3 gives 2, while
				// stored 3 and incoming 2 updates and gives 1.
				if (body_verson == verson) {
					res = 2;
				} else {
					// Carries the local row id into the parsed card, so the update targets the
					// existing row and its new items are keyed to it.
					body_cardHolder.setId(cardHolder.getId());
					updateCardHolder(body_cardHolder, cardHolder);
					res = 1;
				}
			} else {
				addCardHolder(body_cardHolder);
				res = 0;
			}
		}
		return res;
	}
	@SuppressLint("SimpleDateFormat")
	private void updateCardHolder(CardHolder body_cardHolder,
			CardHolder cardHolder) {
		multithreadingDao.updateCardHolder(body_cardHolder);
		final String uuid = body_cardHolder.getUuid();
		@SuppressWarnings("unused")
		int cardId = body_cardHolder.getId();
		
		/** 保存到系统联系人 */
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
		
		// When auto-save is off, cci and the lists stay null. The item loop then skips contact
		// mapping and saveContactInfo is not called.
		boolean isAutosave = ConfigPreUtil.getBoolean(context, "is_autosave_contectcard", false);
		if(isAutosave){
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
		
		// Replaces rather than merges: all old items are deleted, then every incoming item is
		// inserted under the same card id.
		multithreadingDao.deleteCardHolderItem(cardHolder);
		ArrayList<CardHolderItem> items = body_cardHolder
				.getCarditems();
		if (items != null) {
			for (CardHolderItem item : items) {
				int type = item.getType();
				String typedescription = item.getTypedescription();
				String value = item.getValue();
				CardHolderItem cardHolderItem = new CardHolderItem(
						body_cardHolder.getId(), type, typedescription, value,
						1);
				multithreadingDao.addMyCardItem(cardHolderItem);
				
				/** 这块需要进行添加到系统联系人内 */
				if(cci != null){
					// Maps item types into the contact: 1 to the name (a later type 1 overwrites
					// an earlier one), 3 to phones, 4 to dianhuas, 7 to companys, 13 to posts, 9
					// to addresses, 6 to emails, 5 to faxs, 11 to websites and 8 to bumens. Other
					// types are stored but not added to the contact.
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
		if(isAutosave){
			saveContactInfo(cci, phones, dianhuas, companys, posts, 
					addresses, emails, faxs, websites, bumens);
		}
		Log.i("TAG", "修改数据成功");
		// 上传服务器
		CommonUtil.runOnUiThead(new Runnable() {
			@Override
			public void run() {
				tempSync("0", "2", uuid);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void addCardHolder(CardHolder body_cardHolder) {
		// The row id returned by the insert is narrowed to int and used as the foreign key of each
		// inserted item.
		long id = multithreadingDao.addCardHolder(body_cardHolder);
		final String uuid = body_cardHolder.getUuid();
		final int cardId = (int) id;
		
		/** 保存到系统联系人 */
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
		if(isAutosave){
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
		
		ArrayList<CardHolderItem> items = body_cardHolder
				.getCarditems();
		if (items != null) {
			for (CardHolderItem item : items) {
				int type = item.getType();
				String typedescription = item.getTypedescription();
				String value = item.getValue();
				CardHolderItem cardHolderItem = new CardHolderItem(cardId, type,
						typedescription, value, 1);
				multithreadingDao.addMyCardItem(cardHolderItem);
				
				/** 这块需要进行添加到系统联系人内 */
				if(cci != null){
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
		if(isAutosave){
			saveContactInfo(cci, phones, dianhuas, companys, posts, 
					addresses, emails, faxs, websites, bumens);
		}
		Log.i("TAG", "添加数据成功");
		// 上传服务器
		CommonUtil.runOnUiThead(new Runnable() {
			@Override
			public void run() {
				tempSync("0", "1", uuid);
			}
		});
	}
	/**
	 * 判断是否是登录状态
	 * @param ismyc
	 * @param opt
	 * @param uuid
	 */
	private void tempSync(String ismyc, String opt, String uuid){
		// Every path ends in dealRex: no network, an empty or non-"0" registration check, sync
		// success, and each sync failure. Only check "0" uploads a sync log first.
		boolean isNet = CommonUtil.isNetConnected(context);
		if (isNet) {
			SyncUtils syncUtils = new SyncUtils(context);
			final String check = CommonUtil.checkUserIsRegist(context);
			if (!TextUtils.isEmpty(check)) {
				if (TextUtils.equals(check, "0")) {
					// 上报名片同步记录
					final String uid = CommonUtil.getUserUid(context);
					// The anchor is kept per uid in the "filename_sync" preferences and defaults
					// to "0".
					final String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0");
					final String data = getCardHoldersJsons(uuid);
					// The log line joins uuid, ismyc, opt and the Base64 card with commas, for
					// example "abc,0,1,<base64>".
					final String synclog = uuid + "," + ismyc + "," + opt
							+ "," + data;
					SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, 
							CommonUtil.systemTime(), synclog, CommonUtil.systemTime());
					syncUtils.setSyncLog(setSynclogV2,
							new EndSyncRun() {
								@Override
								public void successSyncRun(int errorcode,
										String errormessage, String lastanchor) {
									dealRex(uuid);
								}
								@Override
								public void fialSyncRun(int errorcode,
										String errormessage) {
									// Only errorcode -1 retries through getSynclogByEditcardAll.
									// Any other failure code goes straight to dealRex.
									if (errorcode == -1) {
										// The retry sends the same ismyc, opt, uuid and data, with
										// a GetSynclogV2 built from the anchor read above.
										final GetSynclogV2 getSynclogV2 = new GetSynclogV2(
												"10000", uid, lastanchor, CommonUtil.systemTime());
										syncUtils.getSynclogByEditcardAll(ismyc,opt, uuid, data,
												getSynclogV2, new EndSyncRun() {
													@Override
													public void successSyncRun(
															int errorcode,
															String errormessage,
															String lastanchor) {
														dealRex(uuid);
													}

													@Override
													public void fialSyncRun(
															int errorcode,
															String errormessage) {
														Log.i("TAG", "同步失败 errorcode = " + errorcode + "," +
														"errormessage = " + errormessage);
														dealRex(uuid);
													}
												});
									} else {
										dealRex(uuid);
									}
								}
					});
				} else {
					Log.i("TAG", "还没登录，不做sysnc上报");
					dealRex(uuid);
				}
			} else {
				Log.i("TAG", "还没登录，不做sysnc上报");
				dealRex(uuid);
			}
		} else {
			dealRex(uuid);
		}
	}
	private static final String DATA_RECV = "接收名片";
	private static final String DATA_AUTO_SAVE = "名片已自动保存到系统联系人";
	/**
	 * 上传接收名片的备注，开启自动保存时再上传自动保存的备注
	 * @param uuid
	 */
	public void dealRex(final String uuid){
		// The auto-save remark is uploaded only after the receive remark's upload reports back,
		// whatever its outcome. The preference is read at callback time, not when dealRex is
		// called.
		uploadRex(uuid, DATA_RECV, "1", new RemarkExCallback() {
			@Override public void success() {
				boolean isAutosave = ConfigPreUtil.getBoolean(context, 
						"is_autosave_contectcard", false);
				if (isAutosave) {
					uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
				}
			}
			@Override public void fail() {
				boolean isAutosave = ConfigPreUtil.getBoolean(context, 
						"is_autosave_contectcard", false);
				if (isAutosave) {
					uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
				}
			}
			@Override public void error() {
				boolean isAutosave = ConfigPreUtil.getBoolean(context, 
						"is_autosave_contectcard", false);
				if (isAutosave) {
					uploadRex(uuid, DATA_AUTO_SAVE, "1", null);
				}
			}
		});
	}
	/**
	 * 上传Rex信息
	 * @param uuid
	 */
	public void uploadRex(String uuid, String data, String opt, final RemarkExCallback callback){
		// Each remark gets a fresh id and a timestamp in whole seconds, for example 12345678 ms
		// becomes "12345". It is stored locally before upload, so the local row exists even if the
		// upload fails.
		RemarkEx rex = new RemarkEx(CommonUtil.uuid(),
				uuid, new Date().getTime() / 1000 + "", data);
		multithreadingDao.addRemarkEx(rex); // 添加到表中
		// 上传服务器
		RemarkUtil rexUtil = RemarkUtil.getInstance();
		rexUtil.setContext(context);
		// Forwards each outcome to the caller's callback, which may be null, as it is for the
		// second remark in dealRex.
		rexUtil.uploadRemarkEx(context, rex, opt, new RemarkExCallback() {
			@Override
			public void success() {
				if(callback != null){
					callback.success();
				}
			}
			@Override
			public void fail() {
				if(callback != null){
					callback.fail();
				}
			}
			@Override
			public void error() {
				if(callback != null){
					callback.error();
				}
			}
		});
	}
	
	public String getCardHoldersJsons(String uuid) {
		// Uses DAOs from DaoFactory rather than multithreadingDao. It reads the card saved just
		// before by uuid, then all of its items.
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory
				.createDao(CardHolderItemDao.class);
		CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
		// 根据编号拿到对应的mycardinfo信息
		List<CardHolderItem> mycarditems = cardHolderItemDao
				.getAllCardHolderItem(card.getId());
		// 每一个carditem去获取到key，value，然后是fatner的json，最后拼到一起。
		List<JSONObject> carditem = new ArrayList<JSONObject>();
		for (CardHolderItem mycarditem : mycarditems) {
			// 内容 综合到一起
			int type = mycarditem.getType();
			String field = mycarditem.getTypedescription();
			String field_value = mycarditem.getValue();
			// Each item becomes one JSON object of type, description and value. The list is then
			// wrapped together with the card into one exchange JSON.
			JSONObject json = JsonUtils.createCardItemGson(type, field,
					field_value);
			carditem.add(json);
		}
		String json = JsonUtils.createExchangeCardHolderGson(card,
				carditem);
		// The JSON bytes use the platform default charset before Base64 encoding, and the result
		// is the data part of the sync log.
		String base64Json = SecurityCoder.base64Encoder(json.getBytes());
		return base64Json;
	}
	@SuppressLint("SimpleDateFormat")
	private String createLastupdate() {
		// Formats the current local time to minute precision, for example "yyyy-MM-dd HH:mm".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String createTime = sdf.format(new Date());
		return createTime;
	}
	private void saveContactInfo(ContactCardInfo cci, List<String> phones, List<String> dianhuas,
			List<String> companys, List<String> posts, 
			List<String> addresses, List<String> emails, 
			List<String> faxs, List<String> websites, 
			List<String> bumens){
		// Only the name comes from cci; the lists are passed as they were filled, and empty lists
		// are passed too.
		SaveContactInfoUtil.saveContact3(
				context, cci.getName(), phones, dianhuas, 
				companys, posts, addresses, emails, 
				faxs, websites, bumens);
	}
	
	
	private OnCountDownLisenter onCountDownLisenter;
	
	public void StartOrResetCountDown(){
		// Cancels any running timer before making a new one, so only one countdown ticks at a
		// time; each run lasts 21000 ms with 1000 ms ticks.
		if (cdu != null) {
			cdu.cancel();
		}
		cdu = null;
		cdu = new CountDownUtil(21000, 1000);
		cdu.start();
	}
	
	public void cancelCountDown(){
		if (cdu != null) {
			cdu.cancel();
		}
		cdu = null;
	}
	
	/**
	 * 倒计时，通过监听回调通知进度
	 */
	public class CountDownUtil extends CountDownTimer {
		public CountDownUtil(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			LogUtil.i("finish()");
			if(onCountDownLisenter != null){
				onCountDownLisenter.onFinish();
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// onTickZero fires only when a tick reports exactly 0 ms left. Other ticks go to
			// onTickNotZero, and the end of the run goes to onFinish.
			if(millisUntilFinished != 0){
				LogUtil.i("s = " + millisUntilFinished / 1000);
				if(onCountDownLisenter != null){
					onCountDownLisenter.onTickNotZero(millisUntilFinished);
				}
			}else{
				LogUtil.i("s = 0");
				if(onCountDownLisenter != null){
					onCountDownLisenter.onTickZero();
				}
			}
		}
	}
	
	/**
	 * 同意交换：发送自己的名片并保存对方的名片，然后更新条目
	 * @param jid
	 * @param userInfoStatus
	 * @param success
	 * @param receive
	 * @param remind
	 * @param sweetDialog
	 */
	public void receiveCardHolder(final String jid,
			final UserInfoStatus userInfoStatus, final Button success,
			final Button receive, final TextView remind,
			final SweetAlertDialog sweetDialog) {
		/** -1：没有内容  0：新添加  1：已更新  2：数据已存在 */
		final int status = sendCardHolder(jid);
		// Blocks the calling thread for receiveTime ms, so this method belongs on a worker thread.
		// All view changes are posted to the UI thread.
		SystemClock.sleep(receiveTime);
		CommonUtil.runOnUiThead(new Runnable() {
			@Override
			public void run() {
				// A result of -1 shows no toast.
				if(status == 0){
					ToastUtils.showToast(context, "添加名片成功", Toast.LENGTH_SHORT);
				}else if(status == 1){
					ToastUtils.showToast(context, "该名片已最新", Toast.LENGTH_SHORT);
				}else if(status == 2){
					ToastUtils.showToast(context, "该名片已存在", Toast.LENGTH_SHORT);
				}
				// Any saved or matched card turns the row into status 3 with a view button. It
				// also binds the same type 2 listener that getView sets for status 3 rows.
				if(status != - 1){
					receive.setVisibility(View.GONE);
					userInfoStatus.setStatus(3);
					success.setText("查看");
					remind.setText("交换成功");
					success.setVisibility(View.VISIBLE);
					if(sweetDialog != null){
						sweetDialog.cancel();
					}
					
					success.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int status = userInfoStatus.getStatus();
							String user_uuid = userInfoStatus.getUuid();
							if (status == 3) {
								SingleThread singleThreadBean = new SingleThread(user_uuid);
								multithreadingSingleThreadDao.
								runTypeRunable(2, singleThreadBean);
							}
						}
					});
				}else{
					// With no body to save, the model is still set to 3, but every row with this
					// jid is then removed from the list.
					receive.setVisibility(View.GONE);
					userInfoStatus.setStatus(3);
					remind.setText("名片保存失败");
					removedItem(jid);
					if(sweetDialog != null){
						sweetDialog.cancel();
					}
				}
			}
		});
	}
	/**
	 * 查看名片
	 */
	public void nextPage(String user_uuid) {
		// Resolves the peer's uuid to the local card id and opens the detail screen with jumpType
		// 5. Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		int cardid = multithreadingDao.getIdByUuid(user_uuid);
		Intent intent = new Intent(context, CardHolderInfoNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("id", cardid);
		bundle.putInt("jumpType", 5);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 倒计时回调
	 */
	public interface OnCountDownLisenter{
		public void onFinish();
		public void onTickZero();
		public void onTickNotZero(long millisUntilFinished);
	}
}
