/*
 * Lists the business shows of the user's card holder in a local HTML page, through a JavaScript
 * bridge. Two paths meet in showInfo. On one, the WebView loads the page and sets isPageFinished.
 * On the other, loadYzxShow gathers card uuids on a worker thread, queryYzxShow asks the server
 * about them, and createShowJsons joins each answer with database data into JSON on another worker
 * thread; setJsons then turns the result into one array on the UI thread. uuidByYzxid is filled
 * while the JSON is built, and the bridge callbacks use it to map a show link back to a card.
 */
package com.telvano.contactcard.ui.evenmore.yzx.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.bean_v2.req.QueryYzxUpdateTimeV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.yzx.YzxShowNewBean;
import com.telvano.contactcard.bean.yzx.YzxUpdateTimeObj;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.savecard.YzxUpdateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商务秀: the business shows of the cards in the card holder, shown by the page yzx.html. The list
 * comes from /card/queryYzxUpdateTimev2 (update time, views, likes and cover of each show) and the
 * local card holder (name, company, picture, show link). The page gets it through setInfo and
 * calls back through the "setData" bridge: a tapped show opens in WebViewLoginActivity, a tapped
 * person opens that card.
 */
public class YzxShowActivity extends Activity implements View.OnClickListener, AndroidSetData.YzxShowListener {

    private TextView tv_yzx_show_back;
    private TextView tv_yzx_show_empty;
    private ProgressBar pb_yzx_show;
    private LinearLayout ll_yzx_show;
    /**
     * Created in code and released in onDestroy, where it is set to null so that showInfo stops
     * using it afterwards.
     */
    private WebView webView;

    /** The JSON array handed to the page, null until the list is loaded. */
    private String jsons;
    /**
     * Set by onPageFinished; showInfo waits for it because the javascript: calls need the loaded
     * page's setInfo and handler names.
     */
    private boolean isPageFinished = false;
    /** Show link (the yzxid the page reports) to card uuid. */
    private final Map<String, String> uuidByYzxid = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzx_show);
        tv_yzx_show_back = (TextView) findViewById(R.id.tv_yzx_show_back);
        tv_yzx_show_empty = (TextView) findViewById(R.id.tv_yzx_show_empty);
        pb_yzx_show = (ProgressBar) findViewById(R.id.pb_yzx_show);
        ll_yzx_show = (LinearLayout) findViewById(R.id.ll_yzx_show);
        tv_yzx_show_back.setOnClickListener(this);

        // The WebView is built from the application context rather than this activity, then added
        // to the layout by hand.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll_yzx_show.addView(webView);
        setWebView();
        // The page and the list load at the same time, and whichever finishes second triggers the
        // handoff in showInfo.
        webView.loadUrl(UrlConstants.URL_ASSETS_YZX);

        loadYzxShow();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        AndroidSetData setData = new AndroidSetData();
        setData.setContext(this);
        // The handlers installed by showInfo call this object by the name "setData".
        webView.addJavascriptInterface(setData, "setData");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_yzx_show.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                pb_yzx_show.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This can fire again on later loads; each time, a list that is already built is
                // handed to the page again.
                isPageFinished = true;
                showInfo();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page itself never navigates; its links are opened in the browser screen.
                Intent intent = new Intent(YzxShowActivity.this, WebViewLoginActivity.class);
                intent.putExtra("loginUrl", url);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Queries the shows of every card in the card holder that was not made on this phone. Needs a
     * user, as the other show queries do.
     */
    private void loadYzxShow() {
        final String check = CommonUtil.checkUserIsRegist(this);
        // An empty result from checkUserIsRegist means there is no user, so the list is set empty
        // with no database read and no request, and the empty text shows.
        if (TextUtils.isEmpty(check)) {
            setJsons(new ArrayList<String>());
            return;
        }
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // The card holder is read on the short pool, and the result is posted back to the
                // UI thread.
                List<String> uuidList = YzxUpdateTimeUtil.getAllUuidAndNotNativeByCardHolder();
                final String uuidStr = TextUtils.join(",", uuidList);
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // When there are no eligible cards, the list is set empty and no request
                        // is sent.
                        if (TextUtils.isEmpty(uuidStr)) {
                            setJsons(new ArrayList<String>());
                        } else {
                            queryYzxShow(uuidStr);
                        }
                    }
                });
            }
        });
    }

    private void queryYzxShow(String uuidStr) {
        String uid = CommonUtil.getUserUid(this);
        // All uuids go in one request as a comma-joined string; for example, cards a, b and c give
        // "a,b,c".
        QueryYzxUpdateTimeV2 queryYzxUpdateTimeV2 = new QueryYzxUpdateTimeV2("10000", uid, uuidStr, CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(this, "https://card-service.example/mobile/card/queryYzxUpdateTimev2", queryYzxUpdateTimeV2, new HttpUtilsV2.HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfoV2 mPostBasic) {
                // Only errorcode 1 is treated as success. Any other code, a null response or
                // onFailure all end in the same toast and an empty list, so the page still gets
                // "[]" and the empty text shows.
                if (mPostBasic != null && mPostBasic.getErrorcode() == 1) {
                    final ArrayList<YzxUpdateTimeObj> list = mPostBasic.getYzxupdatetimelist();
                    // The list is turned into JSON on a worker thread because every show needs
                    // several database reads.
                    ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<String> items = createShowJsons(list);
                            CommonUtil.runOnUiThead(new Runnable() {
                                @Override
                                public void run() {
                                    setJsons(items);
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.show("服务器错误或网络不给力");
                    setJsons(new ArrayList<String>());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                ToastUtils.show("服务器错误或网络不给力");
                setJsons(new ArrayList<String>());
            }
        });
    }

    /**
     * One JSON object per show whose card is still in the card holder with a show link. Runs off
     * the UI thread because it reads the database.
     */
    private List<String> createShowJsons(List<YzxUpdateTimeObj> list) {
        List<String> items = new ArrayList<String>();
        if (list == null) {
            return items;
        }
        CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao chItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        for (int i = 0; i < list.size(); i++) {
            YzxUpdateTimeObj obj = list.get(i);
            if (obj == null) {
                continue;
            }
            String uuid = obj.getUuid();
            // A card with no stored show link is skipped, as is a uuid whose id no longer resolves
            // to a card.
            if (TextUtils.isEmpty(chDao.getYzxUrlByUuid(uuid))) {
                continue;
            }
            int cardId = chDao.getIdByUuid(uuid);
            CardHolder card = chDao.getCardById(cardId);
            if (card == null) {
                continue;
            }
            String yzx = getYzxUrl(card);
            // The first value of each field list is used, and an empty list gives an empty name or
            // company.
            List<String> names = chItemDao.getFieldValueByCardIdAndType(cardId, 1);
            List<String> companys = chItemDao.getFieldValueByCardIdAndType(cardId, 7);
            String name = names.size() != 0 ? names.get(0) : "";
            String company = companys.size() != 0 ? companys.get(0) : "";
            // i is the position in the server list and is passed to the bean as a string.
            YzxShowNewBean bean = new YzxShowNewBean(uuid, chDao.getHeadUrlByUuid(uuid), name, company, yzx,
                    obj.getYzxupdatetime(), String.valueOf(obj.getViewcount()), String.valueOf(obj.getZancount()),
                    String.valueOf(i), "1", obj.getCoverurl());
            try {
                items.add(JsonUtils.createYzxShow2GsonByDisableHtmlEscaping(bean));
                // The entry is added only after its JSON was built, so every link in the page has
                // a uuid here. The key is the link rewritten by getYzxUrl, not the stored one.
                uuidByYzxid.put(yzx, uuid);
            } catch (NumberFormatException e) {
                // An update time that is not a number of seconds cannot be shown as a date.
                LogUtil.i("YzxShowActivity:bad yzxupdatetime " + obj.getYzxupdatetime());
            }
        }
        return items;
    }

    /**
     * The show link of a card: http is upgraded to https, and a bare id becomes the yzx.jsp page
     * (with the template id of a web background as cid), as the other show lists build it.
     */
    private String getYzxUrl(CardHolder card) {
        String yzx = card.getYzxurl();
        String backgroundurl = card.getBackgroundurl();
        if (yzx.startsWith("http://")) {
            return yzx.replace("http://", "https://");
        } else if (yzx.startsWith("https://")) {
            return yzx;
        } else if (backgroundurl != null && (backgroundurl.startsWith("http://") || backgroundurl.startsWith("https://"))) {
            // getQueryParameter gives null when the background has no id parameter, and then the
            // cid part is left off.
            String cid = Uri.parse(backgroundurl).getQueryParameter("id");
            return "https://card-service.example/mobile/yzx.jsp?id=" + yzx + (cid != null ? "&cid=" + cid : "");
        } else {
            return "https://card-service.example/mobile/yzx.jsp?id=" + yzx;
        }
    }

    private void setJsons(List<String> items) {
        // A result that arrives after the screen has started finishing is dropped.
        if (isFinishing()) {
            return;
        }
        // For example, two items {..} and {..} give "[{..},{..}]", and no items give "[]", which
        // the page still receives.
        jsons = "[" + TextUtils.join(",", items) + "]";
        tv_yzx_show_empty.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        showInfo();
    }

    /**
     * Hands the list to the page once both the page and the list are there, then points the
     * page's click handlers at the bridge.
     */
    private void showInfo() {
        // The two async paths can finish in either order. If the page finishes first, this returns
        // until setJsons arrives, and the reverse also holds.
        if (!isPageFinished || jsons == null || webView == null) {
            return;
        }
        // The JSON goes inside a single-quoted JS string, so backslashes are doubled and quotes
        // escaped. A literal % becomes %25 so that the javascript: URL decoding gives it back; for
        // example, 50% is sent as 50%25.
        webView.loadUrl("javascript:setInfo('" + jsons.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "');");
        // After setInfo, the page's global click functions are reassigned to forward taps to the
        // bridge. Each loadUrl runs as its own javascript: URL.
        webView.loadUrl("javascript:clickYzxShow = function(yzxid, showname, cover){"
                + " setData.clickYzxShowByAndroid(yzxid, showname, cover); };");
        webView.loadUrl("javascript:clickUser = function(yzxid){ setData.clickUserByAndroid(yzxid); };");
    }

    @JavascriptInterface
    @Override
    public void onYzxShow(final String yzxid, String st_showname, String st_cover) {
        // Bridge calls arrive on a WebView thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A tap that reports no link is ignored.
                if (TextUtils.isEmpty(yzxid)) {
                    return;
                }
                Intent intent = new Intent(YzxShowActivity.this, WebViewLoginActivity.class);
                // No "data" extra is set, so leaving WebViewLoginActivity does not post the reload
                // event.
                intent.putExtra("loginUrl", yzxid);
                intent.putExtra("key_is_yzx", true);
                // This is null when the link is not in the map, and it is then sent as a null
                // extra.
                intent.putExtra("key_uuid", uuidByYzxid.get(yzxid));
                intent.putExtra("key_card_type", 2);
                startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onclickUser(final String yzxid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lookup runs on the UI thread, and a link that is not known gives no uuid, so
                // the tap is ignored.
                String uuid = uuidByYzxid.get(yzxid);
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
                int cardid = chDao.getIdByUuid(uuid);
                // An id of 0 is treated as no row for this uuid, which covers a card deleted after
                // the list was built.
                if (cardid == 0) {
                    ToastUtils.show("名片不存在或已删除");
                    return;
                }
                Intent intent = new Intent(YzxShowActivity.this, CardHolderInfoNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", cardid);
                bundle.putString("key_uuid", uuid);
                bundle.putInt("jumpType", 5);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_yzx_show_back) {
            // The back text only finishes this screen; no event is posted.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, detached from its parent and then destroyed, and is set to null
        // so late showInfo calls return early.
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
