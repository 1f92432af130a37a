/*
 * Shows a stored contact card, found by uuid, inside a WebView that renders one of four bundled
 * HTML templates and then fills it with the card's data as JSON. newInstance must run first: it
 * saves the activity, the uuid, the card holder and the chosen template URL in static fields that
 * onCreateView and the page callbacks read later. onCreateView builds and configures the WebView,
 * then schedules the template load. When the page finishes, a pooled task builds the JSON from the
 * database, and the UI thread injects it through the page's setInfo and binds onClickYzx to the
 * Java object registered as setData. onDestroy blanks and destroys the WebView and nulls the
 * field, so callbacks that fire later do nothing.
 */
package com.telvano.contactcard.ui.exchange.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.telvano.contactcard.ui.exchange.web.RemoteExchangeUpdateCardActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class RetomeExchangeOldCardFragment extends Fragment implements AndroidSetData.YzxAndItemListener {
    /**
     * Static, so every instance shares these four values; each newInstance call overwrites them,
     * and the card from the most recent call is the one every instance shows.
     */
    private static RemoteExchangeUpdateCardActivity context;
    private static String uuid;
    private static String loginUrl;
    private static CardHolder cardholder;
    private View view;
    private WebView webView;
    private WebSettings webSettings;
    private AndroidSetData setData;
    private ProgressBar pb1;
    private LinearLayout ll_layout;

    /**
     * The context must be a RemoteExchangeUpdateCardActivity, or the cast throws
     * ClassCastException. The template URL is chosen here, once, from the card's style, before any
     * view exists.
     */
    public static RetomeExchangeOldCardFragment newInstance(Context context, String uuid) {
        //初始化参数
        RetomeExchangeOldCardFragment.context = (RemoteExchangeUpdateCardActivity) context;
        RetomeExchangeOldCardFragment.uuid = uuid;
        CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
        //查询出旧名片
        cardholder = cardholderDao.getCardHolderByUuid(uuid);
        getLoginUrlByCardHolder(cardholder);
        RetomeExchangeOldCardFragment newFragment = new RetomeExchangeOldCardFragment();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_webview_info_2, container, false);
        pb1 = (ProgressBar) view.findViewById(R.id.pb1);
        ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        // The WebView is built from the application context and added to ll_layout in code, so
        // releaseWebViews can detach it from that parent before destroying it.
        webView = new WebView(context.getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        ll_layout.addView(webView);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Settings and the setData bridge must be in place before setWebViewClient2 schedules the
        // page load.
        setWebView2();
        setWebViewClient2();
        return view;
    }

    //设置进度条与页面回调，并加载模板页面
    private void setWebViewClient2() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on each progress update and hidden only at exactly 100; for
                // example 40 shows the bar at 40, and 100 hides it.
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
                //向页面注入名片数据，并绑定js回调
                if (webView != null) {
                    // The JSON is built on a pooled thread because it runs database queries, and
                    // the result is posted back to the UI thread because WebView calls must run
                    // there. webView is checked again inside, since the fragment may have been
                    // destroyed in the meantime.
                    ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            final String json = getCardholderJson(uuid);
                            CommonUtil.runOnUiThead(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView == null) {
                                        return;
                                    }
                                    // A javascript: URL is percent-decoded before it runs, so each
                                    // '%' is turned into '%25' first; for example "50%" becomes
                                    // "50%25" and decodes back to "50%". The script stores the
                                    // card JSON in tempobj and hands it to the page's setInfo.
                                    webView.loadUrl(" javascript:var tempobj = " + json.replace("%", "%25") + ";setInfo(tempobj);");
                                    // Replaces the page's onClickYzx so that a click calls
                                    // onClickYzxByAndroid on the object registered as "setData" in
                                    // setWebView2.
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

            // Each navigation is loaded into this same WebView and true is returned, so links
            // never leave the fragment.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("@@@shouldOverrideUrlLoading()");
                view.loadUrl(url);//如果重定向，则加载新的url
                //自己处理url
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i("@@@onPageStarted()");
            }
        });
        //稍作延迟后在主线程加载模板页面
        new Thread() {
            @Override
            public void run() {
                // Waits 100 ms off the UI thread, then loads the template on the UI thread. The
                // load is skipped when no card was found or the view has already been released.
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

    /**
     * 设置web页面模式
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView2() {
        webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(24);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        //根据屏幕密度设置默认缩放
        DisplayMetrics metrics = new DisplayMetrics();
        // Default zoom by screen density: 240, 320 and 213 dpi give FAR, 120 gives CLOSE, and 160
        // or any other value gives MEDIUM; for example, 480 dpi falls through to MEDIUM.
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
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
        //底下是js支持
        webSettings.setJavaScriptEnabled(true);

        //把一个对象映射到webview中去，这样就可以通过js 调用方法里面提供的东西了
        setData = new AndroidSetData();
        // The bridge gets the activity as its context. It is registered as "setData", the name the
        // script injected in onPageFinished calls.
        setData.setContext(context);
        webView.addJavascriptInterface(setData, "setData");

        //设置缓存属性
        if (CommonUtil.isNetConnected(context)) {//判断网络是否可用
            // Online, the normal cache rules apply; offline, cached copies are used even when
            // expired, and the network is tried only for what is not cached.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        String cacheDirPath = DirectoryContances.SD_CARD_WEBVIEW_IMAGE_PATH;
        // The app cache is stored under the SD-card WebView directory constant.
        webSettings.setAppCachePath(cacheDirPath);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

    }

    /**
     * These listener methods are empty, so none of these events causes any action in this
     * fragment.
     */
    @Override
    @JavascriptInterface
    public void onClickHeadImg() {

    }

    @Override
    public void onShowCShow() {

    }

    @Override
    @JavascriptInterface
    public void onShowYzx() {

    }

    @Override
    @JavascriptInterface
    public void onShowItem(String itemtype, String itemdata) {

    }

    @Override
    public void onScanImg(int index, String picUrl) {

    }

    /**
     * Loading about:blank first clears the current page and its scripts before loading stops.
     * releaseWebViews then nulls webView, so the runnables already posted from onPageFinished and
     * from the delayed loader find it null and return.
     */
    @Override
    public void onDestroy() {
        webView.loadUrl("about:blank");
        webView.stopLoading();

        this.releaseWebViews();
        super.onDestroy();
    }

    /**
     * Synchronized. The view is removed from its parent before destroy(); an
     * IllegalArgumentException is swallowed, and the field is set to null either way.
     */
    public synchronized void releaseWebViews() {
        if (webView != null) {
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            } catch (IllegalArgumentException ex) {
            }
            webView = null;
        }
    }

    /**
     * 处理SSL错误的WebViewClient子类
     */
    private class SSLTolerentWebViewClient extends WebViewClient {
        /**
         * 捕捉到sslerror时取消加载
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding, so a page with a certificate
            // problem is not shown.
            handler.cancel();
        }
    }

    /**
     * Reads the card again by uuid instead of using the static cardholder, so it reflects the
     * current database. Each stored item becomes a (type, type description, value) entry; a card
     * with no items gives an empty list. The JSON is built without HTML escaping, so characters
     * such as < and & reach the page unchanged.
     */
    public String getCardholderJson(String uuid) {
        CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao mCardItemDao = DaoFactory.createDao(CardHolderItemDao.class);

        CardHolder card = cardholderDao.getCardHolderByUuid(uuid);
        int cardId = card.getId();

        List<CardHolderItem> myCardHolderItems = mCardItemDao.getAllCardHolderItem(cardId);

        List<MyItemCardGson> carditem = new LinkedList<>();

        for (CardHolderItem cardHolderItem : myCardHolderItems) {
            int type = cardHolderItem.getType();
            String field = cardHolderItem.getTypedescription();
            String field_value = cardHolderItem.getValue();
            MyItemCardGson item = new MyItemCardGson(type, field, field_value);
            carditem.add(item);
        }
        // 生成不做Html转义的json
        String json = JsonUtils.createCardHolderGsonByDisableHtmlEscaping(card, carditem);
        return json;
    }


    //根据名片样式选择模板页面
    private static void getLoginUrlByCardHolder(CardHolder cardHolder) {
        // No style, or a non-numeric one such as "abc" or " 2", gives template 1. "1" to "4" pick
        // the matching template, and any other number, such as "0" or "7", also falls back to
        // template 1.
        String cardstyleid = cardHolder.getCardstyleid();
        if (cardstyleid == null) {
            loginUrl = UrlConstants.URL_ASSETS_CARD_TEMPLATE1;
        } else {
            try {
                int cardstyle = Integer.parseInt(cardstyleid);
                switch (cardstyle) {
                    case 1:
                        loginUrl = UrlConstants.URL_ASSETS_CARD_TEMPLATE1;
                        break;
                    case 2:
                        loginUrl = UrlConstants.URL_ASSETS_CARD_TEMPLATE2;
                        break;
                    case 3:
                        loginUrl = UrlConstants.URL_ASSETS_CARD_TEMPLATE3;
                        break;
                    case 4:
                        loginUrl = UrlConstants.URL_ASSETS_CARD_TEMPLATE4;
                        break;
                    default:
                        loginUrl = UrlConstants.URL_ASSETS_CARD_TEMPLATE1;
                        break;
                }
            } catch (NumberFormatException e) {
                loginUrl = UrlConstants.URL_ASSETS_CARD_TEMPLATE1;
            }
        }
    }
}
