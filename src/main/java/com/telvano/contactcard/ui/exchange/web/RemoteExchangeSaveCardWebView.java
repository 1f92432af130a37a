/*
 * Shows a business card received through remote exchange in a WebView page and lets the user save
 * it locally. onCreate reads the card JSON from the intent and picks a template page from the
 * card's style id. It then builds and configures the WebView, installs its clients, and loads the
 * page after a short delay. Each time a page finishes, the JSON is re-serialized off the UI thread
 * and passed to the page's setInfo function. Saving runs on a worker pool after confirmation and
 * either detects an existing copy by uuid or marks the received record and posts an update task.
 * Back navigation asks for confirmation until isSave becomes true.
 */
package com.telvano.contactcard.ui.exchange.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.RemoteReceiveDao;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.task.RemoteExchangeUpdateTask;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Besides clicks, implements the listener interface declared in AndroidSetData; of its callbacks
 * only onShowYzx does any work here.
 */
public class RemoteExchangeSaveCardWebView extends FragmentActivity implements View.OnClickListener,
        AndroidSetData.YzxAndItemListener {

    /**
     * Holds the back-confirmation dialog while it is open; both button handlers null it after
     * dismissing, so a repeated tap is ignored.
     */
    private AlertDialog alertDialog;
    private ProgressBar pb1;
    private TextView tv_go_back;
    private LinearLayout ll_layout;
    /**
     * Raw card JSON from the "key_save_card" extra; it is parsed into cardholder, injected into
     * the page, and handed to the update task on save.
     */
    private String cardjson;
    private WebView webView;
    private WebSettings webSettings;
    private AndroidSetData setData;
    private Gson gson;
    /**
     * Record id from the "id" extra (0 when absent), used to update the received record's status
     * when saving.
     */
    private int cardid;
    /**
     * List position from "key_position" (-1 when absent), sent back in the MessageEvent after a
     * successful save.
     */
    private int position;
    private TextView tv_title;
    private ImageView iv_fx;//分享
    private ImageView iv_sx;//刷新
    private TextView tv_edit;
    /**
     * Template page URL; stays null when no card was parsed, in which case nothing is loaded and
     * isTemplatePage always returns false.
     */
    private String loginUrl;
    private CardHolder cardholder;
    /**
     * Becomes true only when the card is found already saved; while false, back and the back
     * button ask before closing.
     */
    private boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_info);
        gson = new Gson();
        // Must run before the template lookup, which reads the cardholder parsed here.
        getLastIntent();

        if (cardholder != null) {
            getLoginUrlByCardHolder(cardholder);
        }

        // setView creates the WebView, so it has to precede the settings and client setup that use
        // it.
        setView();
        setWebView2();//设置Google提供的WebView
        setWebViewClient2();
    }

    private void setWebViewClient2() {

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is made visible on every progress update and hidden once progress
                // reaches 100.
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
                //设置标题,不用webview加载回来的
                tv_title.setText("");
            }
        });

        webView.setWebViewClient(new SSLTolerentWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.i("@@@onPageFinished()");

                // webView is null once onDestroy has released it, so a late callback does nothing.
                if (webView == null) return;
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        // Parsing and re-serializing through Gson turns the stored JSON into one
                        // compact literal that can be embedded in a javascript: URL; this runs on
                        // a pool thread.
                        JsonParser parser = new JsonParser();
                        JsonElement je = parser.parse(cardjson);
                        final String json = gson.toJson(je);

                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the activity may have been destroyed while
                                // the pool thread ran.
                                if (webView == null) return;
                                // Percent signs are escaped because a javascript: URL is
                                // percent-decoded before it runs; for example "50%" is sent as
                                // "50%25" and reaches the script as "50%". This runs after every
                                // finished page, including navigations within the template folder.
                                webView.loadUrl(" javascript:var tempobj = " + json.replace("%", "%25") + ";setInfo(tempobj);");
                                // Rebinds the page's onClickYzx so taps in the page call the Java
                                // bridge registered under the name "setData".
                                webView.loadUrl("javascript:onClickYzx=function(){ setData.onClickYzxByAndroid(); };");
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.i("@@@onLoadResource()");
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, String description, String failingUrl) {
                LogUtil.i("@@@onReceivedError()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //模板目录内的链接在当前WebView中打开，其他链接交给系统处理
                LogUtil.i("@@@shouldOverrideUrlLoading()");
                // Links under the template folder load in this WebView; anything else goes to an
                // ACTION_VIEW intent, and true is returned in both cases so the WebView never
                // navigates by itself.
                if (isTemplatePage(url)) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.i("@@@no activity for " + url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i("@@@onPageStarted()");
            }
        });

        //稍作延迟再加载页面
        new Thread() {
            @Override
            public void run() {
                // Waits 100 ms on a plain thread, then loads the template on the UI thread;
                // without a parsed card no page is loaded at all.
                SystemClock.sleep(100);
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        if (cardholder != null) {
                            webView.loadUrl(loginUrl);
                        }
                    }
                });
            }
        }.start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView2() {
        //获取WebSetting
        webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(24);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        // Wide viewport plus overview mode scales the page to the screen width.
        webSettings.setUseWideViewPort(true);//关键点，将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //缩放操作
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density picks the default zoom: 240, 320 and 213 give FAR, 160 gives MEDIUM, 120 gives
        // CLOSE; any other value, such as 480, falls to MEDIUM.
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            //设置默认缩放方式尺寸是far
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            //设置默认缩放方式尺寸是far
        } else if (mDensity == 213) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            //设置默认缩放方式尺寸是far
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setBuiltInZoomControls(true); //设置出现缩放工具
        webSettings.setSupportZoom(true); //设置支持缩放
        //先启用支持javascript
        webSettings.setJavaScriptEnabled(true);

        // The bridge gets this activity as its context and is exposed to page scripts as
        // "setData", the name the injected onClickYzx script calls; registration happens before
        // the delayed first load.
        setData = new AndroidSetData();
        setData.setContext(this);
        webView.addJavascriptInterface(setData, "setData");

        //缓存设置
        //LOAD_CACHE_ONLY:不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT:根据cache-control决定是否从网络上取数据
        //LOAD_NO_CACHE:不使用缓存，只从网络获取数据
        //LOAD_CACHE_ELSE_NETWORK:只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
        //未连接网络，启用离线加载
        //判断网络是否连接
        if (CommonUtil.isNetConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        //设置文档对象模型存储
        webSettings.setDomStorageEnabled(true);
        // 设置数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // 设置缓存路径
        String appCachePath = DirectoryContances.SD_CARD_WEBVIEW_IMAGE_PATH;
        // The app cache is placed under the directory held in DirectoryContances.
        webSettings.setAppCachePath(appCachePath);

        //加载图片
        webSettings.setLoadsImagesAutomatically(true);//图片
        //解析的编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        // cardholder is parsed only when the JSON is non-empty, so a missing extra leaves it null
        // and disables loading and saving.
        cardjson = intent.getStringExtra("key_save_card");
        cardid = intent.getIntExtra("id", 0);
        position = intent.getIntExtra("key_position", -1);
        if (!TextUtils.isEmpty(cardjson)) {
            cardholder = JsonUtils.parseExchangeJsonToCardHolder(cardjson);
        }
    }

    private void setView() {
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        // The edit view is reused as the save button.
        tv_edit.setVisibility(View.VISIBLE);
        tv_edit.setText("保存");

        pb1 = (ProgressBar) findViewById(R.id.pb1);
        tv_go_back = (TextView) findViewById(R.id.tv_go_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_fx = (ImageView) findViewById(R.id.iv_fx);
        iv_sx = (ImageView) findViewById(R.id.iv_sx);

        tv_edit.setOnClickListener(this);
        tv_go_back.setOnClickListener(this);

        // Share and refresh icons are hidden on this screen.
        iv_fx.setVisibility(View.GONE);
        iv_sx.setVisibility(View.GONE);


        //webView
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        // The WebView is created in code with the application context and added to ll_layout;
        // releaseWebViews later removes it from that parent.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll_layout.addView(webView);

        // Long presses are consumed so the page shows no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Maps the style id to a template: null, non-numeric, or values outside 1 to 4 fall back to
     * TEMPLATE1, so "3" gives TEMPLATE3 while "7" and "abc" both give TEMPLATE1.
     */
    private void getLoginUrlByCardHolder(CardHolder cardHolder) {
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

    @Override
    protected void onDestroy() {
        // Blanking and stopping must come before releaseWebViews, which sets webView to null.
        webView.loadUrl("about:blank"); //清空HTML文件
        webView.stopLoading(); //停止加载
        releaseWebViews();
        super.onDestroy();
    }

    /**
     * Detaches the view from its parent before destroying it, ignores IllegalArgumentException,
     * and nulls the field so later callbacks see null.
     */
    public synchronized void releaseWebViews() {
        if (webView != null) {
            //从父布局移除并销毁webview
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

    private boolean isTemplatePage(String url) {
        if (loginUrl == null || url == null) {
            return false;
        }
        // Base is loginUrl up to and including its last slash; for "a/b/t.html" it is "a/b/", and
        // any URL with that prefix and no ".." counts. A loginUrl without a slash gives an empty
        // base and false.
        String base = loginUrl.substring(0, loginUrl.lastIndexOf('/') + 1);
        return base.length() > 0 && url.startsWith(base) && !url.contains("..");
    }

    private class SSLTolerentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load instead of continuing.
            handler.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The confirmation cannot be dismissed by touching outside; its callback moves
                // saveCardHolder to a pool thread because it queries the database.
                CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "保存", "是否保存名片？");
                dialog.setBtnOk("是");
                dialog.setCancelable(false);
                dialog.setCallBack(new Runnable() {
                    @Override
                    public void run() {
                        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                saveCardHolder();
                            }
                        });
                    }
                });
                dialog.show(ft, "save");
                break;
            case R.id.tv_go_back:
                // Until the card is known to be saved, leaving asks for confirmation; a successful
                // save finishes the activity itself.
                if (!isSave) {
                    onBackDialog();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button in the title bar.
        if (!isSave) {
            onBackDialog();
        } else {
            finish();
        }
    }

    /**
     * 保存cardHolder 到数据库
     */
    private void saveCardHolder() {

        // Nothing happens when no card was parsed from the intent.
        if (cardholder == null) return;
        String carduuid = cardholder.getUuid();
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        // Linear scan over every stored uuid; TextUtils.equals also counts two nulls as equal.
        List<String> allUuid = cardHolderDao.getAllUuidByCardHolder();
        for (String uuid : allUuid) {
            if (TextUtils.equals(carduuid, uuid)) {
                //保存过了
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("名片已保存");
                        tv_edit.setVisibility(View.GONE);
                        isSave = true;
                    }
                });
                return;
            }
        }

        //还需要对状态更新
        RemoteReceiveDao remoteReceiveDao = DaoFactory.createDao(RemoteReceiveDao.class);
        // The received record is marked by cardid before the update task is posted.
        remoteReceiveDao.updateTheStatusById(cardid);
        //保存并更新
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                // On the UI thread the update task is posted with the raw JSON, then event code 14
                // with the list position is broadcast and the screen closes.
                XMPPHelper.getInstance().getXMPPBinder().post(new RemoteExchangeUpdateTask(
                        RemoteExchangeSaveCardWebView.this, cardjson));
                ToastUtils.show("保存成功");
                EventBus.getDefault().post(new MessageEvent(14, position));
                finish();
            }
        });
    }

    //================================YzxAndItemListener 事件回调=========================================
    @JavascriptInterface
    @Override
    public void onShowYzx() {

        // Bridge methods are called from the WebView's own background thread, so the work is moved
        // onto the UI thread.
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                String yzxUrl = cardholder.getYzxurl();
                LogUtil.i("@@@新一指秀yzxUrl = " + yzxUrl);
                //判断yzxUrl的数值是否为空

                if (!TextUtils.isEmpty(yzxUrl)) {
                    //拼接yzx打开的url
                    cardholder.getBackgroundurl();

                    String loginUrl = null;
                    String yzx = cardholder.getYzxurl();
                    LogUtil.i("一指秀 cardHolder yzx = " + yzx);
                    //判断yzx是否已http头,是就需要替换为https://
                    if (yzx.startsWith("http://")) {
                        yzx = yzx.replace("http://", "https://");
                        loginUrl = yzx;
                        LogUtil.i("一指秀 cardHolder 替换过的 yzxurl = " + yzx);
                    } else if (yzx.startsWith("https://")) {
                        //已经是了就直接赋值
                        loginUrl = yzx;
                    } else {
                        // A value that is neither http nor https is replaced by a fixed page
                        // addressed by the card's uuid.
                        String uuid = cardholder.getUuid();
                        loginUrl = "https://cards.example/bizcard/yzx.jsp?uuid=" + uuid;
                    }
                    //只要判断不为空就已经激活了
                    Intent intent = new Intent(RemoteExchangeSaveCardWebView.this, WebViewLoginActivity.class);
                    // The new task flag is set because the activity is started from the bridge
                    // path; the extras tell WebViewLoginActivity this is a yzx view of card type
                    // 2.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("loginUrl", loginUrl);
                    intent.putExtra("key_is_yzx", true);
                    intent.putExtra("key_uuid", cardholder.getUuid());
                    intent.putExtra("key_card_type", 2);
                    startActivity(intent);
                } else {
                    String backgroundurl = cardholder.getBackgroundurl();
                    //判断是不是自己的名片
                    if ("#".equals(cardholder.getOwner())) {
                        ToastUtils.showToast(RemoteExchangeSaveCardWebView.this, "该名片的商务秀不存在", 0);
                    } else {

                        // An http or https background opens the activation page by uuid, without
                        // the key_uuid extra; a background starting with "m" shows a toast, and
                        // any other value does nothing.
                        if (backgroundurl.startsWith("http://") || backgroundurl.startsWith("https://")) {
                            String uuid = cardholder.getUuid();
                            //未激活处理
                            String loginUrl = "https://cards.example/bizcard/yzx.jsp?uuid=" + uuid;
                            //跳转到webview界面进行激活
                            Intent intent = new Intent(RemoteExchangeSaveCardWebView.this, WebViewLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("loginUrl", loginUrl);
                            intent.putExtra("key_is_yzx", true);
                            intent.putExtra("key_card_type", 2);
                            startActivity(intent);

                        } else if (backgroundurl.startsWith("m")) {
                            ToastUtils.showToast(RemoteExchangeSaveCardWebView.this, "该名片还没设置商务秀", 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onShowCShow() {

    }

    @JavascriptInterface
    @Override
    public void onClickHeadImg() {
        //不操作头像处理
    }

    //=========================================================================
    @JavascriptInterface
    @Override
    public void onShowItem(String itemtype, String itemdata) {

    }

    @Override
    public void onScanImg(int i, String tag) {

    }

    //==========================================================================
    public void onBackDialog() {
        // The dialog cannot be cancelled from outside, so only its two buttons close it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);
        View view = v.findViewById(R.id.view);
        view.setVisibility(View.VISIBLE);
        TextView id_name = (TextView) v.findViewById(R.id.id_name);
        // "是" dismisses and closes the screen without saving; "取消" only dismisses.
        id_name.setText("不保存该名片吗？");
        RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
        RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
        TextView tv_positive = (TextView) v.findViewById(R.id.tv_positive);
        TextView tv_nevetive = (TextView) v.findViewById(R.id.tv_nevetive);
        tv_positive.setText("是");
        tv_nevetive.setText("取消");

        bt_nevetive.setVisibility(View.VISIBLE);
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                    finish();
                }
            }
        });
        bt_nevetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }

            }
        });
        dialogBuilder.setView(v);
        // show returns the dialog, which is kept so the button handlers can dismiss it.
        alertDialog = dialogBuilder.show();
    }
}
