package com.telvano.contactcard.ui.evenmore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 通用的网页页面. Opens the "loginUrl" extra in a WebView; links of other schemes (tel:, mailto:,
 * ...) go to the system. With "data" set to "yzxsel" the page is the business-show editor: when it
 * is left, EventBus event 22 (EVENT_YZXSEL) tells the show list to reload. A page can close this
 * screen through the "setData" bridge (colerWebViewByAndroid).
 */
public class WebViewLoginActivity extends Activity implements View.OnClickListener,
        AndroidSetData.YzxCloseListener {

    private TextView tv_webview_back;
    private TextView tv_webview_title;
    private ProgressBar pb_webview;
    private LinearLayout ll_webview;
    private WebView webView;
    private String loginUrl;
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_login);
        Intent intent = getIntent();
        loginUrl = intent.getStringExtra("loginUrl");
        data = intent.getStringExtra("data");
        LogUtil.i("WebViewLoginActivity:loginUrl = " + loginUrl);

        tv_webview_back = (TextView) findViewById(R.id.tv_webview_back);
        tv_webview_title = (TextView) findViewById(R.id.tv_webview_title);
        pb_webview = (ProgressBar) findViewById(R.id.pb_webview);
        ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
        tv_webview_back.setOnClickListener(this);

        // Built from the application context and added in code, as the other web screens do, so
        // the WebView does not hold on to this activity.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll_webview.addView(webView);
        setWebView();

        if (TextUtils.isEmpty(loginUrl)) {
            finish();
            return;
        }
        webView.loadUrl(loginUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        AndroidSetData setData = new AndroidSetData();
        setData.setContext(this);
        webView.addJavascriptInterface(setData, "setData");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_webview.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                pb_webview.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is shown, unless it is only its address.
                if (title != null && !title.startsWith("http") && !title.startsWith("file:")) {
                    tv_webview_title.setText(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in this WebView; any other scheme is handed to the system.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtil.i("WebViewLoginActivity:no activity for " + url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with a certificate problem is not shown.
                handler.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_webview_back) {
            leave();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            leave();
        }
    }

    /**
     * Called by the page through the bridge, on a WebView thread.
     */
    @JavascriptInterface
    @Override
    public void closeWebview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leave();
            }
        });
    }

    private void leave() {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.equals(data, "yzxsel")) {
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_YZXSEL));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
