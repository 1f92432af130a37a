/*
 * Shows the user's own contact cards in a swipeable pager and ties gestures on a vertical slip
 * layout to card exchange: an upward slip opens the send screen and a downward slip opens the
 * receive screen. Both paths go through getCardPageInfo, which turns the pager's current card into
 * the UserInfo handed to the next activity. The scan icon uploads the current card as base64 JSON
 * and shows the returned share link as a QR code. The background comes from preferences at view
 * creation and from EventBus messages later. The EventBus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.telvano.contactcard.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.SetWxCardShareV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.holder.MyCardsHolder;
import com.telvano.contactcard.manager.BeepManager;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.exchange.EvenMoreExchangeCardModeActivity;
import com.telvano.contactcard.ui.exchange.ReceiveActivity;
import com.telvano.contactcard.ui.exchange.SendActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.DialogUtils;
import com.telvano.contactcard.utils.dialog.LongCardHolderOperationDialog;
import com.telvano.contactcard.utils.generator.NumberGenerator;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.CircleIndicator;
import com.telvano.contactcard.view.VerticalSlipLayout;
import com.telvano.contactcard.view.ViewPagerItemView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 我的名片
 */

public class MyFragment extends Fragment implements View.OnClickListener,
		VerticalSlipLayout.VerticalSlipLayoutListener, MyCardsHolder.MyCardChangeListener {

	/**
	 * Owns the card pager and its data list; it is created in onCreateView, so the public add,
	 * update and delete methods guard against it still being null.
	 */
	private MyCardsHolder myCardsHolder;
	private FragmentActivity mActivity;
	private VerticalSlipLayout layout;
	private ImageView iv_trumpet;
	private BeepManager beepManagerSend;
	private BeepManager beepManagerReceiveDown;
	private ImageView iv_bg;
	/**
	 * Last long-press dialog shown; kept so a downward slip can dismiss it and so activity results
	 * can be relayed to it.
	 */
	private LongCardHolderOperationDialog dialogFragment;
	/**
	 * Current Wi-Fi prompt, held so its button listeners can dismiss the shown instance.
	 */
	private AlertDialog alertDialog;
	private MainActivity mainAcivity;
	private AssetManager assets;
	private CardImageHelper cardImageHelper;
	private ImageView iv_my_scan;
	/**
	 * QR code size in pixels, fixed once in onCreate at half the screen height.
	 */
	private int qrdimen;

	public static MyFragment newInstance() {
		MyFragment newFragment = new MyFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes this fragment to MessageEvent delivery through onEvent until onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		mActivity = getActivity();
		// The cast throws if the fragment is hosted by any activity other than MainActivity.
		mainAcivity = (MainActivity) mActivity;
		assets = mActivity.getAssets();
		// For example, a 1920 px tall display gives a 960 px QR code.
		qrdimen = getScreenHeight();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (VerticalSlipLayout) inflater.inflate(
				R.layout.fragment_my, container, false);
		// Slipping starts enabled; onMyCardsChanged switches it off whenever the holder reports no
		// current card.
		layout.setSlipable(true);
		layout.setVerticalSlipLayoutListener(this);
		ImageView tv_add_even_more = (ImageView) layout
				.findViewById(R.id.tv_add_even_more);

		iv_trumpet = (ImageView) layout.findViewById(R.id.iv_trumpet);
		// The red icon stays until the first tap, which stores this flag as true in onClick.
		boolean isClickTrumpet = ConfigPreUtil.getBoolean(mActivity,
				"key_is_click_trumpet_2", false);
		if (isClickTrumpet) {
			iv_trumpet.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_trumpet));
		} else {
			iv_trumpet.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_trumpet_red));
		}
		iv_my_scan = (ImageView) layout.findViewById(R.id.iv_my_scan);
		FrameLayout fl_mycardsvp = (FrameLayout) layout
				.findViewById(R.id.fl_mycardsvp);
		CircleIndicator indicator = (CircleIndicator) layout
				.findViewById(R.id.ci);
		// The holder reports page changes back to onMyCardsChanged and gets whatever helper
		// initImageHelper stored before this point.
		myCardsHolder = new MyCardsHolder(mActivity, this, true, indicator);
		myCardsHolder.initImageHelper(cardImageHelper);
		fl_mycardsvp.addView(myCardsHolder.getConvertView());

		iv_my_scan.setOnClickListener(this);
		iv_trumpet.setOnClickListener(this);
		tv_add_even_more.setOnClickListener(this);
		iv_bg = (ImageView) layout.findViewById(R.id.iv_bg);
		setBgInit(layout);
		return layout;
	}

	/**
	 * 给一个ImageView设置动画
	 * 
	 * @param iv
	 */
	private void setScaleAnimation(final ImageView iv) {
		// The pivot is half the size rounded up, so a 101 px wide view pivots at 50 + 1 = 51.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
				iv.getWidth() / 2 + iv.getWidth() % 2, iv.getHeight() / 2
						+ iv.getHeight() % 2);
		sa.setDuration(1000);// 时间
		// Combined with REVERSE, the view grows to 105% over one second and shrinks back,
		// repeating for as long as the view lives.
		sa.setRepeatCount(Integer.MAX_VALUE);// 重复次数
		sa.setRepeatMode(ScaleAnimation.REVERSE);
		iv.startAnimation(sa);

	}

	/**
	 * 初始化背景
	 */
	private void setBgInit(VerticalSlipLayout layout) {
		SharedPreferences sp = mActivity.getSharedPreferences("configBg",
				Context.MODE_PRIVATE);
		// The value "0" for the image and "#" for the URI mean unset; a set asset image takes
		// precedence over a URI.
		String backgrounpImg = sp.getString("backgrounpImg", "0");
		String backgrounpUri = sp.getString("backgrounpUri", "#");
		// 默认白色背景
		if (!backgrounpImg.equals("0")) {
			LogUtil.i("$backgrounpImg != 0");

			try {
				if (backgrounpImg.endsWith(".gif")) {

					if (backgrounpImg.equals("timg2.gif")) {

					}
					if (backgrounpImg.equals("timg3.gif")) {

					}
				} else {
					// Asset names other than .gif are decoded from the bgs asset folder; the
					// stream is closed even if decoding fails, and any exception falls back to the
					// white drawable.
					InputStream is = assets.open("bgs/" + backgrounpImg);
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						Bitmap bitmap = BitmapFactory.decodeStream(is, null,
								options);
						iv_bg.setImageBitmap(bitmap);
					} finally {
						is.close();
					}
				}

			} catch (Exception e) {

				iv_bg.setBackgroundResource(R.drawable.white);
			}

		} else {
			// 内部/外部存储卡
			if (!backgrounpUri.equals("#")) {
				LogUtil.i("$backgrounpUri != #");
				try {
					// A picture chosen from device storage; failure to load it also falls back to
					// white.
					iv_bg.setImageURI(Uri.parse(backgrounpUri));
				} catch (Exception e) {
					iv_bg.setBackgroundResource(R.drawable.white);
				}
			}
		}

		// The listener sits on the root layout and returns true, which consumes every long press
		// even when the view id is not rl_vs.
		layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switch (v.getId()) {
				case R.id.rl_vs:
					FragmentManager fm = mActivity.getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Shown through the activity's framework FragmentManager rather than the
					// support one, with the background ImageView passed in.
					dialogFragment = LongCardHolderOperationDialog
							.newInstance(mActivity,
									0,
									2,
									iv_bg);
					dialogFragment.show(ft, "LongMyFragment");
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The sound players are created here and closed in onDestroy, so the slip callbacks
		// null-check them.
		beepManagerSend = new BeepManager(mActivity, R.raw.send);
		beepManagerReceiveDown = new BeepManager(mActivity, R.raw.receivedown);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (layout != null) {
			// Each resume shows the slip layout again, since an upward slip ends in
			// onUpSlipDisappeared.
			layout.appear(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// close can throw IOException; catching it lets onDestroy still cancel the holder's task.
		try {
			if (beepManagerSend != null) {
				beepManagerSend.close();
			}
			if (beepManagerReceiveDown != null) {
				beepManagerReceiveDown.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		myCardsHolder.cancleTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_trumpet:
			// The first tap permanently clears the red marker before the explanatory dialog opens.
			iv_trumpet.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_trumpet));
			ConfigPreUtil.setBoolean(mActivity,
					"key_is_click_trumpet_2", true);
			DialogUtils.showTrumpetDialog(mActivity, R.layout.trumpet_dialog);
			break;
		case R.id.tv_add_even_more:
			UserInfo loginUser = mainAcivity.getUserInfo();
			Intent intent = new Intent(getActivity(),
					EvenMoreExchangeCardModeActivity.class);
			intent.putExtra("loginUser", loginUser);
			// The receiving activity gets the pager index so it can start from the card currently
			// on screen.
			int currentItem = myCardsHolder.getCurrentItem();
			intent.putExtra("currentItem", currentItem);
			getActivity().startActivity(intent);
			break;
		case R.id.iv_my_scan:
			// The pager position indexes the holder's list directly; this icon is only visible
			// while the holder reports a current card.
			List<MyCard> cardList = myCardsHolder.getData();
			ViewPagerItemView vp = myCardsHolder.getViewpager();
			int page = vp.getCurrentItem();
			MyCard myCard = cardList.get(page);
			String json = getMyCardJson(myCard.getUuid());
			// The card and all its fields are serialised and base64-encoded before the network
			// check.
			String base64Json = SecurityCoder.base64Encoder(json.getBytes());
			// Without a connection, only a toast is shown and no request is sent.
			if (!CommonUtil.isNetConnected(mActivity)) {
				ToastUtils.show("当前没有网络");
				return;
			}
			String uid = CommonUtil.getUserUid(mActivity);
			// With an empty uid, the click does nothing at all.
			if (!TextUtils.isEmpty(uid)) {
				SetWxCardShareV2 setWxCardShareV2 = new SetWxCardShareV2(
						"YOUR_APP_KEY", uid,
						myCard.getUuid(), base64Json, CommonUtil.systemTime());
				HttpUtilsV2.getInstance().yzcApiReq(
						mActivity,
						"https://cardshare.example/mobile/card/setWxCardSharev2",
						setWxCardShareV2,
						new HttpUtilsV2.HttpCallBack() {

							@Override
							public void onSuccess(ResponseInfoV2 mPostBasic) {
								// An error code of 1 means success; the returned share path is
								// appended to the host and shown as a QR code, and any other code
								// shows the server's message.
								if (mPostBasic.getErrorcode() == 1) {
									String wxshareurl = mPostBasic
											.getWxshareurl();
									String url = "https://cardshare.example"
											+ wxshareurl;
									qrcodeDialog(url);
								} else {
									ToastUtils.show(mPostBasic
											.getErrormessage());
								}
							}

							@Override
							public void onFailure(int statusCode) {
								// The HTTP status code is ignored, and every failure gets the same
								// toast.
								ToastUtils.show("服务器错误或网络不给力");
							}
						});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownSlip() {
		// A downward slip plays the receive sound, closes any open long-press dialog, and then
		// opens the receive screen.
		if (beepManagerReceiveDown != null) {
			beepManagerReceiveDown.playBeepSoundAndVibrate();
		}
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
		receiveCard();
	}

	@Override
	public void onUpSlipDragging() {
	}

	@Override
	public void onUpSlipReleased() {
		// Releasing an upward slip only plays the sound; the send screen opens once the layout
		// reports it has disappeared.
		if (beepManagerSend != null) {
			beepManagerSend.playBeepSoundAndVibrate();
		}
	}

	@Override
	public void onUpSlipDisappeared() {

		sendCard();
	}

	@Override
	public void onUpSlipAppeared() {
	}

	@Override
	public void onMyCardsChanged(MyCard currentMyCard, int position) {
		// Without a card there is nothing to send, so slipping stops and the scan icon is hidden;
		// INVISIBLE keeps its space in the layout.
		layout.setSlipable(currentMyCard != null);
		if (currentMyCard == null) {
			iv_my_scan.setVisibility(View.INVISIBLE);
		} else {
			iv_my_scan.setVisibility(View.VISIBLE);
		}
	}

	private void sendCard() {
		// Runs off the UI thread because getCardPageInfo queries the card item database; only the
		// toast is posted back to the UI thread.
		ThreadManager
				.getInstance()
				.createShortPool()
				.execute(new Runnable() {
					@Override
					public void run() {
						// 获得当前名片的UserInfo，direct 1是接收，2是发送
						List<MyCard> cardList = myCardsHolder.getData();
						com.telvano.contactcard.bean.UserInfo userinfo = getCardPageInfo(
								myCardsHolder.getViewpager(), cardList,
						        2);
						// A null result means the current page holds no card, which can happen on
						// an empty pager or a single-page adapter.
						if (userinfo == null) {
							CommonUtil.runOnUiThead(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(getActivity(), "请添加名片", 0);
								}
							});
						} else {
							Intent intent = new Intent(getActivity(),
									SendActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("userinfo",
									userinfo);
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
						}
					}
				});

	}

	/**
	 * Runs on the UI thread; when no card is found, receiving still goes ahead under a throwaway
	 * identity.
	 */
	private void receiveCard() {
		// 获得当前名片的UserInfo，direct 1是接收，2是发送
		List<MyCard> cardList = myCardsHolder.getData();
		com.telvano.contactcard.bean.UserInfo userinfo = getCardPageInfo(myCardsHolder.getViewpager(),
				cardList, 1);
		if (userinfo == null) {
			com.telvano.contactcard.bean.UserInfo user = getUserInfoDef();
			enterReceivePage(user);
		} else {
			enterReceivePage(userinfo);
		}
	}

	private com.telvano.contactcard.bean.UserInfo getUserInfoDef() {
		com.telvano.contactcard.bean.UserInfo userinfo = new com.telvano.contactcard.bean.UserInfo();
		userinfo.setDirect(1);
		// The identity always has direction 1, an empty avatar, a "temp_" plus four generated
		// digits nickname and a fresh random UUID, so it matches no stored card.
		userinfo.setNickname("temp_" + NumberGenerator.LastFourNumberGenerator());
		userinfo.setHeadurl("");
		userinfo.setUser(XMPPHelper.getInstance().getUsername());
		userinfo.setUuid(UUID.randomUUID().toString());
		return userinfo;
	}

	private void enterReceivePage(com.telvano.contactcard.bean.UserInfo user) {
		Intent intent = new Intent(getActivity(), ReceiveActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userinfo", user);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	public com.telvano.contactcard.bean.UserInfo getCardPageInfo(ViewPager vp, List<MyCard> listCards, int direct) {
		if (vp == null) {
			return null;
		} else {
			UserInfo loginUser = mainAcivity.getUserInfo();
			int page = vp.getCurrentItem();
			// An adapter with exactly one page counts as no card, and pages past the list are
			// rejected; with three pages and two cards, page 2 gives null and page 1 gives card 1.
			if (vp.getAdapter().getCount() != 1 && page < listCards.size()) {
				MyCard myCard = listCards.get(page);
				MyCardItemDao myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
				String phone = myCardItemDao.getPhoneByCardId(myCard.getId());
				// The fallback nickname uses the phone's last four digits: "13800001234" gives
				// "temp_1234", "12" gives "temp_12", and no phone gives four generated digits.
				String lastFourNumber = null;
				if (!TextUtils.isEmpty(phone)) {
					int length = phone.length();
					if (length < 4) {
						lastFourNumber = "temp_" + phone.substring(0);
					} else if (length >= 4) {
						lastFourNumber = "temp_" + phone.substring(length - 4);
					}
				} else {
					lastFourNumber = "temp_" + NumberGenerator.LastFourNumberGenerator();
				}
				com.telvano.contactcard.bean.UserInfo userinfo = new com.telvano.contactcard.bean.UserInfo();
				// The phone-based nickname is applied only when nobody is logged in; otherwise the
				// login nickname and avatar are used.
				if (loginUser == null) {
					userinfo.setDirect(direct);
					userinfo.setNickname(lastFourNumber);
					userinfo.setHeadurl("");
					userinfo.setUser(XMPPHelper.getInstance().getUsername());
					// The card's own UUID is sent, unlike the random one from getUserInfoDef.
					userinfo.setUuid(myCard.getUuid());
				} else {
					String nickname = "";
					// The stored nickname is URL-encoded; if decoding throws the caught exception,
					// the nickname stays empty.
					try {
						nickname = URLDecoder.decode(loginUser.getNickname(),
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					userinfo.setDirect(direct);
					userinfo.setNickname(nickname);
					userinfo.setHeadurl(loginUser.getHeadimgurl());
					userinfo.setUser(XMPPHelper.getInstance().getUsername());
					userinfo.setUuid(myCard.getUuid());
				}
				return userinfo;
			} else {
				return null;
			}
		}
	}

	public void addMyCard(MyCard mycard) {
		// Calls made before the view exists are silently dropped.
		if (myCardsHolder != null) {
			myCardsHolder.addItem(mycard);
		}
	}

	public void updateMyCard(MyCard mycard, int position) {
		LogUtil.i("@@@updateMyCard");
		if (myCardsHolder != null) {
			// Refreshes the holder at the given position from its own data, so callers such as
			// onEvent pass null for the card.
			myCardsHolder.notifyDataSetChangedAllMyCardEx(position);
		}
	}

	public void deleteMyCard(int deleteId) {
		if (myCardsHolder != null) {
			myCardsHolder.deleteMyCard(deleteId);
		}
	}

	/**
	 * In this EventBus style, onEvent runs on the posting thread, which is why code 13 switches to
	 * the UI thread before building a dialog.
	 */
	public void onEvent(MessageEvent event) {
		if (event.code == 7) {// 修改背景
			String ct = event.getbgImg();
			try {
				// GIF names are not decoded here, and a null name throws inside the try, which
				// leaves the white fallback.
				if (!ct.endsWith(".gif")) {
					InputStream is = assets.open("bgs/" + ct);
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						Bitmap bitmap = BitmapFactory.decodeStream(is, null,
								options);
						iv_bg.setImageBitmap(bitmap);
					} finally {
						is.close();
					}
				}

			} catch (Exception e) {

				iv_bg.setBackgroundResource(R.drawable.white);
			}
		} else if (event.code == 8) {
			// 刷新名片列表
			myCardsHolder.notifyDataSetChangedAllMyCard();
			// After the list is refreshed, the sendandreceive broadcast goes out unless this
			// stored flag is already true; codes 16 and 17 repeat the same check.
			boolean back = ConfigPreUtil.getBooleanForFile(mainAcivity,
					"filename_direct", "key_send_and_receive",
					false);
			if (!back) {
				mainAcivity.sendBroadcast(new Intent(
						"intent.direct.sendandreceive"));
			}

		} else if (event.code == 16) {
			// 刷新名片列表
			myCardsHolder.notifyDataSetChangedAllMyCard2();
			// Same broadcast rule as code 8, after the holder's second refresh method.
			boolean back = ConfigPreUtil.getBooleanForFile(mainAcivity,
					"filename_direct", "key_send_and_receive",
					false);
			if (!back) {
				mainAcivity.sendBroadcast(new Intent(
						"intent.direct.sendandreceive"));
			}
		} else if (event.code == 17) {
			// 修改名片成功，更新名片
			int position = event.getPosition();
			LogUtil.i("@@@修改成功");

			updateMyCard(null, position);
			boolean back = ConfigPreUtil.getBooleanForFile(mainAcivity,
					"filename_direct", "key_send_and_receive",
					false);
			if (!back) {
				mainAcivity.sendBroadcast(new Intent(
						"intent.direct.sendandreceive"));
			}

		} else if (event.code == 13) {
			CommonUtil.runOnUiThead(new Runnable() {
				@Override
				public void run() {
					wifiSettingDialog();
				}
			});
		}
	}

	private void wifiSettingDialog() {
		// Reset before the new dialog is stored, so the buttons always dismiss the one they belong
		// to.
		alertDialog = null;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.create();
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_logout, null);
		TextView id_name = (TextView) view.findViewById(R.id.id_name);
		id_name.setText("确定要跳到wifi设置页面,提高定位的精确度?");
		RelativeLayout bt_positive = (RelativeLayout) view
				.findViewById(R.id.bt_positive);
		RelativeLayout bt_cancel = (RelativeLayout) view
				.findViewById(R.id.bt_cancel);
		dialogBuilder.setView(view);
		alertDialog = dialogBuilder.show();
		bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到系统wifi设置页面
				startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results arriving at this fragment are relayed to the most recent long-press dialog, if
		// one was ever created.
		if (dialogFragment != null) {
			dialogFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void qrcodeDialog(String url) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.create();
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_wx_qrcode2, null);
		ImageView iv_qrcode = (ImageView) v.findViewById(R.id.iv_qrcode);
		TextView btn_savescan = (TextView) v.findViewById(R.id.btn_savescan);
		// The URL is encoded into a square bitmap qrdimen pixels wide, and the save button is
		// handed to the utility as well.
		QrcodeUtils.getInstance().encodeAnddisplay(url, iv_qrcode, qrdimen,
				btn_savescan);
		dialogBuilder.setView(v);
		dialogBuilder.show();

	}

	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer truncation applies, so a height of 1281 px gives 640.5 and then 640.
		return (int) (dm.heightPixels / 2.0f);
	}

	private String getMyCardJson(String uuid) {
		LinkedList<MyItemCardGson> carditem;
		MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
		MyCardItemDao mCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
		// The card is looked up by UUID and its items by the card's numeric id; each item becomes
		// a (type, description, value) entry.
		MyCard card = myCardsDao.getCardByUuid(uuid);
		int cardId = card.getId();
		List<MyCardItem> myCardItems = mCardItemDao.getAllMyCardItem(cardId);
		carditem = new LinkedList<MyItemCardGson>();
		for (MyCardItem myCardItem : myCardItems) {
			int type = myCardItem.getType();
			String field = myCardItem.getTypedescription();
			String field_value = myCardItem.getValue();
			MyItemCardGson item = new MyItemCardGson(type, field, field_value);
			carditem.add(item);
		}
		// HTML escaping is turned off so characters such as < and & stay literal in the uploaded
		// JSON.
		String json = JsonUtils.createMyCardGsonByDisableHtmlEscaping(card,
				carditem);
		return json;
	}

	public void initImageHelper(CardImageHelper cardImageHelper) {
		// Only stored here; it must be called before onCreateView for the holder to receive the
		// helper.
		this.cardImageHelper = cardImageHelper;

	}
}
