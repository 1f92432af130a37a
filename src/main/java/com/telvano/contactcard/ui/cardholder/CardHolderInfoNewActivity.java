package com.telvano.contactcard.ui.cardholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.bean.SingleThread;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.dao.MultithreadingSingleThreadDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.task.RemoteExchangeUpdateTask;
import com.telvano.contactcard.ui.card.CardInfoEditNewActivity;
import com.telvano.contactcard.ui.cardholder.adapter.CardHolderEditAdapter;
import com.telvano.contactcard.ui.cardholder.dialog.MakeChoiceFragmentDialog;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片详情. Opened with the extra "jumpType":
 * <ul>
 * <li>1 (card holder list), 2 and 3 (group members), 5 (exchange, spot, remote cards): a held card
 * with the local "id"; this is the held-card screen of CardHolderInfoActivity (call, mail, web,
 * copy, navigate, remarks, groups, editing, refresh from the server).</li>
 * <li>6: my own card with the local "id" and its "key_position"; "编辑" opens CardInfoEditNewActivity.
 * The caller (request 112) gets 211 with the edited card or 212 with "mycardid" when it was
 * deleted.</li>
 * <li>9: a card shared through WeChat or a card code, given as card JSON in "key_jsoncard" with
 * its "key_uuid"; "保存" puts it into the card holder. With "key_is_stop_app" the app's start
 * screen is brought up when the card is left.</li>
 * </ul>
 * For 6 and 9 the card is read as card JSON on the single worker thread of
 * MultithreadingSingleThreadDao and shown on the UI thread.
 */
public class CardHolderInfoNewActivity extends CardHolderInfoActivity
		implements MultithreadingSingleThreadDao.CardHolderInfoNewActivityInterfase,
		MakeChoiceFragmentDialog.GaoDeInterfase {

	/**
	 * The most recently opened detail screen; the edit screen's delete closes it through this.
	 */
	public static CardHolderInfoNewActivity instance = null;

	private static final String YZX_URL = "https://cards.example/mobile/yzx.jsp?uuid=";

	private int jumpType;
	private View view;
	private ListView lv_content;
	private ImageView iv_head, iv_bg;
	private TextView tv_name, tv_post, tv_company;
	private CardHolderEditAdapter adapter;
	private CardItemDefineDao cardItemDefineDao;
	/** The card on screen for jumpType 6 and 9. */
	private CardHolder shownCard;

	// jumpType 6
	private MyCard myCard;
	/** The edit screen's 211 result, handed on when this screen is left. */
	private Intent infoData;

	// jumpType 9
	private String jsonCard;
	private String cardUuid;
	/** True once the shared card is in the card holder. */
	private boolean isSaved = false;

	@Override
	public String setTitle() {
		// "receive_enter" shows "详情" without the edit button; onInited puts "保存" there.
		return getJumpType() == 9 ? "receive_enter" : "";
	}

	private int getJumpType() {
		return getIntent().getIntExtra("jumpType", 0);
	}

	@Override
	public View onCreateFrameLayoutView() {
		jumpType = getJumpType();
		if (jumpType != 6 && jumpType != 9) {
			return super.onCreateFrameLayoutView();
		}
		cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
		view = View.inflate(this, R.layout.activity_card_info, null);
		lv_content = (ListView) view.findViewById(R.id.lv_content);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_post = (TextView) view.findViewById(R.id.tv_post);
		tv_company = (TextView) view.findViewById(R.id.tv_company);
		adapter = new CardHolderEditAdapter(this, new ArrayList<Map<String, Object>>());
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
				onFieldClick((String) map.get("field"), (String) map.get("field_value"));
			}
		});
		return view;
	}

	@Override
	public void onInited() {
		super.onInited();
		instance = this;
		if (jumpType == 6) {
			initMyCard();
		} else if (jumpType == 9) {
			initSharedCard();
		} else {
			navigateByAddress((ListView) findViewById(R.id.lv_content));
		}
	}

	/**
	 * A held card's address row offers 导航 (MakeChoiceFragmentDialog type 5); the other rows keep
	 * the actions CardHolderInfoActivity gives them.
	 */
	private void navigateByAddress(ListView list) {
		final AdapterView.OnItemClickListener rows = list.getOnItemClickListener();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				if (isAddress((String) map.get("field"))) {
					showFragmentDialog((String) map.get("field_value"), 5);
				} else {
					rows.onItemClick(parent, v, position, id);
				}
			}
		});
	}

	private static boolean isAddress(String field) {
		return field != null && field.endsWith("地址");
	}

	/**
	 * The choice dialog asks for the runtime permission of a call through the activity it is given.
	 */
	@Override
	protected void showFragmentDialog(String field_value, int itemType) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MakeChoiceFragmentDialog dialog = MakeChoiceFragmentDialog.newInstance(this, field_value, itemType);
		dialog.setFragmentActivity(this);
		dialog.show(ft, "dialog");
	}

	/**
	 * 导航: hands the first place the geocoder found to AMap's navigation when AMap is installed,
	 * else to any map app.
	 */
	@Override
	public void intentGaoDe(List<GeocodeAddress> listAddr, String field_value) {
		if (listAddr == null || listAddr.isEmpty()) {
			ToastUtils.show("未找到该地址");
			return;
		}
		LatLonPoint point = listAddr.get(0).getLatLonPoint();
		String lat = String.valueOf(point.getLatitude());
		String lon = String.valueOf(point.getLongitude());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
				+ Uri.encode(getString(R.string.app_name)) + "&poiname=" + Uri.encode(field_value)
				+ "&lat=" + lat + "&lon=" + lon + "&dev=0&style=2"));
		intent.setPackage("com.autonavi.minimap");
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + Uri.encode(field_value)));
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show("没有可用的地图应用");
		}
	}

	// ======================== jumpType 6: my card ========================

	private void initMyCard() {
		int id = getIntent().getIntExtra("id", 0);
		MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
		myCard = myCardsDao.getCardById(id);
		if (myCard == null) {
			ToastUtils.show("名片不存在或已删除");
			finish();
			return;
		}
		MultithreadingSingleThreadDao.getInstance(this).runTypeRunable(
				MultithreadingSingleThreadDao.GET_MYCARD_JSON, new SingleThread(myCard.getUuid()));
	}

	/**
	 * Worker thread: builds the card JSON of my card and shows it.
	 */
	@Override
	public void getMyCardJson2ByUuid(String uuid) {
		MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
		MyCardItemDao myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
		MyCard card = myCardsDao.getCardByUuid(uuid);
		if (card == null) {
			return;
		}
		List<MyItemCardGson> carditem = new ArrayList<MyItemCardGson>();
		for (MyCardItem item : myCardItemDao.getAllMyCardItem(card.getId())) {
			carditem.add(new MyItemCardGson(item.getType(), item.getTypedescription(), item.getValue()));
		}
		final String json = JsonUtils.createMyCardGsonByDisableHtmlEscaping(card, carditem);
		CommonUtil.runOnUiThead(new Runnable() {
			@Override
			public void run() {
				showCardJson(json);
			}
		});
	}

	// ======================== jumpType 9: shared card ========================

	private void initSharedCard() {
		jsonCard = getIntent().getStringExtra("key_jsoncard");
		cardUuid = getIntent().getStringExtra("key_uuid");
		if (TextUtils.isEmpty(jsonCard) || !showCardJson(jsonCard)) {
			ToastUtils.show("名片不存在或已删除");
			finish();
			return;
		}
		if (TextUtils.isEmpty(cardUuid)) {
			cardUuid = shownCard.getUuid();
		}
		setTvMultiplexText("保存");
		// A card already in the card holder is shown as it is stored here.
		if (!TextUtils.isEmpty(cardUuid)) {
			MultithreadingSingleThreadDao.getInstance(this).runTypeRunable(
					MultithreadingSingleThreadDao.GET_CARDHOLDER_JSON, new SingleThread(cardUuid));
		}
	}

	/**
	 * Worker thread: looks the shared card up in the card holder.
	 */
	@Override
	public void getCardholderJson2ByUuid(String uuid) {
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		int cardid = cardHolderDao.getIdByUuid(uuid);
		if (cardid != 0) {
			initCardHolderAndUrl(cardid);
		}
	}

	/**
	 * Worker thread: reads the held card, with its business-show link, and shows it as saved.
	 */
	@Override
	public void initCardHolderAndUrl(int cardid) {
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
		CardHolder card = cardHolderDao.getCardById(cardid);
		if (card == null) {
			return;
		}
		List<MyItemCardGson> carditem = new ArrayList<MyItemCardGson>();
		for (CardHolderItem item : cardHolderItemDao.getAllCardHolderItem(cardid)) {
			carditem.add(new MyItemCardGson(item.getType(), item.getTypedescription(), item.getValue()));
		}
		final String json = JsonUtils.createCardHolderGsonByDisableHtmlEscaping(card, carditem);
		CommonUtil.runOnUiThead(new Runnable() {
			@Override
			public void run() {
				isSaved = true;
				setTvMultiplexText("");
				showCardJson(json);
			}
		});
	}

	private void saveSharedCard() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "保存", "是否保存名片？");
		dialog.setBtnOk("是");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override
			public void run() {
				ThreadManager.getInstance().createShortPool().execute(new Runnable() {
					@Override
					public void run() {
						CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
						// Saved in the meantime: only the screen changes.
						if (cardHolderDao.getIdByUuid(cardUuid) == 0) {
							// Stores the card, reports it to the sync log and saves it to the
							// phone's contacts when that is switched on.
							new RemoteExchangeUpdateTask(CardHolderInfoNewActivity.this, jsonCard).run();
							CommonUtil.runOnUiThead(new Runnable() {
								@Override
								public void run() {
									ToastUtils.show("保存成功");
									EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_CARDHOLDE_UPDATE));
								}
							});
						}
						getCardholderJson2ByUuid(cardUuid);
					}
				});
			}
		});
		dialog.show(ft, "save");
	}

	// ======================== showing a card (6 and 9) ========================

	/**
	 * Shows a card given as card JSON. Returns false when the JSON is not a card.
	 */
	private boolean showCardJson(String json) {
		if (isFinishing()) {
			return false;
		}
		CardHolder card = JsonUtils.parseExchangeJsonToCardHolder(json);
		if (card == null) {
			return false;
		}
		shownCard = card;
		List<CardHolderItem> items = card.getCarditems();
		if (items == null) {
			items = new ArrayList<CardHolderItem>();
		}
		initBackground(card.getBackgroundurl());
		initHead(card.getHeadimgurl());
		tv_name.setText(getFirstValue(items, cardItemDefineDao.findItemtypeByItemname_cn("姓名")));
		tv_post.setText(getFirstValue(items, cardItemDefineDao.findItemtypeByItemname_cn("职位")));
		tv_company.setText(getFirstValue(items, cardItemDefineDao.findItemtypeByItemname_cn("单位")));

		List<Map<String, Object>> list = adapter.getItemList();
		list.clear();
		// As on the older screens, type 1 (the name) is only shown in the header.
		for (CardHolderItem item : items) {
			if (item != null && item.getType() != 1) {
				list.add(createRow(item.getTypedescription(), item.getValue(), jumpType == 6 ? 1 : 0));
			}
		}
		if (jumpType == 9 && isSaved) {
			// Remarks of a held card, kept with the card's uuid.
			list.add(createRow("备注", "", 1));
		}
		if (!TextUtils.isEmpty(card.getYzxurl())) {
			list.add(createRow("商务展示", YZX_URL + card.getUuid(), 1));
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	private Map<String, Object> createRow(String field, String fieldValue, int visibility) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("field", field == null ? "" : field);
		map.put("field_value", fieldValue == null ? "" : fieldValue);
		map.put("visibility", visibility);
		return map;
	}

	private String getFirstValue(List<CardHolderItem> items, int type) {
		for (CardHolderItem item : items) {
			if (item != null && item.getType() == type) {
				return item.getValue();
			}
		}
		return "";
	}

	/**
	 * Names starting with "m" are the built-in backgrounds in assets; anything else is a URL.
	 */
	private void initBackground(String bgimage) {
		if (TextUtils.isEmpty(bgimage)) {
			return;
		}
		if (bgimage.startsWith("m")) {
			if (bgimage.endsWith(".png") || bgimage.endsWith(".jpg")) {
				ImageUtils.displayImage("assets://bgs/" + bgimage, iv_bg, ImageUtils.optionsInfo());
			} else {
				ImageUtils.displayImage("assets://bgs/" + bgimage + ".jpg", iv_bg, ImageUtils.optionsInfo());
			}
		} else {
			ImageUtils.displayImage(bgimage, iv_bg, ImageUtils.optionsInfo());
		}
	}

	private void initHead(String headimgurl) {
		if (!TextUtils.isEmpty(headimgurl)) {
			iv_head.setVisibility(View.VISIBLE);
			ImageUtils.displayImage(headimgurl, iv_head, ImageUtils.displayImageOptionsGradient());
		} else {
			iv_head.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Row actions. My own card only opens its business show, as CardInfoActivity did; a shared
	 * card offers the same actions as a held one.
	 */
	private void onFieldClick(String field, String fieldValue) {
		if (TextUtils.equals(field, "商务展示")) {
			Intent intent = new Intent(this, WebViewLoginActivity.class);
			intent.putExtra("loginUrl", fieldValue);
			startActivity(intent);
		} else if (jumpType == 6) {
			LogUtil.i("CardHolderInfoNewActivity:my card row " + field);
		} else if (TextUtils.equals(field, "备注")) {
			Intent intent = new Intent(this, CardHolderRemarkExActivity.class);
			intent.putExtra("key_uuid", shownCard.getUuid());
			startActivity(intent);
		} else if (field.equals("手机") || field.equals("电话") || field.equals("传真")) {
			showFragmentDialog(fieldValue, 0);
		} else if (field.equals("工作邮箱") || field.equals("私人邮箱") || field.equals("邮箱")) {
			showFragmentDialog(fieldValue, 1);
		} else if (field.equals("网址")) {
			showFragmentDialog(fieldValue, 2);
		} else if (isAddress(field)) {
			showFragmentDialog(fieldValue, 5);
		} else if (field.equals("微信") || field.equals("QQ") || field.equals("新浪微博")) {
			showFragmentDialog(fieldValue, 3);
		} else {
			showFragmentDialog(fieldValue, 4);
		}
	}

	// ======================== header buttons, results, leaving ========================

	@Override
	public void onComplete() {
		if (jumpType == 6) {
			if (myCard == null) {
				return;
			}
			Intent intent = new Intent(this, CardInfoEditNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("myCard", myCard);
			bundle.putInt("key_position", getIntent().getIntExtra("key_position", 0));
			intent.putExtras(bundle);
			startActivityForResult(intent, 111);
		} else if (jumpType == 9) {
			if (!isSaved && !TextUtils.isEmpty(cardUuid)) {
				saveSharedCard();
			}
		} else {
			super.onComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (jumpType == 6) {
			if (requestCode == 111) {
				if (resultCode == 211 && data != null) {
					// The edited card is shown again and handed on to MainActivity.
					MyCard edited = (MyCard) data.getSerializableExtra("myCard");
					if (edited != null) {
						myCard = edited;
						MultithreadingSingleThreadDao.getInstance(this).runTypeRunable(
								MultithreadingSingleThreadDao.GET_MYCARD_JSON, new SingleThread(myCard.getUuid()));
					}
					infoData = data;
					setResult(211, data);
				} else if (resultCode == 212) {
					// Deleted: MainActivity removes the card given in "mycardid".
					setResult(212, data);
					finish();
				}
			}
		} else if (jumpType != 9) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		beforeLeave();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onGoBack() {
		beforeLeave();
		super.onGoBack();
	}

	private void beforeLeave() {
		if (jumpType == 6) {
			setResult(211, infoData);
		} else if (jumpType == 9 && getIntent().getBooleanExtra("key_is_stop_app", false)) {
			// Opened from WeChat: the app comes up behind the card instead of WeChat.
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launch);
			}
		}
	}
}
