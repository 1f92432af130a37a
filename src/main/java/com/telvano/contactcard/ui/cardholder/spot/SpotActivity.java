/*
 * Shows on-site cards in a WebView page and keeps the page and the native card list in step.
 * onCreate builds the WebView, exposes an AndroidSetData object to scripts as setData, and loads
 * loginUrl after a short delay. When a page finishes, a worker thread builds a JSON array of the
 * cards returned by getCardholderByAfterOneHour, and the UI thread passes it to the page's
 * setInfo. uuidlist records which cards are on the page: getJsonArray refills it, clickDelCard
 * removes from it, and the result of SpotAddCardHolderActivity adds to it before the page is
 * rebuilt.
 */
package com.telvano.contactcard.ui.cardholder.spot;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.view.ToggleButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class SpotActivity extends FragmentActivity implements android.view.View.OnClickListener, AndroidSetData.SpotItemListener {

	private WebView webView;
	private ProgressBar pb1;
	private TextView tv_go_back, tv_edit, tv_title;
	private ImageView iv_fx, iv_sx;
	private WebSettings webSettings;
	private ToggleButton tb_setting_autosave;
	/**
	 * Mirrors the toggle and tells onDestroy whether the wake lock is still held and must be
	 * released.
	 */
	private boolean isNormallyOn = false;// 记录是否一直亮屏，默认关闭
	/**
	 * Becomes true only after getJsonArray or getJsonArrayByListuuid has run, even when no cards
	 * were found. Until then the add button shows a waiting toast instead of opening the picker.
	 */
	private boolean initData = false;// 名片数据是否已初始化
	private PowerManager.WakeLock wakeLock;// 电源锁，开启常亮时保持屏幕与CPU唤醒

	/**
	 * Set in initData. It is the first page loaded and the origin that decides which navigations
	 * stay inside the WebView.
	 */
	private String loginUrl;

	private AndroidSetData setData;

	private FrameLayout fl_direct;
	private Button btn_i_see;
	private LinearLayout ll_webview;

	/**
	 * UUIDs of the cards currently shown on the page, in page order. It is passed to the add
	 * screen and used to rebuild the page after cards are added.
	 */
	private ArrayList<String> uuidlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_spot);

		// The lock is only created here. The keep-screen-on toggle acquires and releases it, and
		// onDestroy releases it if the toggle is still on.
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		// Registered here and unregistered in onDestroy. The broadcast it listens for shows the
		// guide overlay.
		directReceiver = new DirectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.direct.spot");
		registerReceiver(directReceiver, filter);

		// setView must come before the settings block because it creates webView. initData
		// supplies uuidlist and loginUrl, which the callbacks and the delayed load read.
		initData();
		setView();

		webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Picks the default zoom from the screen density. 120 gives CLOSE; 160 and any unlisted
		// density give MEDIUM; 213, 240 and 320 give FAR. For example, a 480 dpi screen falls to
		// the else branch and gets MEDIUM.
		if (mDensity == 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == 320) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 213) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);

		// The bridge object is named setData to scripts. The JavaScript stubs injected after each
		// page load call setData.clickDetailInfoByAndroid and setData.clickDelCardByAndroid on it.
		AndroidSetData setData = new AndroidSetData();
		this.setData = setData;
		setData.setContext(this);
		webView.addJavascriptInterface(setData, "setData");

		// When online, the normal cache rules apply. Offline, the WebView serves cached content
		// even if stale, and goes to the network only when nothing is cached.
		if (CommonUtil.isNetConnected(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		String cacheDirPath = DirectoryContances.SD_CARD_WEBVIEW_IMAGE_PATH;
		webSettings.setAppCachePath(cacheDirPath);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is shown on every progress report and hidden again once a load reaches
				// 100.
				if (pb1 != null) {
					pb1.setVisibility(View.VISIBLE);
					pb1.setProgress(progress);
					if (progress == 100) {
						pb1.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title is discarded, so the header text stays empty whatever title the
				// page declares.
				tv_title.setText("");
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// 网页加载完的拓展
				LogUtil.i("@@@onPageFinished()");
				// Card data comes from the database, so it is read off the UI thread and only the
				// WebView calls are posted back. This runs after every finished page, so each load
				// refills uuidlist from the database.
				ThreadManager.getInstance().createShortPool().execute(new Runnable() {

					@Override
					public void run() {
						final String jsons = getJsonArray();
						// An empty string means no cards. In that case setInfo is not called and
						// the click stubs are not injected.
						if (!jsons.equals("")) {
							// The JSON is escaped for a single-quoted script string. Backslashes
							// are doubled first, so the backslash later added before a quote is
							// not doubled again; for example, O'Neil reaches setInfo as O\'Neil.
							// Percent signs become %25 so they survive the decoding of the
							// javascript: URL.
							CommonUtil.runOnUiThead(new Runnable() {

								@Override
								public void run() {
									// The activity may have been destroyed while the query ran.
									// releaseWebViews sets webView to null, and the calls are then
									// skipped.
									if (webView == null) {
										return;
									}
									// 转义后作为JS单引号字符串传入
									webView.loadUrl("javascript:setInfo('" + jsons.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "');");
									// Injected after setInfo, these replace the page's
									// clickDetailInfo and clickDelCard with stubs that forward the
									// card uuid to the setData bridge.
									String s1 = "javascript:clickDetailInfo = function(uuid){"+
										" setData.clickDetailInfoByAndroid(uuid);" + " };";
									webView.loadUrl(s1);
									String s2 = "javascript:clickDelCard = function(uuid){"+
										" setData.clickDelCardByAndroid(uuid);" + 
										" };";
									webView.loadUrl(s2);
								}
							});
						}
					}
				});
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// 加载资源拓展
				LogUtil.i("@@@onLoadResource()");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 加载出错的拓展
				LogUtil.i("@@@onReceivedError()");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i("@@@shouldOverrideUrlLoading()");
				// Links with the same scheme, host and port as loginUrl load in this WebView; any
				// other URL is handed to an external app. Returning true in both cases means the
				// WebView never navigates on its own.
				if (isSameOrigin(url, loginUrl)) {
					view.loadUrl(url);
					return true;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtil.i("@@@no activity for url");
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.i("@@@onPageStarted()");
			}

		});

		// The first load is deferred by 100 ms on a separate thread and posted back to the UI
		// thread. It is skipped if the WebView was already released.
		new Thread() {
			public void run() {
				SystemClock.sleep(100);
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						if (webView != null) {
							webView.loadUrl(loginUrl);// 加载网页
						}
					}
				});
			};
		}.start();
	}

	private static boolean isSameOrigin(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		String ts = target.getScheme(), bs = base.getScheme();
		String th = target.getHost(), bh = base.getHost();
		boolean schemeOk = ts != null && ts.equalsIgnoreCase(bs);
		boolean hostOk = (th == null || th.isEmpty()) ? (bh == null || bh.isEmpty()) : th.equalsIgnoreCase(bh);
		return schemeOk && hostOk && target.getPort() == base.getPort();
	}

	private void initData() {
		// Creates the list that the other methods mutate.
		uuidlist = new ArrayList<>();
		loginUrl = UrlConstants.URL_ASSETS_MEETING;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void setView() {
		fl_direct = (FrameLayout) findViewById(R.id.fl_direct);
		btn_i_see = (Button) findViewById(R.id.btn_i_see);
		btn_i_see.setOnClickListener(this);

		pb1 = (ProgressBar) findViewById(R.id.pb1);
		tv_go_back = (TextView) findViewById(R.id.tv_go_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		iv_fx = (ImageView) findViewById(R.id.iv_fx);
		iv_sx = (ImageView) findViewById(R.id.iv_sx);
		tv_go_back.setOnClickListener(this);
		tv_edit.setVisibility(View.VISIBLE);
		iv_fx.setVisibility(View.GONE);
		iv_sx.setVisibility(View.GONE);

		tv_edit.setText("添加");
		// Opening the picker waits for the first card query, so uuidlist is already filled.
		// Request code 116 is matched in onActivityResult.
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (initData) {
					Intent intent = new Intent(SpotActivity.this, SpotAddCardHolderActivity.class);
					intent.putStringArrayListExtra("uuidlist", uuidlist);
					startActivityForResult(intent, 116);
				} else {
					ToastUtils.show("正在初始化数据");
				}

			}
		});

		tb_setting_autosave = (ToggleButton) findViewById(R.id.tb_setting_autosave);
		// Each change acquires or releases the lock once, relying on the toggle alternating
		// between on and off. The state is kept in isNormallyOn for onDestroy.
		tb_setting_autosave.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				isNormallyOn = on;
				// 判断用户是否开启常亮，如果用户开启，则启动
				if (isNormallyOn) {
					LogUtil.i("@@@获取cpu长期唤醒的锁");
					if (wakeLock != null) { // 活动销毁时或关闭开关时释放锁
						wakeLock.acquire();
					}
					// 用户关闭常亮
				} else {
					LogUtil.i("@@@释放cpu长期唤醒的锁");
					if (wakeLock != null) {
						wakeLock.release();
					}
				}
			}
		});

		ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
		// The WebView is built in code with the application context rather than declared in the
		// layout, and it fills ll_webview.
		webView = new WebView(getApplicationContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		ll_webview.addView(webView);

		// 设置webview长按监听，其中什么都不做
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);
	}

	/**
	 * The guide button only hides the overlay. The back label, like the system back key, asks for
	 * confirmation before leaving.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_i_see:
			 if (fl_direct != null) {
				 fl_direct.setVisibility(View.GONE);
			 }
			break;
		case R.id.tv_go_back:
			dialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 接收引导提示广播的接收者
	 */
	private DirectReceiver directReceiver;

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed first. The wake lock is released only
		// when the toggle is still on, because otherwise it is not held.
		unregisterReceiver(directReceiver);
		if (wakeLock != null && isNormallyOn) {
			LogUtil.i("@@@执行了wakeLock.release();方法");
			LogUtil.i("@@@isNormallyOn = " + isNormallyOn);
			wakeLock.release();
			wakeLock = null;
		}

		// Replaces the page with a blank one and stops loading before the WebView is detached and
		// destroyed.
		webView.loadUrl("about:blank");
		webView.stopLoading();

		releaseWebViews();

		super.onDestroy();
	}

	/**
	 * 释放webview对象
	 */
	@SuppressWarnings("deprecation")
	public synchronized void releaseWebViews() {
		// The WebView is removed from its parent before destroy. The field is then cleared, so
		// posted UI tasks that check webView for null skip their work. An IllegalArgumentException
		// during removal or destroy is ignored.
		if (webView != null) {
			// 断开WebView
			try {
				if (webView.getParent() != null) {
					// 先删除WebView父容器
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				// 释放
				webView.destroy();
			} catch (IllegalArgumentException e) {
			}
			webView = null;
		}
	}

	/**
	 * 获取名片信息的JsonArray格式
	 */
	private String getJsonArray() {
		// Runs on a worker thread. It clears uuidlist and refills it with the cards from
		// getCardholderByAfterOneHour, in the same order as the JSON. The array is joined by hand:
		// three cards A, B and C append "[A,", "B," and "C]"; one card gives "[A]"; no cards leave
		// the empty string.
		StringBuffer sb = new StringBuffer();
		sb.append("");
		List<MyItemCardGson> carditem = new LinkedList<MyItemCardGson>();

		CardHolderDao chdao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao chidao = DaoFactory.createDao(CardHolderItemDao.class);

		List<CardHolder> chs = chdao.getCardholderByAfterOneHour();
		uuidlist.clear();

		if (chs.size() != 0) {
			for (int i = 0; i < chs.size(); i++) {// 遍历名片
				CardHolder card = chs.get(i);
				// The item list is reused for every card, so it is cleared here. Each card's JSON
				// is built before the next card refills the list.
				carditem.clear();
				uuidlist.add(card.getUuid());
				List<CardHolderItem> myCardHolderItems = chidao.getAllCardHolderItem(card.getId());
				for (CardHolderItem cardHolderItem : myCardHolderItems) {
					int type = cardHolderItem.getType();
					String field = cardHolderItem.getTypedescription();
					String field_value = cardHolderItem.getValue();
					MyItemCardGson item = new MyItemCardGson(type, field, field_value);
					carditem.add(item);
				}

				String json = JsonUtils.createCardHolderGsonByDisableHtmlEscaping(card, carditem);
				if (chs.size() != 1) {
					if (i == 0) {
						sb.append("[" + json + ",");
					} else if (i == chs.size() - 1) {
						sb.append(json + "]");
					} else {
						sb.append(json + ",");
					}
				} else {
					if (i == 0) {
						sb.append("[" + json + "]");
					}
				}
			}
		}

		// Marked as initialised even when the result is empty, so the add button works with no
		// cards on the page.
		initData = true;
		return sb.toString();
	}

	/**
	 * Same JSON layout as getJsonArray, but built for the given UUIDs in list order, each looked
	 * up with getCardHolderByUuid. uuidlist itself is not changed here.
	 */
	private String getJsonArrayByListuuid(ArrayList<String> listuuid) {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		List<MyItemCardGson> carditem = new LinkedList<MyItemCardGson>();

		CardHolderDao chdao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao chidao = DaoFactory.createDao(CardHolderItemDao.class);

		List<CardHolder> chs = new ArrayList<CardHolder>();

		for (String uuid : listuuid) {
			CardHolder ch = chdao.getCardHolderByUuid(uuid);
			chs.add(ch);
		}

		if (chs.size() != 0) {
			for (int i = 0; i < chs.size(); i++) {// 遍历名片
				CardHolder card = chs.get(i);
				carditem.clear();
				List<CardHolderItem> myCardHolderItems = chidao.getAllCardHolderItem(card.getId());
				for (CardHolderItem cardHolderItem : myCardHolderItems) {
					int type = cardHolderItem.getType();
					String field = cardHolderItem.getTypedescription();
					String field_value = cardHolderItem.getValue();
					MyItemCardGson item = new MyItemCardGson(type, field, field_value);
					carditem.add(item);
				}

				String json = JsonUtils.createCardHolderGsonByDisableHtmlEscaping(card, carditem);
				if (chs.size() != 1) {
					if (i == 0) {
						sb.append("[" + json + ",");
					} else if (i == chs.size() - 1) {
						sb.append(json + "]");
					} else {
						sb.append(json + ",");
					}
				} else {
					if (i == 0) {
						sb.append("[" + json + "]");
					}
				}
			}
		}

		initData = true;
		return sb.toString();
	}

	/**
	 * Maps the uuid to the card's database id and opens the detail screen with jumpType 5 and
	 * FLAG_ACTIVITY_NEW_TASK set.
	 */
	@Override
	public void clickDetailInfo(String uuid) {
		CardHolderDao chdao = DaoFactory.createDao(CardHolderDao.class);
		int cardid = chdao.getIdByUuid(uuid);
		Intent intent = new Intent(this, CardHolderInfoNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("id", cardid);
		bundle.putInt("jumpType", 5);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Back does not leave directly; it goes through the same confirmation dialog as the back
	 * label.
	 */
	@Override
	public void onBackPressed() {
		dialog();
	}

	public void dialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "退出", "你所摆放的名片位置顺序将被还原，是否退出？");
		// The dialog cannot be dismissed with back; only its confirm callback finishes the
		// activity.
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
		dialog.show(ft, "out");
	}

	class DirectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the overlay with the spot guide image and stores key_direct_spot as true in
			// the filename_direct preferences. Nothing happens if the overlay view was not found.
			if (intent.getAction().equals("intent.direct.spot")) {
				if (fl_direct != null) {
					fl_direct.setBackgroundResource(R.drawable.icon_direct_spot);
					fl_direct.setVisibility(View.VISIBLE);
					ConfigPreUtil.setBooleanForFile(SpotActivity.this, "filename_direct", "key_direct_spot", true);
				}

			}

		}
	}

	/**
	 * Removes the first matching uuid, so the add screen and later rebuilds no longer treat that
	 * card as shown. An unknown uuid leaves the list unchanged.
	 */
	@Override
	public void clickDelCard(String uuid) {
		uuidlist.remove(uuid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 216, which SpotAddCardHolderActivity sets together with the uuidlist2
		// extra, triggers a rebuild. Leaving the picker without adding returns no such result.
		if (requestCode == 116 && resultCode == 216) {
			if (webView != null) {
				ThreadManager.getInstance().createShortPool().execute(new Runnable() {
					@Override
					public void run() {
						final ArrayList<String> uuidlist2 = data.getStringArrayListExtra("uuidlist2");
						// New UUIDs are appended to the existing list, so the rebuilt page shows
						// the cards already there first, then the added ones in picker order.
						uuidlist.addAll(uuidlist2);
						LogUtil.i("@@@uuidlist.size() = " + uuidlist.size());

						final String jsons = getJsonArrayByListuuid(uuidlist);
						CommonUtil.runOnUiThead(new Runnable() {

							@Override
							public void run() {
								if (webView == null) {
									return;
								}
								// The page is cleared before the full list is sent again. The
								// click stubs are then reinstalled, as after a page load.
								webView.loadUrl("javascript:clearAllInfo();");
								// 转义后作为JS单引号字符串传入
								webView.loadUrl("javascript:setInfo('" + jsons.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "');");
								String s1 = "javascript:clickDetailInfo = function(uuid){"+
										" setData.clickDetailInfoByAndroid(uuid);" + " };";
								webView.loadUrl(s1);
								String s2 = "javascript:clickDelCard = function(uuid){"+
									" setData.clickDelCardByAndroid(uuid);" + 
									" };";
								webView.loadUrl(s2);
							}
						});

					}
				});
			}
		}
	}

}
