/*
 * Shows a card that arrived by remote update next to the locally stored card with the same uuid,
 * and on confirmation writes the incoming card into the local database. onInited parses the intent
 * extras into cardholder, which picks the page template and feeds both pager fragments; the radio
 * group and the pager keep each other in step. onComplete asks for confirmation, then
 * updateCardHolder works on a background pool and posts all UI work back to the main thread. It
 * replaces the local card only when the incoming version is higher, or hands the raw JSON to a
 * task when no local card exists, then reports a sync log, may save to contacts, posts a refresh
 * event and finishes.
 */
package com.telvano.contactcard.ui.exchange.web;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.MyFragmentPagerAdapter;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactCardInfo;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.RemoteReceiveDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.task.RemoteExchangeUpdateTask;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.exchange.fragment.RetomeExchangeNewCardFragment;
import com.telvano.contactcard.ui.exchange.fragment.RetomeExchangeOldCardFragment;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.SaveContactInfoUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 *  远程更新页，从远程更新过来为跳转此界面
 */
public class RemoteExchangeUpdateCardActivity extends AddCardInfoBaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, AndroidSetData.YzxAndItemListener{

    /**
     * Inflated root layout, kept so onInited can look up the pager inside it.
     */
    private View view;
    private ViewPager vp;
    /**
     * Index 0 holds the incoming card and index 1 the local one; the radio handlers and onShowYzx
     * rely on this order.
     */
    private ArrayList<Fragment> fragments;

    /**卡片数据，来自远程更新*/
    private String cardjson;
    /**
     * Template page chosen by getLoginUrlByCardHolder; it stays null when no card could be parsed
     * from the intent.
     */
    private String loginUrl;
    /**
     * Incoming card parsed from cardjson; null when the "updatecard" extra is empty or missing.
     */
    private CardHolder cardholder;
    /**
     * Id of the remote receive record whose status updateCardHolder changes; 0 when the extra is
     * absent.
     */
    private int cardid;
    /**
     * List position handed back in the refresh event; -1 when the extra is absent.
     */
    private int position;

    @Override
    public String setTitle() {
        return "远程更新名片";
    }

    @Override
    public View onCreateFrameLayoutView() {
        //加载ViewPager，包含两个图片显示区Pager
        view = View.inflate(this, R.layout.activity_add_card_template, null);
        return view;
    }

    @Override
    public void onInited() {
        // Must run first, because cardholder, cardjson and loginUrl are read by every step below.
        getLastIntent();
        if(cardholder!=null){
            //根据名片样式获取模板url
            getLoginUrlByCardHolder(cardholder);
        }
        //找到id
        vp = (ViewPager) view.findViewById(R.id.fl_fragment);
        //创建Fragment
        RetomeExchangeNewCardFragment newCardFragment = RetomeExchangeNewCardFragment.newInstance(this, loginUrl, cardholder, cardjson);
        // The old-card page gets only the uuid of the incoming card, so it shows whatever local
        // card shares that uuid.
        RetomeExchangeOldCardFragment oldCardFragment = RetomeExchangeOldCardFragment.newInstance(this, cardholder.getUuid());
        //初始化fragments
        fragments = new ArrayList<>();
        fragments.add(newCardFragment);
        fragments.add(oldCardFragment);
        //为ViewPager填充数据源
        vp.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragments));

        //在setAdapter之后调用，默认显示viewpager中第一张图片
        vp.setCurrentItem(0);


        //设置RadioGroup监听
        rg.setOnCheckedChangeListener(this);

        //设置ViewPager监听
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup rg, int checkedId) {
        // The hint text tv_multiplex_text is shown only while the incoming card (page 0) is
        // visible; passing false switches pages without animation.
        if(checkedId == rb1.getId()){
            //设置要显示viewpager中的图片下标
            vp.setCurrentItem(0, false);
            tv_multiplex_text.setVisibility(View.VISIBLE);
        }else if(checkedId == rb2.getId()){
            //设置要显示viewpager中的图片下标
            vp.setCurrentItem(1, false);
            tv_multiplex_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // Mirror of onCheckedChanged for swipes; the two handlers can trigger each other, but each
        // one only re-applies a state that is already set.
        if(i == 0){
            //选中对应的RadioButton
            rb1.setChecked(true);
            tv_multiplex_text.setVisibility(View.VISIBLE);
        }else if(i == 1){
            //选中对应的RadioButton
            rb2.setChecked(true);
            tv_multiplex_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete() {
        // The base class finishes its own completion work before the confirmation dialog is built.
        super.onComplete();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The dialog cannot be dismissed by back or an outside tap, and only the OK button starts
        // the update; the activity stays open otherwise.
        CommonDialogFragment dialog = CommonDialogFragment.newInstance(RemoteExchangeUpdateCardActivity.this, "更新", "是否更新名片？");
        dialog.setBtnOk("是");
        dialog.setCancelable(false);
        dialog.setCallBack(new Runnable() {
            @Override
            public void run() {
                updateCardHolder();
            }
        });
        dialog.show(ft, "update");

    }


    /**
     * 更新名片：先更新名片数据，再删除旧名片项并写入新名片项
     */
    private void updateCardHolder() {
        // Database work runs on a pool thread, so every toast, view change and finish below is
        // posted back through runOnUiThead.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                //改变远程接收记录的状态
                RemoteReceiveDao remoteReceiveDao = DaoFactory.createDao(RemoteReceiveDao.class);
                // The receive record is marked before the version check, so it is marked even when
                // the local card is left unchanged.
                remoteReceiveDao.updateTheStatusById(cardid);
                //存在版本比较，只有本地名片版本号小于更新名片版本号时才能更新本地名片
                String uuid = cardholder.getUuid();
                int version = cardholder.getVersion();
                CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                CardHolder cardHolder = cardHolderDao.getCardHolderByUuid(uuid);
                CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
                if (cardHolder != null ) {
                    if (version > cardHolder.getVersion()) {
                        // Taking over the stored row id makes the update hit the existing row and
                        // ties the new items to it.
                        cardholder.setId(cardHolder.getId());
                        //更新名片信息
                        cardHolderDao.updateCardHolder(cardholder);
                        //删除名片信息项
                        cardHolderItemDao.deleteCardHolderItem(cardHolder);
                        //更新名片信息项
                        ArrayList<CardHolderItem> items = cardholder.getCarditems();
                        if (items != null) {
                            for (CardHolderItem item : items) {
                                int type = item.getType();
                                String typedescription = item.getTypedescription();
                                String value = item.getValue();
                                CardHolderItem cardHolderItem = new CardHolderItem(cardholder.getId(), type, typedescription, value, 0);
                                cardHolderItemDao.addMyCardItem(cardHolderItem);
                            }
                            // The sync report and the contact save happen only when the incoming
                            // card carries an item list.
                            final String carduuid = cardholder.getUuid();
                            //同步到服务器
                            CommonUtil.runOnUiThead(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread and does nothing without a network
                                    // connection.
                                    boolean isNet = CommonUtil.isNetConnected(RemoteExchangeUpdateCardActivity.this);
                                    if (isNet) {
                                        SyncUtils syncUtils = new SyncUtils(RemoteExchangeUpdateCardActivity.this);
                                        //检查用户是否已经登录
                                        String userphone = CommonUtil.checkUserIsRegist(RemoteExchangeUpdateCardActivity.this);
                                        if (!TextUtils.isEmpty(userphone)) {
                                            // The sync goes ahead only when the returned value
                                            // equals "0"; any other non-empty value skips it
                                            // without a log line.
                                            if (TextUtils.equals(userphone, "0")) {
                                                String uid = CommonUtil.getUserUid(RemoteExchangeUpdateCardActivity.this);
                                                // The anchor is stored per user id in the
                                                // "filename_sync" preference file and defaults to
                                                // "0".
                                                String lastanchor = ConfigPreUtil.getStringForFile(RemoteExchangeUpdateCardActivity.this, "filename_sync", "lastanchor_" + uid, "0");
                                                String ismycard = "0";
                                                String opttype = "2";
                                                String data = getCardHoldersJsons(carduuid);
                                                // The log entry is comma-joined: uuid, ismycard "0",
                                                // opttype "2", then the Base64 card data, for
                                                // example "u1,0,2,eyJ...".
                                                String synclog = carduuid + "," + ismycard + ","
                                                        + opttype + "," + data;

                                                SetSynclogV2 setSynclogV2 = new SetSynclogV2(
                                                        "10000",
                                                        uid,
                                                        lastanchor,
                                                        CommonUtil.systemTime(),
                                                        synclog,
                                                        CommonUtil.systemTime()
                                                );
                                                // Both callbacks are empty, so the outcome of the
                                                // sync report is not acted on.
                                                syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                                    @Override
                                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor) {

                                                    }

                                                    @Override
                                                    public void fialSyncRun(int errorcode, String errormessage) {

                                                    }
                                                });
                                            }
                                        } else {
                                            Log.i("TAG", "还没登录，不做同步上报");
                                        }
                                    }
                                }
                            });
                            //判断是否自动保存名片到通讯录
                            autoSaveContact(items);
                        }
                    } else {
                        // The incoming version is not newer, so nothing is written and the user is
                        // told the card is already saved.
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("名片已保存");
                                tv_multiplex_text.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    //添加名片信息
                    ThreadManager.getInstance().createShortPool().execute(new RemoteExchangeUpdateTask(RemoteExchangeUpdateCardActivity.this, cardjson));
                }
                //提示更新成功并关闭界面
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("更新名片成功");
                        //发送刷新通知
                        EventBus.getDefault().post(
                                new MessageEvent(15, RemoteExchangeUpdateCardActivity.this.position));
                        finish();
                    }
                });
            }
        });

    }

    /**
     * 描述：保存名片到通讯录
     */
    private void autoSaveContact(List<CardHolderItem> items) {
        //获取是否被用户设置为自动保存名片信息
        boolean isAutosave = ConfigPreUtil.getBoolean(this, "is_autosave_contectcard", false);
        if (isAutosave) {
            //保存名片信息
            ContactCardInfo cci = new ContactCardInfo();
            List<String> phones = new ArrayList<>();
            List<String> dianhuas = new ArrayList<>();
            List<String> companys = new ArrayList<>();
            List<String> posts = new ArrayList<>();
            List<String> addresses = new ArrayList<>();
            List<String> emails = new ArrayList<>();
            List<String> faxs = new ArrayList<>();
            List<String> websites = new ArrayList<>();
            List<String> bumens = new ArrayList<>();
            // Each numeric type code sends its value to one list; type 1 sets the name, so a later
            // type-1 item overwrites an earlier one, and codes not listed here are dropped.
            for (CardHolderItem item : items) {
                int type = item.getType();
                String value = item.getValue();
                if (cci != null) {
                    if(type == 1){
                        cci.setName(value);
                    }else if(type == 3){
                        phones.add(value);
                    }else if(type == 4){
                        dianhuas.add(value);
                    }else if(type == 7){
                        companys.add(value);
                    }else if(type == 13){
                        posts.add(value);
                    }else if(type == 9){
                        addresses.add(value);
                    }else if(type == 6){
                        emails.add(value);
                    }else if(type == 5){
                        faxs.add(value);
                    }else if(type == 11){
                        websites.add(value);
                    }else if(type == 8){
                        bumens.add(value);
                    }
                }
            }
            // Lists may be empty when the card has no items of that type.
            saveContactInfo(cci, phones, dianhuas, companys, posts, addresses, emails, faxs, websites, bumens);
        }
    }
    /**
     * 保存名片到通讯录
     * @param companys 公司
     * @param posts 职务
     * @param addresses 地址
     */
    private void saveContactInfo(ContactCardInfo cci, List<String> phones, List<String> dianhuas, List<String> companys, List<String> posts, List<String> addresses, List<String> emails, List<String> faxs, List<String> websites, List<String> bumens) {
        // Only the name is taken from cci; every other field comes from the lists.
        SaveContactInfoUtil.saveContact3(this, cci.getName(), phones, dianhuas, companys, posts, addresses, emails, faxs, websites,bumens);
    }

    @Override
    public void onGoBack() {
        // Leaves at once without any confirmation or result.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same as onGoBack, so the back key never reaches the base class handling.
        finish();
    }

    /**
     * 获取远程更新名片跳转来的数据
     */
    private void getLastIntent() {
        Intent intent = getIntent();
        cardjson = intent.getStringExtra("updatecard");
        cardid = intent.getIntExtra("id", 0);
        position = intent.getIntExtra("key_position", -1);
        // When the extra is empty cardholder stays null, and onInited then skips template
        // selection.
        if (!TextUtils.isEmpty(cardjson)) {
            cardholder = JsonUtils.parseExchangeJsonToCardHolder(cardjson);
        }
    }

    /**
     * 获取名片请求链接
     */
    private void getLoginUrlByCardHolder(CardHolder cardHolder) {
        // A null, non-numeric or out-of-range style falls back to template 1; for example "3"
        // gives template 3, while "7" and "abc" both give template 1.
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

    /**
     * Called from the page script, which runs off the main thread; page 0 shows the incoming card,
     * page 1 re-reads the local card by the same uuid and does nothing if it is missing.
     */
    @JavascriptInterface
    @Override
    public void onShowYzx() {
        int currentitem = vp.getCurrentItem();
        if (currentitem == 0) {
            showYzx(cardholder);
        } else if (currentitem == 1) {
            CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
            CardHolder cardholder2 = cardholderDao.getCardHolderByUuid(cardholder.getUuid());
            if (cardholder2 != null) {
                showYzx(cardholder2);
            }
        }
    }
    /**
     * Left empty, so this callback has no effect.
     */
    @Override
    public void onShowCShow() {
    }
    /**
     * Left empty, so item clicks from the page do nothing here.
     */
    @JavascriptInterface
    @Override
    public void onShowItem(String itemtype, String itemdata) {
    }

    public void showYzx(final CardHolder cardholder) {
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                String yzxUrl = cardholder.getYzxurl();
                LogUtil.i("@@@新一指秀yzxUrl = " + yzxUrl);
                if (!TextUtils.isEmpty(yzxUrl)) {
                    String yzx = cardholder.getYzxurl();
                    LogUtil.i("一指秀 cardHolder yzx = " + yzx);
                    String yzxurl;
                    if (yzx.startsWith("http://")) {
                        yzxurl = yzx.replace("http://", "https://");
                        //如果 yzx以http://开头 那么进行处理
                        LogUtil.i("一指秀 cardHolder 替换过的 yzxurl = " + yzxurl);
                    } else if (yzx.startsWith("https://")) {
                        yzxurl = yzx;
                    } else {
                        yzxurl = "https://card.example/bizcard/yzx.jsp?uuid=" + cardholder.getUuid();
                    }
                    LogUtil.i("一指秀 cardHolder yzxurl = " + yzxurl);
                    Intent intent = new Intent(RemoteExchangeUpdateCardActivity.this, WebViewLoginActivity.class);
                    // NEW_TASK is set on the intent that starts the web page.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("loginUrl", yzxurl);
                    intent.putExtra("key_is_yzx", true);
                    intent.putExtra("key_uuid", cardholder.getUuid());
                    intent.putExtra("key_card_type", 2);
                    startActivity(intent);
                } else {
                    // Without a show address: owner "#" gives the "does not exist" toast; an http
                    // or https background opens the fixed page, without the key_uuid extra; a
                    // background starting with "m" gives the "not set yet" toast; any other value
                    // does nothing.
                    LogUtil.i("@@@该名片还没设置一指秀");
                    String backgroundurl = cardholder.getBackgroundurl();
                    if (!"#".equals(cardholder.getOwner())) {
                        //发现URL
                        if (backgroundurl.startsWith("http://") || backgroundurl.startsWith("https://")) {
                            String yzxurl = "https://card.example/bizcard/yzx.jsp?uuid=" + cardholder.getUuid();

                            Intent intent = new Intent(RemoteExchangeUpdateCardActivity.this, WebViewLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("loginUrl", yzxurl);
                            intent.putExtra("key_is_yzx", true);
                            intent.putExtra("key_card_type", 2);
                            startActivity(intent);
                        } else if (backgroundurl.startsWith("m")) {
                            ToastUtils.showToast(RemoteExchangeUpdateCardActivity.this, "该名片还没设置商务秀", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtils.showToast(RemoteExchangeUpdateCardActivity.this, "该名片的商务秀不存在", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Left empty, so head-image taps from the page are ignored.
     */
    @JavascriptInterface
    @Override
    public void onClickHeadImg() {

    }

    /**
     * Left empty, so scan requests are ignored on this screen.
     */
    @Override
    public void onScanImg(int index, String textvalue) {

    }

    /**
     * Builds the sync payload from the stored card rather than the incoming object, so it reflects
     * the items just written by updateCardHolder.
     */
    public String getCardHoldersJsons(String uuid) {
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        List<JSONObject> carditem = new ArrayList<>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            // Each item becomes one JSON object made from its type, description and value, in the
            // order the DAO returns them.
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        // The JSON text is turned into bytes with the platform default charset and then Base64
        // encoded for the comma-separated sync log.
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }
}
