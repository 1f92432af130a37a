/*
 * Edits one saved card and writes it back to the local database and the server. The card comes in
 * through the intent extras, and its stored items are rebuilt as editable rows in three
 * containers: basic, contact and detail. Items of type 10000 and above go into a separate
 * scanned-image list instead. The user can change the head image, the template, the linked show
 * and the rows. Saving runs verifyNull, then cardImageHelper.uploadImage, then onUploadEnd and
 * completeSuccess. completeSuccess runs updateDB on a worker thread and then, on the UI thread, a
 * sync-log upload, ending in updateComplete, which posts an update request and returns the card
 * with result 211. Shared fields such as backgroundurl, tempId, cardstyleid, yzxID, headimgurl and
 * itemBeans carry the edits between these steps. Rows added in child screens arrive as EventBus
 * events, and the activity is registered for them from onInited until onDestroy.
 */
package com.telvano.contactcard.ui.card;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.bean.ItemBean;
import com.telvano.contactcard.bean.ItemViews;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.SelectRecode;
import com.telvano.contactcard.bean.bean_v2.req.CreateCardV2;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.card.CreateCard;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.dao.RCardSelectCodeDao;
import com.telvano.contactcard.dao.SelectRecordDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.AddCardContactModeNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardDetailedInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardTemplate;
import com.telvano.contactcard.ui.addcardinfo.AddEvenMoreNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddScanImgActivity;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.yzx.YzxActivity;
import com.telvano.contactcard.utils.CardHolderUtilHelper;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShareCropUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.dialog.PictureAlertDialog;
import com.telvano.contactcard.utils.dialog.ShowHotDialog;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.view.AddCardInfo2Layout;
import com.telvano.contactcard.view.dialog.PinWheelDialog;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑名片界面
 */
public class CardInfoEditNewActivity extends AddCardInfoBaseActivity implements View.OnClickListener, CardImageHelper.ImageUploadListener, PictureAlertDialog.NoPhoneListener,ShareCropUtil.ShareCrop {

    /**
     * Tag passed to the Log calls in this class.
     */
    private static final String TAG = CardInfoEditNewActivity.class.getSimpleName();

    private AddCardInfo2Layout addCardInfo2Layout;
    private CardItemDefineDao cardItemDefineDao;
    /**
     * Each of these three lists is handed to cardUtilHelper together with one container (basic,
     * contact or detail) whenever a row is built in that container.
     */
    private ArrayList<FrameLayout> fl_belete_base_info_list;
    private ArrayList<FrameLayout> fl_belete_contact_mode_list;
    private ArrayList<FrameLayout> fl_belete_detail_info_list;

    /**
     * List index received under "key_position"; it is sent back in the result intent and in the
     * update event so the caller can locate the card.
     */
    private int position;
    /**
     * Card deserialized from the extras; updateDB changes it in place, and updateComplete returns
     * it to the caller.
     */
    private MyCard myCard;

    private MyCardsDao myCardDao;
    private MyCardItemDao myCardItemDao;

    private RelativeLayout header_personal_show;
    private ImageView iv_add_card_head;
    private TextView tv_add_card_personal_show;
    private TextView tv_add_even_more_post;
    private TextView tv_add_card_contact_method;
    private TextView tv_add_card_detailed_info;
    private TextView tv_add_card_template;
    private TextView tv_add_card_template_name;
    private TextView tv_add_card_remark;
    private TextView tv_show_yzx_name;
    private TextView tv_desc2;
    private Button btn_delete;
    private Button btn_add;

    private FrameLayout fl_delete_yzx;
    private Button btn_delete_yzx;
    private RelativeLayout rl_card_template;
    private LinearLayout ll_add_card_basic_info;
    private LinearLayout ll_add_card_contact_method;
    private LinearLayout ll_add_card_detailed_info;
    private LinearLayout ll_add_card_remark;

    /**
     * Uploads the head image; because this activity is passed in, the helper can report through
     * onUploadBegin and onUploadEnd.
     */
    private CardImageHelper cardImageHelper;
    /**
     * Either a bare template code starting with "m" or a URL; it is set from the card, may be
     * replaced by the stored select record or a template result, and is saved by updateDB.
     */
    private String backgroundurl;
    private String templateName;
    private String cardstyleid;
    private String headimgurl;
    private String remark;
    private String yzxUrl;
    /**
     * A non-null value means a show is attached; it controls the delete button and is what
     * updateDB and updateCardV2 persist and send.
     */
    private String yzxID;
    private String yzxName;
    private int verson;
    /**
     * Copied from the card; updateDB stores the show name in preferences under this key.
     */
    private String uuid;
    private List<String> baseinfo_field;
    /**
     * Holds the card's stored items while the screen loads; updateDB replaces it with the rebuilt
     * list, and updateComplete attaches that list to the card.
     */
    private List<MyCardItem> myCardItems;
    private SweetAlertDialog sweetDialog;
    private Handler handler;
    /**
     * Progress dialog shown when a save starts; it is dismissed when the name is empty, when the
     * upload reports failure, or in updateComplete.
     */
    private PinWheelDialog pin;
    private TextView tv_desc_template;
    /**
     * Template id derived in initYzxUrl, possibly replaced by setBackGroudInfo or a template
     * result; saveLastBg writes nothing while it is null.
     */
    private String tempId;
    private CardHolderUtilHelper cardUtilHelper;
    private  boolean isDef=true;

    /**
     * Items with type 10000 and above; event code 23 replaces the list, and dealScanImgData saves
     * it.
     */
    private ArrayList<ItemBean> itemBeans;
    private RelativeLayout rl_add_scan_img;
    private TextView tv_add_scan_img_hide;
    private RelativeLayout rl_add_scan_img_title;


    @Override
    public String setTitle() {
        // Title text the base activity shows for this screen.
        return "编辑";
    }

    /**
     * The list and the Handler are created here, before onInited runs; the Handler binds to the
     * constructing thread's looper, which for an activity is the main thread.
     */
    public CardInfoEditNewActivity() {
        itemBeans = new ArrayList<>();
        handler = new Handler();
    }

    @Override
    public View onCreateFrameLayoutView() {
        // The layout is inflated without a parent, and the returned view is hosted by the base
        // activity; tv_multiplex_text is a base-class view that is made visible here.
        View view = View.inflate(this, R.layout.activity_add_card_info, null);
        tv_multiplex_text.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onInited() {
        // Registration comes first so that events posted by child screens reach onEventMainThread;
        // onDestroy removes it.
        EventBus.getDefault().register(this);
        cardImageHelper = new CardImageHelper(this);
        cardUtilHelper = new CardHolderUtilHelper(this);
        // Step order matters: myCard must be read, the DAOs created and the containers found
        // before initItemViews uses them, and listeners are attached last.
        closeKeyBoard();
        // 获得上个界面传递过来的数据
        getLastPagerData();
        initDataBaseAndList();
        initViews();
        initItemViews();
        initListener();
    }

    // 隐藏软键盘
    public void closeKeyBoard() {
        // Keeps the soft keyboard hidden when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void getLastPagerData() {
        Intent intent = getIntent();
        // The extras must contain "key_position" and a serializable "myCard"; with no extras the
        // bundle is null, and with no card myCard.toString() throws, so either case ends in a
        // NullPointerException.
        Bundle bundle = intent.getExtras();
        position = bundle.getInt("key_position");
        LogUtil.i("@@@CardInfoEditNewActivity:position = " + position);
        myCard = (MyCard) bundle.getSerializable("myCard");
        Log.e(TAG, myCard.toString());
        // This is only the starting value; initItemViews and setBackGroudInfo may replace it.
        backgroundurl = myCard.getBackgroundurl();
    }

    private void initDataBaseAndList() {
        myCardDao = DaoFactory.createDao(MyCardsDao.class);
        myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
        fl_belete_base_info_list = new ArrayList<>();
        fl_belete_contact_mode_list = new ArrayList<>();
        fl_belete_detail_info_list = new ArrayList<>();
    }

    private void initViews() {
        iv_add_card_head = (ImageView) findViewById(R.id.iv_add_card_head);
        iv_add_card_head.setImageResource(R.drawable.defaultheadv3);
        tv_add_even_more_post = (TextView) findViewById(R.id.tv_add_even_more_post);
        tv_add_card_contact_method = (TextView) findViewById(R.id.tv_add_card_contact_method);
        tv_add_card_detailed_info = (TextView) findViewById(R.id.tv_add_card_detailed_info);
        ll_add_card_basic_info = (LinearLayout) findViewById(R.id.ll_add_card_basic_info);
        ll_add_card_contact_method = (LinearLayout) findViewById(R.id.ll_add_card_contact_method);
        ll_add_card_detailed_info = (LinearLayout) findViewById(R.id.ll_add_card_detailed_info);
        ll_add_card_remark = (LinearLayout) findViewById(R.id.ll_add_card_remark);
        tv_add_card_personal_show = (TextView) findViewById(R.id.tv_add_card_personal_show);
        rl_card_template = (RelativeLayout) findViewById(R.id.rl_card_template);
        header_personal_show = (RelativeLayout) findViewById(R.id.header_personal_show);
        tv_add_card_template_name = (TextView) findViewById(R.id.tv_add_card_template_name);
        tv_add_card_template = (TextView) findViewById(R.id.tv_add_card_template);
        tv_add_card_remark = (TextView) findViewById(R.id.tv_add_card_remark);
        tv_show_yzx_name = (TextView) findViewById(R.id.tv_show_yzx_name);
        tv_desc2 = (TextView) findViewById(R.id.tv_desc2);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_add= (Button) findViewById(R.id.btn_add);
        tv_add_scan_img_hide = (TextView) findViewById(R.id.tv_add_scan_img_hide);
        ll_add_card_remark.setVisibility(View.GONE);
        tv_add_card_remark.setVisibility(View.GONE);
        fl_delete_yzx = (FrameLayout) findViewById(R.id.fl_delete_yzx);
        btn_delete_yzx = (Button) findViewById(R.id.btn_delete_yzx);

        tv_desc_template = (TextView) findViewById(R.id.tv_desc_template);

        rl_add_scan_img_title = (RelativeLayout) findViewById(R.id.rl_add_scan_img_title);
        rl_add_scan_img = (RelativeLayout) findViewById(R.id.rl_add_scan_img);
        rl_add_scan_img_title.setVisibility(View.VISIBLE);
        rl_add_scan_img.setVisibility(View.VISIBLE);
    }

    private void initItemViews() {

        // The three fixed basic fields (name, position, company) are built first by
        // initInfoDefItemView; verifyNull relies on the name row being the first child of this
        // container.
        baseinfo_field = new ArrayList<>();
        baseinfo_field.add("姓名");
        baseinfo_field.add("职位");
        baseinfo_field.add("单位");
        // 姓名.职位.单位.
        int cardId = myCard.getId();
        cardUtilHelper.initInfoDefItemView(myCardItemDao, cardId, ll_add_card_basic_info, baseinfo_field);
        // The card's stored items, each of which is turned into a row or a scanned-image entry
        // below.
        myCardItems = myCardItemDao.getAllMyCardItem(cardId);
        boolean isCompany = false;
        boolean isJob = false;
        // Only the first item of type 13 and the first of type 7 are skipped here; any later item
        // of either type falls through and is handled like the others.
        for (MyCardItem myCardItem : myCardItems) {
            if (!isCompany && myCardItem.getType() == 13) {
                isCompany = true;
                continue;
            } else if (!isJob && myCardItem.getType() == 7) {
                isJob = true;
                continue;
            }
            int itemtype = myCardItem.getType();
            int showtype = 0;
            // Type sets the container: below 100 the definition table decides, 100–199 maps to 2
            // (contact) and 200–299 to 3 (detail); for example, type 150 gives showtype 2. Types
            // of 10000 and above only join itemBeans and keep showtype 0, as do types 300–9999.
            if (itemtype < 100) {
                showtype = cardItemDefineDao.getShowTypeByType(itemtype);
            } else if (itemtype >= 100 && itemtype < 200) {
                 showtype = 2;
            } else if (itemtype >= 200 && itemtype < 300) {
                 showtype = 3;
            } else if (itemtype>=10000){
                ItemBean itemBean = new ItemBean(myCardItem.getType(), myCardItem.getTypedescription(), myCardItem.getValue());
                itemBeans.add(itemBean);
            }
            // The label is rewritten on each pass, so after the loop it reflects every scanned
            // item collected; when the card has no items the loop never runs and the layout's
            // default text stays.
            if (itemBeans.size()>0){
                tv_add_scan_img_hide.setText("已添加");
            }else {
                tv_add_scan_img_hide.setText("未添加");
            }
            String typedescription = myCardItem.getTypedescription();
            String value = myCardItem.getValue();
            ItemViews iv = new ItemViews(itemtype, typedescription, value);
            // A showtype of 0 builds no row, so scanned-image items appear only through itemBeans.
            initItemViewByShowType(showtype, cardId, iv);
        }
        // yzxurl
        initYzxUrl(myCard.getYzxurl(),myCard.getBackgroundurl());
        // headimage
        initHeadImage(myCard.getHeadimgurl());
        // bg
        setBackgroundurl(myCard.getBackgroundurl());
        //uuid
        setUUid(myCard.getUuid());
        // The version is copied into verson, but updateDB increments the card's own version
        // instead.
        setVerson(myCard.getVersion());
        String cardstyleid = myCard.getCardstyleid();
        // An empty style id leaves cardstyleid null, which saveLastBg, updateDB and onCrop then
        // pass on as null.
        if (!TextUtils.isEmpty(cardstyleid)) {
            setCardstyleid(cardstyleid);
        }
        // The record lookup runs off the UI thread, and only the label update is posted back;
        // until it finishes, the template name label stays unset.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                setBackGroudInfo();
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        tv_add_card_template_name.setText(templateName);
                    }
                });
            }
        });
    }

    /**
     * Looks up the card's link row; an id of 0 means there is no stored template. Otherwise the
     * select record replaces backgroundurl, templateName and tempId, which fails quietly if that
     * record no longer exists.
     */
    private void setBackGroudInfo() {
        int id = myCard.getId();
        Log.i("TAG", "cardid = " + id);
        SelectRecordDao selectRecordDao = DaoFactory.createDao(SelectRecordDao.class);
        RCardSelectCodeDao rCardSelectCodeDao = DaoFactory.createDao(RCardSelectCodeDao.class);
        int selectid = rCardSelectCodeDao.getSelectidByCardid(myCard.getId());
        if(selectid!=0){
            SelectRecode sr = selectRecordDao.getSelectCodeById(selectid);
            if (sr!=null){
                backgroundurl=sr.getImage();
                templateName=sr.getImagename();
                tempId=sr.getTempid();
            }
        }
    }
    /**
     * Public accessor for the style id, which the template result and the card's stored value can
     * set.
     */
    public String getCardstyleid() {
        return cardstyleid;
    }

    public void setCardstyleid(String cardstyleid) {
        this.cardstyleid = cardstyleid;
    }

    private void setVerson(int verson) {
        this.verson = verson;
    }

    private void setUUid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The URL is stored even when empty, so a save keeps an empty head; a non-empty URL is loaded
     * with gradient display options, otherwise the default drawable is shown.
     */
    private void initHeadImage(String head) {
        headimgurl = head;
        if (!TextUtils.isEmpty(head)) {
            ImageUtils.displayImage(head, iv_add_card_head, ImageUtils.displayImageOptionsGradient());
        } else {
            iv_add_card_head.setImageResource(R.drawable.defaultheadv3);
        }
    }

    // 模板id与商务秀
    private void initYzxUrl(String yzxUrl,String backgroundurl) {

        // The template id is derived from the background. A value starting with "m" is itself the
        // id; anything else is parsed as a URL and its "id" query parameter is used. For example,
        // "m12" gives "m12" and "…/bg?id=42" gives "42". A null backgroundurl leaves the id unset.
        if (backgroundurl != null && backgroundurl.startsWith("m")){
            tempId=backgroundurl;
        }else if (backgroundurl != null) {
            Uri uri=Uri.parse(backgroundurl);
            String id = uri.getQueryParameter("id");
            tempId=id;
        }
        // The show name lives in a preferences file keyed by the card uuid and defaults to an
        // empty string.
        yzxName = ConfigPreUtil.getStringForFile(this, "filename_yzxname",myCard.getUuid(), "");
        tv_show_yzx_name.setText(yzxName);

        if(!TextUtils.isEmpty(yzxUrl)) {
            if (yzxUrl.startsWith("http://") || yzxUrl.startsWith("https://")) {
                Uri uri = Uri.parse(yzxUrl);
                String yzxId1 = uri.getQueryParameter("id");
                yzxID = yzxId1;
            } else {
                yzxID = yzxUrl;
            }
        }
        // The delete control is shown only when an id exists; otherwise it keeps its layout
        // visibility.
        if (yzxID!=null){
            fl_delete_yzx.setVisibility(View.VISIBLE);
        }
    }

    private void setBackgroundurl(String backgroundurl) {
        this.backgroundurl = backgroundurl;
    }

    /**
     * Showtype 1 goes to the basic container unless the item type is 1, showtype 2 goes to contact
     * and 3 to detail; any other showtype adds nothing.
     */
    private void initItemViewByShowType(int showtype, int cardId, ItemViews itemViews) {
        if (showtype == 1) {
            if (itemViews.getItemtype() != 1){
                cardUtilHelper.initInfoItemView(ll_add_card_basic_info,fl_belete_base_info_list, itemViews,0);
            }
        } else if (showtype == 2) {
            cardUtilHelper.initInfoItemView(ll_add_card_contact_method, fl_belete_contact_mode_list, itemViews,0);
        } else if (showtype == 3) {
            cardUtilHelper.initInfoItemView(ll_add_card_detailed_info, fl_belete_detail_info_list, itemViews,0);
        }
    }

    /**
     * Every clickable view goes through this activity's onClick, which dispatches on the view id.
     */
    public void initListener() {
        iv_add_card_head.setOnClickListener(this);
        tv_add_even_more_post.setOnClickListener(this);
        tv_add_card_contact_method.setOnClickListener(this);
        tv_add_card_detailed_info.setOnClickListener(this);
        tv_add_card_template.setOnClickListener(this);
        tv_add_card_personal_show.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        fl_delete_yzx.setOnClickListener(this);
        btn_delete_yzx.setOnClickListener(this);
        tv_desc2.setOnClickListener(this);
        tv_desc_template.setOnClickListener(this);
        rl_add_scan_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the branches below only match ids from this
        // layout.
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.tv_add_even_more_post) {
            startActivity(new Intent(this, AddEvenMoreNewActivity.class));
        } else if (vid == R.id.tv_add_card_contact_method) {
            startActivity(new Intent(this, AddCardContactModeNewActivity.class));
        } else if (vid == R.id.tv_add_card_detailed_info) {
            startActivity(new Intent(this, AddCardDetailedInfoNewActivity.class));
        } else if (vid == R.id.tv_add_card_template) {
            // Request code 103 is matched in onActivityResult, where result 203 carries the chosen
            // template.
            Intent intent = new Intent(this, AddCardTemplate.class);
            startActivityForResult(intent, 103);
        } else if (vid == R.id.tv_add_card_personal_show) {
            // Choosing a show needs a network connection and a registration check of "0"; a null,
            // empty or other value shows the login toast. Request 115 returns result 215.
            boolean isNet = CommonUtil.isNetConnected(this);
            if (isNet) {
                String check = CommonUtil.checkUserIsRegist(this);
                    if (!TextUtils.isEmpty(check)) {
                        if (TextUtils.equals(check, "0")) {
                            Intent intent = new Intent(this, YzxActivity.class);
                            intent.putExtra("yzxID", yzxID);
                            intent.putExtra("yzxName", yzxName);
                            startActivityForResult(intent, 115);
                        } else {
                            ToastUtils.show("请先登录再进行操作");
                        }
                    } else {
                        ToastUtils.show("请先登录再进行操作");
                    }
            } else {
                ToastUtils.show("请先连接网络");
            }

        } else if (vid == R.id.iv_add_card_head) {
            // The dialog gets the image helper and the head view; through the NoPhoneListener it
            // can call onNoPhone.
            PictureAlertDialog pad = new PictureAlertDialog(this, cardImageHelper, iv_add_card_head);
            pad.setContext(this);
            pad.showCustomAlertDialog(1);
        } else if (vid == R.id.btn_delete) {
            // Deletion, including its database rows, is handed entirely to cardUtilHelper.
            cardUtilHelper.deleteMyCard(myCard,myCardDao,myCardItemDao);
        } else if (vid == R.id.fl_delete_yzx || vid == R.id.btn_delete_yzx) {
            // The show is cleared only in memory and on screen; updateDB persists the removal on
            // the next save.
            yzxID = null;
            yzxUrl = null;
            yzxName = "";
            fl_delete_yzx.setVisibility(View.INVISIBLE);
            tv_show_yzx_name.setText(yzxName);
            ToastUtils.showToast(this, "该商务秀已删除", Toast.LENGTH_LONG);
        }else if (vid == R.id.tv_desc2) {//示例
            Intent intent=new Intent(this, WebViewLoginActivity.class);
            // The new-task flag starts the web view activity in its own task, and the page address
            // goes in the "loginUrl" extra.
            intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("loginUrl","https://www.cardapp.example/show/preview?id=9YhrWebIQ5a251R2TPnTNA");
            startActivity(intent);
        } else if (vid == R.id.tv_desc_template) {//分享模板
            // A template code starting with "m" becomes a .jpg name under the static image path,
            // while a URL background is shared as it is; with no background the toast below is
            // shown.
            if (!TextUtils.isEmpty(backgroundurl)){
                String imgUrl=backgroundurl;
                String mUrl;
                if (backgroundurl.startsWith("m")){
                    mUrl = "https://cardapp.example/mobile/static/image5/" + backgroundurl + ".jpg";
                }else {
                    mUrl=imgUrl;
                }
                String url = mUrl;
                ShowHotDialog.getInstance().showHotDialog(this, url, "分享此模板给同事", new ShowHotDialog.HotDialog() {
                    @Override
                    public void confirm() {
                        // Sharing needs WeChat installed. On API 23 and above the storage
                        // permissions are requested first, because the share path writes image
                        // files; below that level they are granted at install.
                        boolean webavaliable = ShareCropUtil.isWebchatAvaliable(CardInfoEditNewActivity.this);
                        if (!webavaliable) {
                            ToastUtils.show("你的手机还没安装微信!");
                            return ;
                        }
                        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                            RxPermissionUtil.getInstance().setActivity(CardInfoEditNewActivity.this).requestPermission(new RxPermissionUtil.PermissionEnd() {
                                @Override
                                public void reqSuccess() {
                                    try {
                                        String url2 = url;
                                        // Glide loads the image as a Bitmap and hands it to
                                        // ShareCropUtil with the same URL; this activity
                                        // implements ShareCrop, whose onCrop builds the share
                                        // request.
                                        Glide.with(CardInfoEditNewActivity. this).asBitmap().load(url2).into( new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                ShareCropUtil shareCropUtil = new ShareCropUtil(CardInfoEditNewActivity.this);
                                                shareCropUtil.shareXcx(resource, "分享失败", url);
                                            }
                                        });
                                    }catch (Exception e){
                                    }
                                }

                                @Override
                                public void reqFail() {
                                    ToastUtils.show("读写文件权限已被禁止");
                                }
                            } , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }else {
                            try {
                                String url2 = url;
                                Glide.with(CardInfoEditNewActivity. this).asBitmap().load(url2).into( new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        ShareCropUtil shareCropUtil = new ShareCropUtil(CardInfoEditNewActivity.this);
                                        shareCropUtil.shareXcx(resource, "分享失败", url);
                                    }
                                });


                            }catch (Exception e){
                            }
                        }
                    }
                });
            }else {
                ToastUtils.show("该名片还没选择模板");
            }
        }else if (vid==R.id.rl_add_scan_img) {
            // Existing scanned items are passed along so that screen can edit them; its changes
            // come back as event code 23, not as an activity result.
            if (itemBeans.size()> 0){
                Intent intent=new Intent(this,AddScanImgActivity.class);
                intent.putExtra("key_add_scan",itemBeans);
                startActivity(intent);
            }else {
                Intent intent=new Intent(this,AddScanImgActivity.class);
                startActivity(intent);
            }
        }else if (vid == R.id.btn_add){//完成
            // The progress dialog appears before validation; it is dismissed at once when the name
            // is empty, and otherwise stays up until the upload result arrives.
            pin = new PinWheelDialog(CardInfoEditNewActivity.this);
            pin.setCanceledOnTouchOutside(false);
            pin.show();
            if (verifyNull()){
                ToastUtils.showToast(CardInfoEditNewActivity.this,"姓名不能为空", Toast.LENGTH_SHORT);
                pin.dismiss();
            }else{
                // The upload reports back through onUploadEnd, which continues the save.
                cardImageHelper.uploadImage();
            }
        }
    }

    @Override
    public void onGoBack() {
        // After the base handling, the screen closes without saving and without setting a result.
        super.onGoBack();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code clears the no-photo flag, so a URL returned by a later
        // upload is used as the head image again.
        if (requestCode == 65283) {
            isNoPhone = false;
        }
        // Every result goes through the image helper first, so image-picking results are handled
        // whatever the other codes are.
        cardImageHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            // The template extras overwrite background, name, template id and style id; they are
            // saved only when the card is saved. This branch assumes data is non-null.
            if (resultCode == 203) {
                Bundle bundle = data.getExtras();
                String template = bundle.getString("key_field_template");
                String templateName = bundle.getString("key_field_template_name");
                String tempid= bundle.getString("key_field_template_tempid");
                String cardstyleid = bundle.getString("key_field_template_cardstyleid");
                backgroundurl = template;
                this.templateName = templateName;
                this.tempId=tempid;
                this.cardstyleid = cardstyleid;
                LogUtil.i("@@@传给cardinfonew 的 cardstyleid = "+cardstyleid);
                tv_add_card_template_name.setText(this.templateName);
            }
        } else if (requestCode == 115) {
            // A returned id shows the delete control; a null id clears all show state, just as the
            // delete button does.
            if (resultCode == 215) {
                yzxID = data.getExtras().getString("yzxID");
                LogUtil.i("yzxID = " + yzxID);
                yzxName = data.getExtras().getString("yzxName", "");
                tv_show_yzx_name.setText(yzxName);
                if (yzxID != null) {
                    fl_delete_yzx.setVisibility(View.VISIBLE);
                } else {
                    yzxID = null;
                    yzxUrl = null;
                    yzxName = "";
                    fl_delete_yzx.setVisibility(View.INVISIBLE);
                    tv_show_yzx_name.setText(yzxName);
                }
            }
        }
    }

    /**
     * Saving from the base toolbar first asks for confirmation in a non-cancelable dialog; on
     * confirm it follows the same path as the finish button.
     */
    @Override
    public void onComplete() {
        super.onComplete();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "修改名片", "确定要修改该名片吗？");
        dialog.setCancelable(false);
        dialog.setCallBack(new Runnable() {
            @Override
            public void run() {
                pin= new PinWheelDialog(CardInfoEditNewActivity.this);
                pin.setCanceledOnTouchOutside(false);
                pin.show();
                if (verifyNull()){
                    ToastUtils.showToast(CardInfoEditNewActivity.this,"姓名不能为空", Toast.LENGTH_SHORT);
                    pin.dismiss();
                }else {
                    cardImageHelper.uploadImage();
                }
            }
        });
        dialog.show(ft, "save");
    }

    /**
     * Reads the first child of the basic container as a LinearLayout with an et_add field, the
     * name row built in initItemViews. Whitespace-only text counts as empty, and an empty
     * container would throw a NullPointerException.
     */
    private boolean verifyNull() {
        LinearLayout layout= (LinearLayout) ll_add_card_basic_info.getChildAt(0);
        EditText et_add = (EditText) layout.findViewById(R.id.et_add);
        String name = et_add.getText().toString().trim();
        return TextUtils.isEmpty(name);
    }
    /**
     * 更新各个表
     */
    private void updateDB() {
        // Runs on the worker thread started by completeSuccess. The template record is saved
        // first, then all old items are deleted and rebuilt from the views, so a row cleared by
        // the user disappears from the database.
        saveLastBg();
        //1.删除明片项
        myCardItemDao.deleteMyCardItem(myCard);
        //2.修改名片
        String uid = CommonUtil.getUserUid(this);
        // Each card field is set on the object and written by uuid, keeping the in-memory card
        // that is returned to the caller in step with the database.
        myCard.setOwner(uid);
        myCardDao.updateOwnerByUuId(myCard, uid);
        myCard.setRemark(remark);
        myCardDao.updateRemarkByUuId(myCard, remark);
        myCard.setBackgroundurl(backgroundurl);
        myCardDao.updateBackGrounpimageUrlByUuId(myCard, backgroundurl);
        myCard.setHeadimgurl(headimgurl);
        myCardDao.updateHeadUriByUUID(headimgurl, myCard.getUuid());
        // Each save raises the version by one (for example 4 becomes 5); lastupdate is in whole
        // seconds, not milliseconds.
        int version = myCard.getVersion() + 1;
        myCard.setVersion(version);
        myCardDao.updateVersonByUuId(myCard.getUuid(), version);
        long lastupdate = new Date().getTime() / 1000;
        myCard.setLastupdate(lastupdate);
        myCardDao.updateLastupdateByUuid(myCard, lastupdate);
        // 商务秀
        if (yzxID != null) {
            // The stored show value is just the id as a string, so an id of "42" is saved as "42".
            yzxUrl =  "" + yzxID;
        } else {
            yzxID = null;
            yzxUrl = null;
            yzxName = "";
        }
        //修改商务秀名字
        if (yzxUrl != null) {
            // The name is stored under the uuid field copied in initItemViews; it is cleared when
            // there is no show.
            ConfigPreUtil.setStringForFile(this, "filename_yzxname", uuid, yzxName);
        } else {
            ConfigPreUtil.setStringForFile(this, "filename_yzxname",uuid, "");
        }

        myCard.setYzxurl(yzxUrl);
        myCardDao.updateYzxUrlByUuid(myCard, yzxUrl);
        myCard.setCardstyleid(cardstyleid);
        myCardDao.updateCardstyleidByUuid(myCard,cardstyleid);
        //3.添加各个信息
        int id = myCardDao.getIdByUuid(myCard.getUuid());
        myCard.setId(id);
        // Rebuilding order is basic, contact, detail, then scanned items; each helper appends to
        // this new list and to the table.
        myCardItems = new ArrayList<>();
        dealItemViewDate(id, ll_add_card_basic_info);
        dealItemViewDate(id, ll_add_card_contact_method);
        dealItemViewDate(id, ll_add_card_detailed_info);
        dealScanImgData(id,itemBeans);
    }

    @Override
    public void onUploadBegin() {
    }

    /**
     * Set by onNoPhone; while it is true, a URL returned by the upload is ignored and the head is
     * saved as empty.
     */
    private boolean isNoPhone=false;//是否选择无照片。
    @Override
    public void onUploadEnd(boolean isSuccess, String imageUrl) {
        // A non-empty relative path is prefixed with the server host, so "/img/a.jpg" becomes host
        // + "/img/a.jpg"; an empty path keeps the current headimgurl.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (isNoPhone){
                headimgurl = "";
            }else {
                headimgurl =  "https://cardapp.example" + imageUrl;
                LogUtil.i("isNoPhone:headimgurl = "+headimgurl);
            }
        }
        LogUtil.i("修改后的："+"imageUrl = " + imageUrl);
        // On failure the screen stays open with the edits intact, and only the progress dialog is
        // closed.
        if (isSuccess) {
            completeSuccess();
        } else {
            LogUtil.i("上传失败,imageUrl = " + imageUrl);
            ToastUtils.show("上传失败，请联网并登录后重试");
            pin.dismiss();
        }

    }

    private void completeSuccess() {
        // Database writes run on the worker pool; the network steps are then posted to the UI
        // thread, and each branch ends in updateComplete, which dismisses the dialog and finishes
        // the screen.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                updateDB();
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        boolean isNet = CommonUtil.isNetConnected(CardInfoEditNewActivity.this);
                        if (isNet) {
                            SyncUtils syncUtils = new SyncUtils(CardInfoEditNewActivity.this);
                            String check = CommonUtil.checkUserIsRegist(CardInfoEditNewActivity.this);
                            if (!TextUtils.isEmpty(check)) {
                                if (TextUtils.equals(check, "0")) {
                                    String uid = CommonUtil.getUserUid(CardInfoEditNewActivity.this);
                                    // The anchor defaults to "0" when none is stored for this
                                    // user, and the next anchor is the current time in
                                    // milliseconds.
                                    String lastanchor = ConfigPreUtil.getStringForFile(CardInfoEditNewActivity.this, "filename_sync", "lastanchor_" + uid, "0");
                                    String uuid = myCard.getUuid();
                                    // The card is read back after updateDB, so the log carries the
                                    // saved items; the entry has the form uuid,1,2,base64data.
                                    String data = getMyCardsJsons(uuid);
                                    String synclog = uuid + ",1,2," + data;
                                    String nextanchor = "" + System.currentTimeMillis();
                                    SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, nextanchor, synclog, CommonUtil.systemTime());
                                    syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                        @Override
                                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                            LogUtil.i("@@@successSyncRun");
                                            updateComplete(position);
                                        }

                                        @Override
                                        public void fialSyncRun(int errorcode, String errormessage) {
                                            // Only error code -1 triggers a second request that
                                            // fetches the log and re-applies this card; if that
                                            // succeeds, position 0 is reported instead of the
                                            // original one.
                                            if (errorcode == -1) {
                                                GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                                syncUtils.getSynclogByEditcardAll("1", "2", myCard.getUuid(), data, getSynclogV2, new SyncUtils.EndSyncRun() {
                                                    @Override
                                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                        LogUtil.i("@@@fialSyncRun:successSyncRun");
                                                        updateComplete(0);
                                                    }

                                                    @Override
                                                    public void fialSyncRun(int errorcode, String errormessage) {
                                                        LogUtil.i("@@@fialSyncRun:fialSyncRun");
                                                        updateComplete(position);
                                                    }
                                                });
                                            } else {
                                                updateComplete(position);
                                            }
                                        }
                                    });
                                } else {
                                    LogUtil.i("@@@fialSyncRun:fialSyncRun");
                                    updateComplete(position);
                                }
                            } else {
                                LogUtil.i("@@@还没登录，不做async上报");
                                updateComplete(position);
                            }
                        } else {
                            LogUtil.i("@@@没有网络");
                            updateComplete(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the update request, attaches the rebuilt items, posts event 17 with the uuid and
     * position, returns the card with result 211, then closes.
     */
    public void updateComplete(int position) {
        LogUtil.i("@@@updateComplete:position = "+position);
        updateCardV2(myCard);
        myCard.setCarditem(myCardItems);
        EventBus.getDefault().post(new MessageEvent(17, myCard.getUuid(),position));
        ToastUtils.showToast(this, "修改成功", Toast.LENGTH_LONG);
        Intent data = new Intent();
        data.putExtra("key_position", position);
        data.putExtra("myCard", myCard);
        setResult(211, data);
        pin.dismiss();
        finish();
    }

    /**
     * 读取布局中各条目的内容，保存非空的条目
     */
    private void dealItemViewDate(int id, LinearLayout layout) {
        LogUtil.i("dealItemViewDate()  layout.getChildCount() = " + layout.getChildCount());
        int child_count = layout.getChildCount();
        if (child_count != 0) {
            for (int i = 0; i < child_count; i++) {
                LinearLayout child = (LinearLayout) layout.getChildAt(i);
                TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
                EditText et_add = (EditText) child.findViewById(R.id.et_add);
                TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);

                String typedescription = tv_add.getText().toString().trim();
                LogUtil.i("typedescription = " + typedescription);
                String value = et_add.getText().toString().trim();
                LogUtil.i("value = " + value);
                int type = Integer.parseInt(tv_itemtype.getText().toString().trim());
                LogUtil.i("type = " + type);
                if (!TextUtils.isEmpty(value)) {
                    MyCardItem myCardItem = new MyCardItem(id, type, typedescription, value, 0);
                    myCardItems.add(myCardItem);
                    myCardItemDao.addMyCardItem(id,myCardItem);
                }
            }
        }
    }

    /**
     * Applies the same rule to scanned items: an item whose value is empty is not saved.
     */
    public void dealScanImgData(int id, ArrayList<ItemBean> tempBeans) {

        for (ItemBean tempBean : tempBeans) {
            String typedescription = tempBean.getTypedescription();
            int type = tempBean.getType();
            String value = tempBean.getValue();
            if (!TextUtils.isEmpty(value)) {
                MyCardItem myCardItem = new MyCardItem(id, type, typedescription, value, 0);
                myCardItems.add(myCardItem);
                myCardItemDao.addMyCardItem(id, myCardItem);
            }
        }
    }

    /**
     * Called on the main thread for each MessageEvent. Code 3 adds an empty contact row, 4 an
     * empty detail row, 12 a basic row and 23 replaces the scanned list; other codes are ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent event) {
        if (event.code == 3) {
            ContactModeNew cmn = event.getContactModeNew();
            cardUtilHelper.addNullValueItemView(ll_add_card_contact_method,cmn,fl_belete_contact_mode_list);
        } else if (event.code == 4) {
            ContactModeNew cmn = event.getContactModeNew();
            cardUtilHelper.addNullValueItemView(ll_add_card_detailed_info,cmn,fl_belete_detail_info_list);
        } else if (event.code == 12) {
            ContactModeNew cmn = event.getContactModeNew();
            cardUtilHelper.addPostItemView(ll_add_card_basic_info, fl_belete_base_info_list,cmn);
        } else if (event.code==23){
            ArrayList<ItemBean> items = event.getItemBeans();
            itemBeans.clear();
            // The event's own list becomes the shared list after the old one is cleared, so later
            // saves read whatever that list holds.
            itemBeans=items;
            if (itemBeans.size()>0){
                tv_add_scan_img_hide.setText("已添加");
            }else {
                tv_add_scan_img_hide.setText("未添加");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing while tempId is null. For a new template id, it inserts a record (its long id
     * is cast to int) and links the card to it, adding the link if the card had none (0) or
     * updating it. For an existing id, it updates the record, reads back its id and links the card
     * the same way, skipping the link when the lookup returns 0.
     */
    private void saveLastBg() {
        int cardid = myCard.getId();
        SelectRecordDao selectRecordDao = DaoFactory.createDao(SelectRecordDao.class);
        RCardSelectCodeDao rCardSelectCodeDao = DaoFactory.createDao(RCardSelectCodeDao.class);
        SelectRecode select = new SelectRecode();
        select.setImage(backgroundurl);
        select.setImagename(templateName);
        select.setTempid(tempId);
        select.setCardstyleid(cardstyleid);
        LogUtil.i("@@@saveLastBg:tempId = "+tempId);
        if(tempId!=null){
            int count = selectRecordDao.isExistRecord(tempId);
            if(count==0){//没有
                long sid = selectRecordDao.addSelectRecode(select);
                int sid_new= (int) sid;
                int sid_old = rCardSelectCodeDao.getSelectidByCardid(cardid);
                if(sid_old == 0){//没有
                    rCardSelectCodeDao.addRCardSelectCode(cardid,sid_new);
                }else{
                    rCardSelectCodeDao.updateRCardSelectCodeByCardid(cardid,sid_new);
                }
            }else{//有
                selectRecordDao.updateSelectRecode(select);
                int sid_new = selectRecordDao.getExistSelectId(select.getTempid());
                if(sid_new!=0){
                    int sid_old = rCardSelectCodeDao.getSelectidByCardid(cardid);
                    if(sid_old == 0){//没有
                        rCardSelectCodeDao.addRCardSelectCode(cardid,sid_new);
                    }else{
                        rCardSelectCodeDao.updateRCardSelectCodeByCardid(cardid,sid_new);
                    }
                }
            }
        }
    }

    /**
     * The request always carries uid, uuid, version, lastupdate, head, template id and background;
     * the show id is added only when one exists. It is sent only with a network connection and a
     * registration check of "0". In every other case, and when the server returns an error code
     * other than 1 or the call fails, the uuid and request JSON are stored for a later upload.
     */
    private void updateCardV2(MyCard myCard) {
        String uuid = myCard.getUuid();
        String uid = CommonUtil.getUserUid(this);
        CreateCardV2 createcard;
        if (yzxID==null){
            createcard = new CreateCardV2("10000", uid, uid, uuid, myCard.getlastupdate() + "", myCard.getVersion() + "", headimgurl, tempId, backgroundurl, CommonUtil.systemTime(), null,null,null,null,null);
        }else{
             createcard = new CreateCardV2("10000", uid, uid, uuid, myCard.getlastupdate() + "", myCard.getVersion() + "", headimgurl, tempId, backgroundurl, CommonUtil.systemTime(), yzxID,null,null,null,null);
        }
        boolean isNet = CommonUtil.isNetConnected(this);
        if (isNet) {
            String checkUser = CommonUtil.checkUserIsRegist(this);
            if (!TextUtils.isEmpty(checkUser)) {
                if (TextUtils.equals(checkUser, "0")) {
                    HttpUtilsV2.getInstance().yzcApiReq(this, "https://cardapp.example/mobile/card/updateCardv2", createcard, new HttpUtilsV2.HttpCallBack() {
                        @Override
                        public void onSuccess(ResponseInfoV2 mPostBasic) {
                            int errorcode = mPostBasic.getErrorcode();
                            String errormessage = mPostBasic.getErrormessage();
                            if (errorcode == 1) {
                                LogUtil.i("---修改名片上报:errorcode == "+errorcode);
                                LogUtil.i("---修改名片上报:errormessage == "+errormessage);
                            } else {
                                LogUtil.i("---修改名片上报:errorcode == "+errorcode);
                                LogUtil.i("---修改名片上报:errormessage == "+errormessage);
                                saveUpdateCardUuidGsonV2(uuid);
                                saveUpdateCardGsonV2(uuid, createcard);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode) {
                            saveUpdateCardUuidGsonV2(uuid);
                            saveUpdateCardGsonV2(uuid, createcard);
                        }
                    });
                } else {
                    saveUpdateCardUuidGsonV2(uuid);
                    saveUpdateCardGsonV2(uuid, createcard);
                }
            } else {
                saveUpdateCardUuidGsonV2(uuid);
                saveUpdateCardGsonV2(uuid, createcard);
            }
        } else {
            saveUpdateCardUuidGsonV2(uuid);
            saveUpdateCardGsonV2(uuid, createcard);
        }
    }

    /**
     * The request is serialized with Gson and stored under the card uuid, so a later save of the
     * same card overwrites it.
     */
    public void saveUpdateCardGsonV2(String cardUuid,CreateCardV2 createCard){
        Gson gson = new Gson();
        String createCardGson = gson.toJson(createCard);
        ConfigPreUtil.setStringForFile(this, "filename_updatecard_v2", cardUuid, createCardGson);
    }

    /**
     * The same as the V2 method, but for the older CreateCard request and its own preferences
     * file.
     */
    public void saveUpdateCardGson(String cardUuid,CreateCard createCard){
        Gson gson = new Gson();
        String createCardGson = gson.toJson(createCard);
        ConfigPreUtil.setStringForFile(this, "filename_updatecard", cardUuid, createCardGson);
    }

    /**
     * Appends the uuid and a comma to the stored list, so "a," plus "b" gives "a,b,"; the same
     * uuid can be appended more than once.
     */
    public void saveUpdateCardUuidGson(String cardUuid){
        String uuidStr = ConfigPreUtil.getStringForFile(this, "filename_card_uuid", "updatecard", "");
        StringBuffer sb=new StringBuffer();
        if(!TextUtils.isEmpty(uuidStr)){
            sb.append(uuidStr);
            sb.append(cardUuid+",");
        }else{
            sb.append(cardUuid+",");
        }
        ConfigPreUtil.setStringForFile(this, "filename_card_uuid","updatecard", sb.toString());
    }

    /**
     * The V2 counterpart of the method above, with its own key, used by updateCardV2.
     */
    public void saveUpdateCardUuidGsonV2(String cardUuid){
        String uuidStr = ConfigPreUtil.getStringForFile(this, "filename_card_uuid", "updatecardv2", "");
        StringBuffer sb=new StringBuffer();
        if(!TextUtils.isEmpty(uuidStr)){
            sb.append(uuidStr);
            sb.append(cardUuid+",");
        }else{
            sb.append(cardUuid+",");
        }
        ConfigPreUtil.setStringForFile(this, "filename_card_uuid", "updatecardv2", sb.toString());
    }

    @Override
    public void onNoPhone() {
        isNoPhone=true;
        headimgurl="";
        iv_add_card_head.setImageResource(R.drawable.defaultheadv3);
    }

    /**
     * Reloads the card and its items from the database by uuid, turns each item into a JSON
     * object, builds the exchange JSON and Base64-encodes its bytes in the platform default
     * charset. An unknown uuid gives a null card and a NullPointerException.
     */
    public  String getMyCardsJsons(String uuid) {

        MyCardsDao myCardDao = DaoFactory.createDao(MyCardsDao.class);
        MyCardItemDao myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        MyCard card = myCardDao.getCardByUuid(uuid);
        List<MyCardItem> mycarditems = myCardItemDao.getAllMyCardItem(card.getId());
        List<JSONObject> carditem = new ArrayList<>();
        for (MyCardItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeGson(card, carditem);
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;

    }

    /**
     * Only one dialog exists at a time; a second call does nothing until hideXcxDialog clears the
     * field.
     */
    public void showXcxDialog(){
        if (sweetDialog==null){
            sweetDialog=new SweetAlertDialog(this);
            sweetDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },500);
        }
    }
    /**
     * Cancelling and nulling the field lets the next showXcxDialog create a fresh dialog.
     */
    public void hideXcxDialog(){
        if (sweetDialog!=null){
            sweetDialog.cancel();
            sweetDialog=null;
        }
    }

    @Override
    public SendMessageToWX.Req onCrop(Bitmap bitmap, String url) {
        try {
            // The bitmap is saved, reloaded through getimage and saved again, and the second
            // file's bytes become the message thumbnail; any IOException returns null.
            File file = ShareCropUtil.saveBitmap("temp.jpg", bitmap);
            String absolutePath = file.getAbsolutePath();
            Bitmap bit = ShareCropUtil.getimage(absolutePath);
            File file2 = ShareCropUtil.saveBitmap("temp2.jpg", bit);
            byte[] bytes = ShareCropUtil.toByteArray(file2.getAbsolutePath());
            // 初始化一个WXMiniProgramObject对象
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            // 低版本微信，点击后的页面
            miniProgram.webpageUrl = url;
            // 0 正式版，1 测试版，2 体验版
            miniProgram.miniprogramType = 0;
            // 用户名：小程序的原始id
            miniProgram.userName="YOUR_MINIPROGRAM_ID";
            // 小程序页面
            String encodeUrl = URLEncoder.encode(backgroundurl, "utf-8");
            //tsrc 背景路径 | tcsi 模板id| tname 模板名字
            miniProgram.path = "/pages/index/index?isJump=1&tsrc="+encodeUrl+"&tcsi="+cardstyleid+"&tname="+templateName;
            // 小程序消息title
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            // A background starting with "m" gets the plain template title; any other value gets
            // the company template title.
            String ttitle;
            if (backgroundurl.startsWith("m")){
                ttitle = "名片模板,点击可制作电子名片";
            }else {
                ttitle = "单位名片模板,点击可制作电子名片";
            }
            msg.title = ttitle;
            msg.description = "";
            msg.thumbData = bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction字段用与唯一标示一个请求
            req.transaction = buildTransaction("webpage");
            req.message =msg;
            // 发送到聊天界面 — WXSceneSession
            // 发送到朋友圈 — WXSceneTimeline
            // 添加到微信收藏 — WXSceneFavorite
            req.scene = SendMessageToWX.Req.WXSceneSession;
            return req;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Makes the transaction id unique per call: "webpage" becomes "webpage" followed by the
     * current milliseconds, and a null type gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
