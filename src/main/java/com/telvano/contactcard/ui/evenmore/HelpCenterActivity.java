/*
 * Shows the help center page from UrlConstants.URL_HELP_CENTER in a WebView created in code, with
 * a progress bar and a back button in the title bar. onCreate sets up the views, WebView settings
 * and clients, then loads the page about 100 ms later through a background thread that posts back
 * to the UI thread. The back key is handled by the current URL: some pages swallow it, list pages
 * reload the help center and others step back in history. onDestroy blanks, stops and destroys the
 * WebView and nulls the field.
 */
package com.telvano.contactcard.ui.evenmore;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ShadowUtils;

public class HelpCenterActivity extends FragmentActivity implements View.OnClickListener {
	private ProgressBar pb1;
	private WebSettings webSettings;
	private WebView webView;
	private String helpCenterUrl;
	private TextView tv_go_back;
	private TextView tv_title;
	private TextView tv_edit;
	private ImageView iv_fx;
	private ImageView iv_sx;
	private RelativeLayout fl_bottombar;
	private LinearLayout ll_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_spot);
		initData();
		setView();
		webviewSetting();
		// The bar is shown on each progress update and hidden once progress reaches 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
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
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView instead of being handed to an outside
				// browser.
				view.loadUrl(url);
				return true;
			}
		});
		// The thread only waits; loadUrl is posted to the UI thread, and the null check covers the
		// activity having been destroyed in the meantime.
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(100);
				CommonUtil.runOnUiThead(new Runnable() {
					public void run() {
						if (webView != null) {
							webView.loadUrl(helpCenterUrl);
						}
					}
				});
			}
		}.start();
	}

	private void webviewSetting() {
		webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
	}

	private void initData() {
		helpCenterUrl= UrlConstants.URL_HELP_CENTER;
	}

	private void setView() {
		pb1 = (ProgressBar) this.findViewById(R.id.pb1);
		tv_go_back = (TextView) this.findViewById(R.id.tv_go_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_edit = (TextView) this.findViewById(R.id.tv_edit);
		iv_fx = (ImageView) this.findViewById(R.id.iv_fx);
		iv_sx = (ImageView) this.findViewById(R.id.iv_sx);
		fl_bottombar = (RelativeLayout) this.findViewById(R.id.fl_bottombar);

		tv_go_back.setOnClickListener(this);
		tv_edit.setVisibility(View.GONE);
		iv_fx.setVisibility(View.GONE);
		iv_sx.setVisibility(View.GONE);
		fl_bottombar.setVisibility(View.GONE);
		ll_webview = (LinearLayout) this.findViewById(R.id.ll_webview);
		// Built with the application context and added to ll_webview in code rather than inflated,
		// and releaseWebViews later removes it from that parent.
		webView = new WebView(getApplicationContext());
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ll_webview.addView(webView);
		// Returning true consumes long presses, so the WebView's default long-press handling does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		switch (vid) {
		case R.id.tv_go_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (webView == null) {
			flag = super.onKeyDown(keyCode, event);
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A null URL makes indexOf throw, and the catch turns that into default back
				// handling.
				String currentUrl = "";
				try {
					currentUrl = webView.getUrl();
					// URLs containing "xxx_regist" leave flag true, so the key is consumed and
					// nothing happens.
					if (currentUrl.indexOf("xxx_regist") != -1) {
						// 注册页面拦截返回键，不做处理
					} else if (currentUrl.indexOf("list") != -1) {//当为主页时不需要关闭界面
						webView.clearHistory();
						webView.loadUrl(UrlConstants.URL_HELP_CENTER);
					} else if (webView.canGoBack()) {
						webView.goBack();
					} else if (webView.equals(UrlConstants.URL_HELP_CENTER)) {
						flag = false;
					} else {
						flag = super.onKeyDown(keyCode, event);
					}
				} catch (Exception e) {
					flag = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Loading a blank page and stopping first ends page activity before the view is destroyed.
		webView.loadUrl("about:blank");
		webView.stopLoading();
		releaseWebViews();
		super.onDestroy();
	}

	/**
	 * 释放webview
	 */
	public synchronized void releaseWebViews() {
		if (webView != null) {
			try {
				// The view is detached from its parent before destroy. An IllegalArgumentException
				// is ignored, and the field is still set to null.
				if (webView.getParent() != null) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
			} catch (IllegalArgumentException localIllegalArgumentException) {
			}
			webView = null;
		}
	}

}
