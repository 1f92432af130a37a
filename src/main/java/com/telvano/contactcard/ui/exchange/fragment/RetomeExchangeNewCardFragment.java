/*
 * Shows a remote page in a WebView built at run time, injects the card JSON once a page on the
 * login host finishes loading, and exposes an AndroidSetData bridge named "setData" to page
 * script. newInstance keeps the activity, URL, holder and JSON in static fields, so it must be
 * called before the fragment builds its view, and each new call replaces those values for every
 * instance. onCreateView applies the settings, installs the clients, and then loads loginUrl about
 * 100 ms later on the UI thread. Links on the login host stay in the view, while others are handed
 * to an external activity. onDestroy blanks the view and destroys it.
 */
package com.telvano.contactcard.ui.exchange.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.exchange.web.RemoteExchangeUpdateCardActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 显示远程交换名片页面的fragment
 */
public class RetomeExchangeNewCardFragment extends Fragment implements AndroidSetData.YzxAndItemListener {
	private View view;
	private ProgressBar pb1;
	private LinearLayout ll_layout;
	private RelativeLayout rl_title;
	private WebView webView;
	private WebSettings webSettings;
	private static Gson gson;
	/**
	 * Cast from the Context passed to newInstance, so any other activity type throws
	 * ClassCastException there.
	 */
	private static RemoteExchangeUpdateCardActivity context;
	private static CardHolder cardholder;
	private static String loginUrl, cardjson;
	private AndroidSetData setData;

	public static RetomeExchangeNewCardFragment newInstance(Context context, String loginUrl, CardHolder cardholder,
			String cardjson) {
		gson = new Gson();
		RetomeExchangeNewCardFragment.context = (RemoteExchangeUpdateCardActivity) context;
		RetomeExchangeNewCardFragment.loginUrl = loginUrl;
		RetomeExchangeNewCardFragment.cardholder = cardholder;
		RetomeExchangeNewCardFragment.cardjson = cardjson;

		// No arguments bundle is set; the fragment reads all of its inputs from the static fields
		// above.
		RetomeExchangeNewCardFragment newFragment = new RetomeExchangeNewCardFragment();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_webview_info_2, container, false);

		pb1 = (ProgressBar) view.findViewById(R.id.pb1);
		// 初始化xml中的布局
		ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);

		// 动态创建WebView
		webView = new WebView(context.getApplicationContext());
		// The view fills ll_layout, and its parent is that layout, which releaseWebViews removes
		// it from.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ll_layout.addView(webView);
		// Consuming every long press means no text-selection or context menu appears in the page.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;// 禁止长按事件
			}
		});
		// Settings and the "setData" bridge are applied before the clients are installed and
		// before the delayed load starts.
		setWebView2();
		setWebViewClient2();
		return view;
	}

	private void setWebViewClient2() {
		webView.setWebChromeClient(new WebChromeClient() {

			// 设置进度监听
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is made visible on every progress report and hidden again only when
				// progress reaches 100.
				if (pb1 != null) {
					pb1.setVisibility(View.VISIBLE);
					pb1.setProgress(newProgress);
					if (newProgress == 100) {
						pb1.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});
		webView.setWebViewClient(new SSLTolerentWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.i("@@@onPageFinished()");
				// Injection happens only for pages on the login host; the JSON is parsed and
				// re-serialized on a pool thread, and malformed cardjson makes JsonParser throw
				// there.
				if (webView != null && isLoginHost(url)) {
					ThreadManager.getInstance().createShortPool().execute(new Runnable() {

						@Override
						public void run() {
							JsonParser parser = new JsonParser(); // 创建JSON解析器
							JsonElement je = parser.parse(cardjson); // 创建JsonElement对象
							final String json2 = gson.toJson(je);
							// "%" becomes "%25" because javascript: URLs are percent-decoded
							// before they run; for example "50%" is sent as "50%25" and arrives in
							// the script as "50%".
							CommonUtil.runOnUiThead(new Runnable() {
								@Override
								public void run() {
									// The fragment may have been destroyed while the pool thread
									// ran, and releaseWebViews sets webView to null.
									if (webView == null) {
										return;
									}
									// 把名片数据传给页面，并把页面的onClickYzx绑定到本地接口
									webView.loadUrl(" javascript:var tempobj = " + json2.replace("%", "%25") + ";setInfo(tempobj);");
									// Replaces the page's onClickYzx so that a click calls
									// onClickYzxByAndroid on the bridge registered as "setData".
									webView.loadUrl("javascript:onClickYzx=function(){ setData.onClickYzxByAndroid(); };");
								}
							});
						}
					});
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				LogUtil.i("@@@onLoadResource()");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtil.i("@@@onReceivedError()");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i("@@@shouldOverrideUrlLoading()");
				// Any http or https URL whose host equals the login host, ignoring case, loads in
				// this view; anything else goes to an ACTION_VIEW intent, and a missing handler is
				// silently ignored.
				if (isLoginHost(url)) {
					view.loadUrl(url);
				} else {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
				}
				// Returning true stops the WebView from loading the URL itself, so every
				// navigation happens through the explicit loadUrl calls above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.i("@@@onPageStarted()");
			}
		});
		// Waits 100 ms off the UI thread, then loads on the UI thread; nothing loads if cardholder
		// is null or the view has already been released.
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(100);
				CommonUtil.runOnUiThead(new Runnable() {

					@Override
					public void run() {
						if (cardholder != null && webView != null) {
							webView.loadUrl(loginUrl);
						}
					}
				});

			}
		}.start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView2() {
		webSettings = webView.getSettings();
		webSettings.setDefaultFontSize(24);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 按照下列方式设置WebView，以支持页面缩放功能
		final DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// 240, 320 and 213 dpi map to FAR, 160 to MEDIUM and 120 to CLOSE; any other density, for
		// example 480, falls through to MEDIUM.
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

		setData = new AndroidSetData();
		setData.setContext(context);
		// The bridge name "setData" must match the name the script injected on page finish calls.
		webView.addJavascriptInterface(setData, "setData");

		// 设置支持缓存,如果有本地缓存则加载本地 如果没有则联网获取
		if (CommonUtil.isNetConnected(context)) {
			// 根据cache-control决定是否从网络上取数据。
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {// 没网，则从本地获取，即离线模式
			// The mode is chosen once, from connectivity at view creation, and does not change if
			// the network comes or goes later.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// 启动应用缓存
		webSettings.setAppCacheEnabled(true);
		// The app cache is stored under the SD-card path constant from DirectoryContances.
		String cacheDirPath = DirectoryContances.SD_CARD_WEBVIEW_IMAGE_PATH;
		// 设置缓存路径
		webSettings.setAppCachePath(cacheDirPath);
		// 支持自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
	}

	/**
	 * 判断地址是否与登录页面属于同一主机
	 */
	private static boolean isLoginHost(String url) {
		// A null URL, or a newInstance call without a login URL, makes every link count as
		// off-host.
		if (url == null || loginUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String host = target.getHost();
		String loginHost = Uri.parse(loginUrl).getHost();
		// URLs without a host, or with schemes other than http and https, return false; if
		// loginUrl has no host, equalsIgnoreCase(null) also returns false.
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && host != null
				&& host.equalsIgnoreCase(loginHost);
	}

	/**
	 * Any certificate error cancels the load, so the page is not shown.
	 */
	private class SSLTolerentWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书错误时取消加载
			handler.cancel();
		}
	}

	@Override
	public void onDestroy() {
		// Blanks and stops the page before releasing it, and super.onDestroy runs last.
		webView.loadUrl("about:blank");
		webView.stopLoading();
		releaseWebViews();
		super.onDestroy();
	}

	/**
	 * The view is detached from its parent before destroy. Setting webView to null afterwards
	 * makes the null checks in the page-finished and delayed-load callbacks skip their work.
	 */
	public synchronized void releaseWebViews() {
		if (webView != null) {
			try {
				if (webView.getParent() != null) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}

				webView.destroy();
			} catch (IllegalArgumentException e) {
			}
			webView = null;
		}
	}

	/**
	 * The listener callbacks below have empty bodies and do nothing when called.
	 */
	@JavascriptInterface
	@Override
	public void onShowItem(String itemtype, String itemdata) {

	}

	@JavascriptInterface
	@Override
	public void onShowYzx() {

	}

	@Override
	public void onShowCShow() {
	}

	@JavascriptInterface
	@Override
	public void onClickHeadImg() {

	}

	@Override
	public void onScanImg(int index, String value) {
	}
}
