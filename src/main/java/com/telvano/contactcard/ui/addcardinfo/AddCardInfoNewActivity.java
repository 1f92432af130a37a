/*
 * Collects the fields of a new contact card, saves it to the local database and then reports it to
 * the server. On start the three item sections are filled either with rows built from an OCR card
 * passed in the intent or with default empty rows; further rows, scan items, the head image, the
 * template and the yzx selection arrive through EventBus events, PictureAlertDialog and
 * onActivityResult. Pressing add or the image dialog's onComplete checks the first basic row, then
 * CardImageHelper uploads the head image and calls back onUploadEnd. On success, completeSuccess
 * writes the card, its items and the template record on a pool thread, then on the UI thread sends
 * a sync log and the create-card request, keeping it in preferences when it can't be sent, and
 * returns the card as the result. EventBus is registered in onInited and unregistered in
 * onDestroy, so events only reach this screen between those two calls.
 */
package com.telvano.contactcard.ui.addcardinfo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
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
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.SelectRecode;
import com.telvano.contactcard.bean.bean_v2.req.CreateCardV2;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.card.CreateCard;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.dao.RCardSelectCodeDao;
import com.telvano.contactcard.dao.SelectRecordDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.yzx.YzxActivity;
import com.telvano.contactcard.utils.CardHolderUtilHelper;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShareCropUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.PictureAlertDialog;
import com.telvano.contactcard.utils.dialog.ShowHotDialog;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the upload listener for CardImageHelper, as the no-photo listener for PictureAlertDialog
 * and as the ShareCrop that builds the share request for a template image.
 */
public class AddCardInfoNewActivity extends AddCardInfoBaseActivity implements CardImageHelper.ImageUploadListener, PictureAlertDialog.NoPhoneListener, ShareCropUtil.ShareCrop {
    //头像选项
    private String headimgurl = "";
    //模板选项
    private String backgroundurl = "m13";
    //备注
    private String remark = "";
    //yzx
    private String yzxID, yzxUrl, yzxName;
    /**
     * Display name of the chosen template; shown in tv_add_card_template_name, saved per card uuid
     * in updateDB, stored in the template record and appended to the share path in onCrop.
     */
    private String templateName = "m13";
    private MyCard myCard; //单独的myCard
    /**
     * Card read from the "ocrmycard" intent extra; when it is non-null its items replace the
     * default rows in initItemViews.
     */
    private MyCard ocrMyCard; //ocr的myCard
    /**
     * 需要存储到卡的所有名片项
     */
    private List<MyCardItem> myCardItems = new ArrayList<MyCardItem>();
    /**
     * 要 添加的image集合
     */
    private ArrayList<ItemBean> itemBeans = new ArrayList<ItemBean>();
    /**
     * Template id used by saveLastBg to look up an existing template record and sent as the
     * template field of the create-card request.
     */
    private String tempId = "m13";
    /**
     * Card style id, "2" until a template result replaces it; it goes into the MyCard built by
     * updateDB, the template record and the share path.
     */
    private String cardstyleid = "2";
    private CardHolderUtilHelper cardHolderUtilHelper;
    private TextView tv_desc2;
    private MyCardsDao myCardDao;
    private MyCardItemDao myCardItemDao;
    private TextView tv_desc_template;
    private SelectRecordDao selectRecordDao;
    private RCardSelectCodeDao rCardSelectCodeDao;
    /**
     * True after the user chooses no photo; while set, onUploadEnd leaves headimgurl empty even
     * when an image url comes back. A result with request code 65283 clears it.
     */
    private boolean isNoPhone = false;

    @Override
    public String setTitle() {
        // Title handed back to the base activity.
        return "添加";
    }

    @Override
    public View onCreateFrameLayoutView() {
        // Inflated with a null root; the base activity places the returned view.
        View view = View.inflate(this, R.layout.activity_add_card_info, null);
        return view;
    }

    @Override
    public void onInited() {
        // Read before initItemViews runs, because that method decides between OCR rows and default
        // rows from this field.
        ocrMyCard = (MyCard) getIntent().getSerializableExtra("ocrmycard");
        // Registration lets onEventMainThread receive row and scan events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        // The helper must exist before any click or onActivityResult, both of which call it.
        cardImageHelper = new CardImageHelper(this);
        cardHolderUtilHelper = new CardHolderUtilHelper(this);//工具类
        selectRecordDao = DaoFactory.createDao(SelectRecordDao.class);
        rCardSelectCodeDao = DaoFactory.createDao(RCardSelectCodeDao.class);
        myCardDao = DaoFactory.createDao(MyCardsDao.class);
        myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        closeKeyBoard();
        // The delete lists are created before any event can add a row that refers to them.
        initDataBaseAndList();
        setViews(); //设置textView 和  headLayout

        initItemViews();  //初始化ItemView

        setListeners();
    }


    /**
     * 隐藏软键盘
     */
    private void closeKeyBoard() {
        // Keeps the soft keyboard hidden when the screen opens, even though the first row holds an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * 初始化 列表
     */
    private void initDataBaseAndList() {
        // One list per section, handed to CardHolderUtilHelper when event rows are added to that
        // section.
        fl_belete_base_info_list = new ArrayList<FrameLayout>();
        fl_belete_contact_mode_list = new ArrayList<FrameLayout>();
        fl_belete_detail_info_list = new ArrayList<FrameLayout>();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {  //菜单打开关闭 影响
        super.onPanelClosed(featureId, menu);

    }


    private LinearLayout ll_add_card_basic_info;
    private LinearLayout ll_add_card_contact_method;
    private LinearLayout ll_add_card_detailed_info;
    private ImageView iv_add_card_head;
    private LinearLayout ll_add_card_remark;

    private ArrayList<FrameLayout> fl_belete_base_info_list;


    private TextView tv_add_even_more_post;
    private TextView tv_add_card_contact_method;
    private TextView tv_add_card_detailed_info;
    private TextView tv_add_card_remark;
    private Button btn_delete;
    private Button btn_add;

    private FrameLayout fl_delete_yzx;
    private Button btn_delete_yzx;
    private TextView tv_add_card_personal_show;
    private TextView tv_add_card_template;
    private TextView tv_add_card_template_name;
    private ArrayList<FrameLayout> fl_belete_contact_mode_list;
    private ArrayList<FrameLayout> fl_belete_detail_info_list;
    private TextView tv_show_yzx_name;
    private PinWheelDialog pin;
    //=================头像选择框================
    private CardImageHelper cardImageHelper;
    private RelativeLayout rl_add_scan_img_title;
    private RelativeLayout rl_add_scan_img;
    private TextView tv_add_scan_img_hide;
    //=================================

    private void setViews() {
        tv_desc2 = (TextView) findViewById(R.id.tv_desc2);
        iv_add_card_head = (ImageView) findViewById(R.id.iv_add_card_head);
        // The default head image is shown until PictureAlertDialog sets another one.
        iv_add_card_head.setImageResource(R.drawable.defaultheadv3);
        tv_add_even_more_post = (TextView) findViewById(R.id.tv_add_even_more_post);
        tv_add_card_contact_method = (TextView) findViewById(R.id.tv_add_card_contact_method);
        tv_add_card_detailed_info = (TextView) findViewById(R.id.tv_add_card_detailed_info);
        tv_add_card_remark = (TextView) findViewById(R.id.tv_add_card_remark);
        //
        ll_add_card_basic_info = (LinearLayout) findViewById(R.id.ll_add_card_basic_info);
        ll_add_card_contact_method = (LinearLayout) findViewById(R.id.ll_add_card_contact_method);
        ll_add_card_detailed_info = (LinearLayout) findViewById(R.id.ll_add_card_detailed_info);
        ll_add_card_remark = (LinearLayout) findViewById(R.id.ll_add_card_remark);

        tv_add_card_personal_show = (TextView) findViewById(R.id.tv_add_card_personal_show);
        tv_add_card_template_name = (TextView) findViewById(R.id.tv_add_card_template_name);
        tv_add_card_template = (TextView) findViewById(R.id.tv_add_card_template);
        tv_show_yzx_name = (TextView) findViewById(R.id.tv_show_yzx_name);
        //底部按钮
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_add = (Button) findViewById(R.id.btn_add);
        //
        tv_add_scan_img_hide = (TextView) findViewById(R.id.tv_add_scan_img_hide);

        // The delete button is hidden because this screen only creates a card.
        btn_delete.setVisibility(View.GONE);

        // The remark section stays hidden, so remark keeps its empty value when the card is built.
        ll_add_card_remark.setVisibility(View.GONE);
        tv_add_card_remark.setVisibility(View.GONE);

        fl_delete_yzx = (FrameLayout) findViewById(R.id.fl_delete_yzx);
        btn_delete_yzx = (Button) findViewById(R.id.btn_delete_yzx);

        tv_desc_template = (TextView) findViewById(R.id.tv_desc_template);

        //
        rl_add_scan_img_title = (RelativeLayout) findViewById(R.id.rl_add_scan_img_title);
        rl_add_scan_img = (RelativeLayout) findViewById(R.id.rl_add_scan_img);

        // The scan-item entry is shown; its status text is updated by the scan-items event.
        rl_add_scan_img_title.setVisibility(View.VISIBLE);
        rl_add_scan_img.setVisibility(View.VISIBLE);
    }


    private void initItemViews() {
        // A card passed in from OCR gives its own rows; otherwise each of the three sections gets
        // its default set.
        if (ocrMyCard != null) {
            initItemViewByOcrCard();
        } else {
            //显示相应的初始化三个 item view
            initItemViewByShowType(1);
            initItemViewByShowType(2);
            initItemViewByShowType(3);
        }

    }


    private void setListeners() {
        // Every listener is this activity, so all taps go through the single onClick switch.
        iv_add_card_head.setOnClickListener(this);
        tv_add_even_more_post.setOnClickListener(this);
        tv_add_card_contact_method.setOnClickListener(this);
        tv_add_card_detailed_info.setOnClickListener(this);
        tv_add_card_remark.setOnClickListener(this);
        tv_add_card_template.setOnClickListener(this);
        tv_add_card_personal_show.setOnClickListener(this);
        fl_delete_yzx.setOnClickListener(this);
        btn_delete_yzx.setOnClickListener(this);
        //====
        tv_desc2.setOnClickListener(this);
        tv_desc_template.setOnClickListener(this);
        rl_add_scan_img.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }


    /**
     * 根据 ocr 识别的名片项 初始化 itemView
     */
    private void initItemViewByOcrCard() {
        List<ContactModeNew> baseinfo_field = new ArrayList<>();
        List<ContactModeNew> contact_mode = new ArrayList<>();
        List<ContactModeNew> contact_detail = new ArrayList<>();
        // Each OCR item is sorted by its type number into one of three section lists;
        // ContactModeNew gets the section number (1, 2 or 3) as its first argument.
        List<MyCardItem> carditems = ocrMyCard.getCarditem();
        for (int i = 0; i < carditems.size(); i++) {
            MyCardItem item = carditems.get(i);
            int type = item.getType();
            String desc = item.getTypedescription();
            String value = item.getValue();
            if (type == 1 || type == 13 || type == 7 || type == 17) {
                ContactModeNew cmn1 = new ContactModeNew(1, type, 1, desc, "", value, null, null, null, null, true);
                baseinfo_field.add(cmn1);
            } else if (type == 3 || type == 4 || type == 5 || type == 6) {
                ContactModeNew cmn2 = new ContactModeNew(2, type, 1, desc, "", value, null, null, null, null, true);
                contact_mode.add(cmn2);
            } else if (type == 9 || type == 10 || type == 11 || type == 12 || type == 14 || type == 15 || type == 16) {
                ContactModeNew cmn3 = new ContactModeNew(3, type, 1, desc, "", value, null, null, null, null, true);
                contact_detail.add(cmn3);
            }

        }
        if (ocrMyCard != null) {
            orderBaseinfo(baseinfo_field);
        }

        // A section with no matching items gets no rows; if the basic section is empty, verifyNull
        // finds no first child and saving is refused.
        if (baseinfo_field.size() != 0) {
            cardHolderUtilHelper.initNullItemType(ll_add_card_basic_info, baseinfo_field);
        }
        if (contact_mode.size() != 0) {
            cardHolderUtilHelper.initNullItemType(ll_add_card_contact_method, contact_mode);
        }
        if (contact_detail.size() != 0) {
            cardHolderUtilHelper.initNullItemType(ll_add_card_detailed_info, contact_detail);
        }

    }

    /**
     * 保证姓名第一 选择性往前加
     *
     * @param baseinfo_field
     */
    private void orderBaseinfo(List<ContactModeNew> baseinfo_field) {
        // Moves the first item of type 1 to index 0 by swapping it with the current first item and
        // leaves the rest in place. Example: types [13, 7, 1] become [1, 7, 13]; if index 0
        // already has type 1 the loop stops at once, and a list with no type 1 is left unchanged.
        for (int i = 0; i < baseinfo_field.size(); i++) {
            if (i == 0) {
                if (baseinfo_field.get(i).getItemtype() == 1) {
                    break;
                }
            } else {
                if (baseinfo_field.get(i).getItemtype() == 1) {
                    Collections.swap(baseinfo_field, 0, i);
                    break;
                }
            }
        }
    }


    /**
     * 根据 showtype 初始化  itemView
     *
     * @param showtype
     */
    private void initItemViewByShowType(int showtype) {
        // Default rows are empty; type 1 comes first in the basic section, which verifyNull
        // depends on when it reads the first row as the name.
        if (showtype == 1) {
            List<ContactModeNew> baseinfo_field = new ArrayList<>();
            ContactModeNew cmn1 = new ContactModeNew(showtype, 1, 1, "姓名", "", null, null, null, null, null, true);
            ContactModeNew cmn2 = new ContactModeNew(showtype, 13, 1, "职位", "", null, null, null, null, null, true);
            ContactModeNew cmn3 = new ContactModeNew(showtype, 7, 1, "单位", "", null, null, null, null, null, true);
            baseinfo_field.add(cmn1);
            baseinfo_field.add(cmn2);
            baseinfo_field.add(cmn3);
            cardHolderUtilHelper.initNullItemType(ll_add_card_basic_info, baseinfo_field);
        } else if (showtype == 2) {
            List<ContactModeNew> contact_mode = new ArrayList<>();
            ContactModeNew cmn1 = new ContactModeNew(showtype, 3, 1, "手机", "", null, null, null, null, null, true);
            ContactModeNew cmn2 = new ContactModeNew(showtype, 6, 1, "邮箱", "", null, null, null, null, null, true);
            contact_mode.add(cmn1);
            contact_mode.add(cmn2);
            cardHolderUtilHelper.initNullItemType(ll_add_card_contact_method, contact_mode);
        } else if (showtype == 3) {
            List<ContactModeNew> contact_mode = new ArrayList<>();
            ContactModeNew cmn2 = new ContactModeNew(showtype, 9, 1, "地址", "", null, null, null, null, null, true);
            contact_mode.add(cmn2);
            cardHolderUtilHelper.initNullItemType(ll_add_card_detailed_info, contact_mode);
        }

    }


    @Override
    public void onGoBack() {
        // Ends the screen after the base class has handled going back, without setting a result.
        super.onGoBack();
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the switch below then handles only this screen's
        // view ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_even_more_post:
                startActivity(new Intent(this, AddEvenMoreNewActivity.class));
                break;
            case R.id.tv_add_card_contact_method:
                Intent intent1 = new Intent(this, AddCardContactModeNewActivity.class);
                startActivity(intent1);

                break;
            case R.id.tv_add_card_detailed_info:
                Intent intent2 = new Intent(this, AddCardDetailedInfoNewActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_add_card_template:
                // 选择模板
                Intent intent = new Intent(this, AddCardTemplate.class);
                // The result comes back to onActivityResult under request code 103, where result
                // code 203 carries the template fields.
                startActivityForResult(intent, 103);
                break;
            case R.id.tv_add_card_personal_show:
                // The yzx picker opens only when the network is up and the registration check
                // returns exactly "0"; an empty or other value shows the login toast.
                boolean isNetConnected1 = CommonUtil.isNetConnected(this);
                if (isNetConnected1) {  //判断网络
                    String spUseId = CommonUtil.checkUserIsRegist(this);
                    if (!TextUtils.isEmpty(spUseId)) {  //判断是否登录
                        if (TextUtils.equals(spUseId, "0")) {
                            //选择映之象
                            Intent intent3 = new Intent(this, YzxActivity.class);
                            // The current selection is passed so the picker can show it; the
                            // result returns under request code 115.
                            intent3.putExtra("yzxID", yzxID);
                            intent3.putExtra("yzxName", yzxName);
                            startActivityForResult(intent3, 115);

                        } else {
                            ToastUtils.show("请先登录再进行操作");
                        }
                    } else {
                        ToastUtils.show("请先登录再进行操作");
                    }
                } else {
                    ToastUtils.show("请先连接网络");
                }

                break;
            case R.id.iv_add_card_head:
                //  选择头像
                PictureAlertDialog pad = new PictureAlertDialog(this, cardImageHelper, iv_add_card_head);
                pad.setContext(this);
                pad.showCustomAlertDialog(1);
                break;
            case R.id.fl_delete_yzx:
            case R.id.btn_delete_yzx:
                // Clears the yzx selection; with yzxID null, updateDB stores no yzxUrl and
                // createCardV2 sends no yzx id.
                yzxID = null;
                yzxUrl = null;
                yzxName = "";
                fl_delete_yzx.setVisibility(View.INVISIBLE);
                tv_show_yzx_name.setText(yzxName);
                ToastUtils.showToast(this, "该商务秀已删除", 1);
                break;
            case R.id.tv_desc2:

                Intent intent4 = new Intent(this, WebViewLoginActivity.class);
                // The flag lets the web view start as a new task.
                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent4.putExtra("loginUrl", "https://www.cardapp.example/show/preview?id=demo");
                startActivity(intent4);
                break;
            case R.id.tv_desc_template:
                // A built-in template name starting with "m" is turned into an image address by
                // adding the static image path before it and ".jpg" after it, so "m13" ends in
                // "m13.jpg"; any other value is already a full address and is used as is.
                if (!TextUtils.isEmpty(backgroundurl)) {
                    String mUrl;
                    if (backgroundurl.startsWith("m")) {
                        mUrl = "https://cardapp.example/mobile/static/image5/" + backgroundurl + ".jpg";
                    } else {
                        mUrl = backgroundurl;
                    }
                    // A final copy is needed because the anonymous callbacks below read the url.
                    final String url = mUrl;
                    ShowHotDialog.getInstance().showHotDialog(AddCardInfoNewActivity.this, mUrl, "分享此模板给同事", new ShowHotDialog.HotDialog() {
                        @Override
                        public void confirm() {
                            // Sharing is only attempted when the share app is installed; otherwise
                            // a toast is shown.
                            boolean isWebchat = ShareCropUtil.isWebchatAvaliable(AddCardInfoNewActivity.this);
                            if (isWebchat) {
                                // From API 23 storage permissions must be granted at run time
                                // before the image is loaded for sharing; older versions load it
                                // directly.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    RxPermissionUtil.getInstance().setActivity(AddCardInfoNewActivity.this)
                                            .requestPermission(new RxPermissionUtil.PermissionEnd() {
                                                        @Override
                                                        public void reqSuccess() {
                                                            //读写权限
                                                            try {
                                                                // Glide loads the template image as a Bitmap off the
                                                                // main thread and hands it to ShareCropUtil with the
                                                                // same url once it is ready.
                                                                Glide
                                                                        .with(AddCardInfoNewActivity.this)
                                                                        .asBitmap()
                                                                        .load(url)
                                                                        .into(new SimpleTarget<Bitmap>() {
                                                                            @Override
                                                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                                                ShareCropUtil shareCropUtil = new ShareCropUtil(AddCardInfoNewActivity.this);
                                                                                shareCropUtil.shareXcx(resource, "分享失败", url);
                                                                            }
                                                                        });

                                                            } catch (Exception e1) {
                                                            }
                                                        }

                                                        @Override
                                                        public void reqFail() {
                                                            ToastUtils.show("读写文件权限已被禁止");
                                                        }
                                                    },
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE);


                                } else {
                                    try {
                                        Glide
                                                .with(AddCardInfoNewActivity.this)
                                                .asBitmap()
                                                .load(url)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        ShareCropUtil shareCropUtil = new ShareCropUtil(AddCardInfoNewActivity.this);
                                                        shareCropUtil.shareXcx(resource, "分享失败", url);
                                                    }
                                                });
                                    } catch (Exception e1) {
                                    }

                                }

                            } else {
                                ToastUtils.show("你的手机还没安装微信!");
                            }


                        }
                    });
                } else {
                    ToastUtils.show("该名片还没选择模板");
                }
                break;
            case R.id.rl_add_scan_img:  //添加名片扫描项
                // Any scan items gathered so far are passed along so the next screen can show
                // them; with none, the screen opens empty.
                if (itemBeans.size() > 0) {

                    Intent intent5 = new Intent(this, AddScanImgActivity.class);
                    intent5.putExtra("key_add_scan", itemBeans);
                    startActivity(intent5);
                } else {
                    Intent intent5 = new Intent(this, AddScanImgActivity.class);
                    startActivity(intent5);
                }
                break;
            case R.id.btn_add:
                //加载子弹
                pin = new PinWheelDialog(this);
                pin.setCanceledOnTouchOutside(false);
                pin.show();
                // Saving stops here when the name row is empty; otherwise the upload starts and
                // the save continues in onUploadEnd.
                if (verifyNull()) {
                    ToastUtils.showToast(this, "姓名不能为空", Toast.LENGTH_SHORT);
                    pin.dismiss();
                } else {
                    cardImageHelper.uploadImage();
                }
                break;
        }
    }

    /**
     * 将背景 图片名 保存于 SharedPreferences 中 (仅限于下载的图片)
     *
     * @param backgroundurl
     * @param backgroundName
     */
    private void setBackGroudNameByShared(String backgroundurl, String backgroundName) {
        // For a downloaded template (one whose url does not start with "m") takes the url's id
        // query parameter and, when a name is given and the id is not in the stored comma list,
        // writes that id followed by a comma as the list and stores the name under the id.
        SharedPreferences sp_name = getSharedPreferences("filename_backgroud_name", MODE_PRIVATE);
        SharedPreferences.Editor edit_name = sp_name.edit();

        StringBuffer sb = new StringBuffer();
        if (!backgroundurl.startsWith("m")) {
            Uri uri = Uri.parse(backgroundurl);
            // The id query parameter of the url is the key under which the name is stored.
            String arg_id = uri.getQueryParameter("id");

            SharedPreferences sp_id = getSharedPreferences("filename_backgroud_id", MODE_PRIVATE);
            SharedPreferences.Editor edit_id = sp_id.edit();
            String http_id_str = sp_id.getString("http_id", "");
            //没有存入过 id
            if ("".equals(http_id_str)) {  //为空 该 id 对应的  图片名 也是空  不存
                if (!TextUtils.isEmpty(backgroundName)) {
                    edit_id.putString("http_id", arg_id + ",").commit();
                    edit_name.putString(arg_id, backgroundName).commit();

                }
            } else {
                // The stored value is split on commas; the trailing comma gives no empty last
                // element because split drops trailing empty strings.
                String[] http_id_sz = http_id_str.split(",");
                //把数组可以转换为集合
                List<String> http_id_list = Arrays.asList(http_id_sz);

                if (!TextUtils.isEmpty(backgroundName)) {
                    //遍历
                    boolean flag = false;
                    for (String http_id : http_id_list) {
                        if (arg_id.equals(http_id)) {
                            //说明 http_id 相等
                            flag = true;
                            break;
                        }
                    }

                    // Only an id not found in the stored list is written.
                    if (!flag) {  //没在集合中
                        sb.append("" + http_id_str);
                        edit_id.putString("http_id", arg_id + ",").commit();
                        edit_name.putString(arg_id, backgroundName).commit();
                    }
                }
                return;
            }
        }
    }

    /**
     * 将背景 图片名 保存于 SharedPreferences 中
     *
     * @param carduuid
     * @param backbroundname
     */
    private void setBackGroudNameByShared2(String carduuid, String backbroundname) {
        // Keeps the template name per card uuid in its own preference file.
        ConfigPreUtil.setStringForFile(this, "filename_template_name", carduuid, backbroundname);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result under request code 65283 clears isNoPhone before the image helper sees the
        // result.
        if (requestCode == 65283) {
            isNoPhone = false;
        }
        //=======回传图片选择框=================
        cardImageHelper.onActivityResult(requestCode, resultCode, data);
        //========================

        if (requestCode == 103) {
            // The four template values become the ones updateDB, saveLastBg, createCardV2 and
            // onCrop use next.
            if (resultCode == 203) {
                LogUtil.i("选择模版---");
                Bundle bundle = data.getExtras();
                String template = bundle.getString("key_field_template");
                String templateName = bundle.getString("key_field_template_name");
                String tempid = bundle.getString("key_field_template_tempid");
                String cardstyleid = bundle.getString("key_field_template_cardstyleid");
                backgroundurl = template;
                this.templateName = templateName;
                this.tempId = tempid;
                this.cardstyleid = cardstyleid;
                LogUtil.i("@@@传给cardinfonew 的 cardstyleid = " + cardstyleid);
                tv_add_card_template_name.setText(this.templateName);
            }
        } else if (requestCode == 115) {  //映之象回传
            // Result code 215 carries the yzx id and name; a missing id resets all three yzx
            // fields and hides the delete control.
            if (resultCode == 215) {
                //接收映之象
                yzxID = data.getExtras().getString("yzxID");
                yzxName = data.getExtras().getString("yzxName", "");
                tv_show_yzx_name.setText(yzxName);

                // The delete control shows only while a yzx id is held.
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
        } else if (requestCode == 117) {  //添加名片扫描项
            if (resultCode == 217) {
                data.getExtras().getStringArrayList("key_add_scan");
            }
        }

    }


    //======== [图片]的接口事件
    @Override
    public void onComplete() {
        //加载子弹
        pin = new PinWheelDialog(this);
        pin.setCanceledOnTouchOutside(false);
        pin.show();
        //
        if (verifyNull()) {
            ToastUtils.showToast(this, "姓名不能为空", Toast.LENGTH_SHORT);
            pin.dismiss();
        } else {
            cardImageHelper.uploadImage();
        }

    }

    //判断姓名是否为空
    private boolean verifyNull() {
        // Reads the first row of the basic section as the name row; the default rows and
        // orderBaseinfo put type 1 there. No row at all counts as empty.
        LinearLayout ll_last = (LinearLayout) ll_add_card_basic_info.getChildAt(0);
        if (ll_last == null) {
            return true;
        }
        // Whitespace-only text also counts as empty after trim.
        EditText et_add = (EditText) ll_last.findViewById(R.id.et_add);
        String name = et_add.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        return false;
    }


    /**
     * 初始化myCard
     */
    private void updateDB() {
        // Runs on the pool thread started by completeSuccess.
        String uid = CommonUtil.getUserUid(this);
        // A fresh uuid per save is the key for the template name, the yzx name, the sync log and
        // any saved create-card request.
        String uuid = CommonUtil.uuid();
        // 保存映之象  yzxID  yzxUrl
        if (yzxID == null) {
            yzxID = null;
            yzxUrl = null;
            yzxName = "";
        } else {
            // yzxUrl holds the yzx id as a string; when there is no id all three yzx fields are
            // reset before the card is built.
            yzxUrl = "" + yzxID;  //保存 yzxUrl
        }

        // Stored under the new uuid before the card is built; the card's update time is in
        // seconds, so 1234567 ms gives 1234.
        setBackGroudNameByShared2(uuid, templateName);

        //生成myCard对象
        this.myCard = new MyCard(uid, uuid, new Date().getTime() / 1000, 1, headimgurl, backgroundurl,
                yzxUrl, remark, 0, cardstyleid, null, null, null, null);
        //保存映之象名字
        if (yzxUrl != null) {
            // An empty name is stored when there is no yzx, so the uuid always has an entry.
            ConfigPreUtil.setStringForFile(this, "filename_yzxname", uuid, yzxName);
        } else {
            ConfigPreUtil.setStringForFile(this, "filename_yzxname", uuid, "");
        }
        //save to DB
        long cardId = myCardDao.addMyCard(myCard);
        //保存模板选择记录
        saveLastBg(cardId);
        //把myCard的id取出来给每个myCardItem包含
        int id = (int) cardId;
        // The database id from addMyCard is set on the card and used as the card id of every item
        // saved below; saveLastBg has already linked the template record with it.
        myCard.setId(id);

        //遍历每个单元的 结果值
        dealItemViewDate(id, ll_add_card_basic_info);
        // Items are added in section order, basic then contact then detail, and scan items last,
        // so myCardItems keeps that order.
        dealItemViewDate(id, ll_add_card_contact_method);
        dealItemViewDate(id, ll_add_card_detailed_info);
        //add Scan
        dealScanImgData(id, itemBeans);


    }


    /**
     * eventBus 事件处理
     *
     * @param event
     */
    public void onEventMainThread(MessageEvent event) {
        // Codes 3 and 4 add an empty row of the given kind to the contact or detail section, code
        // 12 adds a row to the basic section, and code 23 replaces the scan items; other codes are
        // ignored.
        if (event.code == 3) {
            ContactModeNew cmn = event.getContactModeNew();
            //添加空值 item view
            cardHolderUtilHelper.addNullValueItemView(ll_add_card_contact_method, cmn, fl_belete_contact_mode_list);
        } else if (event.code == 4) {
            ContactModeNew cmn = event.getContactModeNew();
            //添加空值 item view
            cardHolderUtilHelper.addNullValueItemView(ll_add_card_detailed_info, cmn, fl_belete_detail_info_list);
        } else if (event.code == 12) {
            ContactModeNew cmn = event.getContactModeNew();
            //根据item信息实例化一个 itemview
            cardHolderUtilHelper.addPostItemView(ll_add_card_basic_info, fl_belete_base_info_list, cmn);
        } else if (event.code == 23) {
            // Clearing the old list before the assignment only drops the old contents; from then
            // on itemBeans refers to the event's list itself.
            ArrayList<ItemBean> items = event.getItemBeans();
            for (ItemBean i : items) {
                LogUtil.i("@@@event:items.getType() = " + i.getType());
                LogUtil.i("@@@event:items.getTypedescription() = " + i.getTypedescription());
                LogUtil.i("@@@event:items.getValue() = " + i.getValue());
            }
            itemBeans.clear();
            itemBeans = items;

            // The status text shows whether any scan items are held.
            if (itemBeans.size() > 0) {
                tv_add_scan_img_hide.setText("已添加");
            } else {
                tv_add_scan_img_hide.setText("未添加");
            }

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after the base class has finished its own cleanup.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onUploadBegin() {

    }

    @Override
    public void onUploadEnd(boolean isSuccess, String imageUrl) {
        // An empty url leaves headimgurl as it was; a non-empty one gets the server base address
        // in front unless no photo was chosen.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (isNoPhone) {
                this.headimgurl = "";
            } else {
                this.headimgurl = "https://cardapp.example" + imageUrl;
            }
        }
        // A failed upload stops the save and closes the spinner; nothing is written to the
        // database.
        if (isSuccess) {
            completeSuccess();
        } else {
            ToastUtils.show("上传失败，请联网并登录后重试");
            pin.dismiss();
        }
    }


    private Handler handler = new Handler();

    /**
     * 图片上传成功后 保存名片并上报
     */
    private void completeSuccess() {
        // Database writes run on a short-lived pool thread; everything after updateDB, including
        // finish, runs back on the UI thread.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                updateDB();
                // Run on the UI thread only after updateDB returns, so myCard and myCardItems are
                // complete here.
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // Sync and create requests are only attempted for a built card; the create
                        // request also handles the offline case itself.
                        if (myCard != null) {
                            boolean isNet = CommonUtil.isNetConnected(AddCardInfoNewActivity.this);
                            if (isNet) {
                                //============上报synclog====================================
                                SyncUtils syncUtils = new SyncUtils(AddCardInfoNewActivity.this);
                                // The sync log is sent only when the registration check returns
                                // "0"; any other result just logs and skips it.
                                String check = CommonUtil.checkUserIsRegist(AddCardInfoNewActivity.this);
                                if (!TextUtils.isEmpty(check)) {//判断是否登录
                                    if (TextUtils.equals(check, "0")) {
                                        String uid = CommonUtil.getUserUid(AddCardInfoNewActivity.this);
                                        // The last sync anchor is kept per user id and starts at
                                        // "0" when none has been saved.
                                        String lastanchor = ConfigPreUtil.getStringForFile(AddCardInfoNewActivity.this, "filename_sync", "lastanchor_" + uid, "0");

                                        String uuid = myCard.getUuid();
                                        String data = getMyCardsJsons(uuid);
                                        // The log entry is the uuid, then "1", "1" and the Base64
                                        // card data joined by commas, such as "u1,1,1,ZXhh".
                                        String synclog = uuid + ",1," + 1 + "," + data;
                                        SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime(), synclog, CommonUtil.systemTime());
                                        syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                            @Override
                                            public void successSyncRun(int errorcode, String errormessage, String lastanchor) {

                                            }

                                            @Override
                                            public void fialSyncRun(int errorcode, String errormessage) {
                                                // Only error code -1 triggers the second path, which
                                                // fetches the sync log for the same anchor and sends
                                                // the whole edited card; other failures are dropped.
                                                if (errorcode == -1) {
                                                    GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                                    syncUtils.getSynclogByEditcardAll("1", "1", myCard.getUuid(), data, getSynclogV2, new SyncUtils.EndSyncRun() {
                                                        @Override
                                                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {

                                                        }

                                                        @Override
                                                        public void fialSyncRun(int errorcode, String errormessage) {


                                                        }
                                                    });
                                                }
                                            }

                                        });
                                    }
                                } else {
                                    Log.i("TAG", "还没登录，不做async上报");
                                }
                            }

                            //========创建名片===================================
                            createCardV2(myCard);
                        }

                        //
                        pin.dismiss();
                        // 将名片项设置到myCard
                        myCard.setCarditem(myCardItems);
                        // The caller gets the new card with its items under the "myCard" extra and
                        // result code 0.
                        Intent data = new Intent();
                        data.putExtra("myCard", myCard);
                        setResult(0, data);
                        finish();
                    }
                });
            }
        });


    }


    /**
     * 遍历布局中的每个子项，将值不为空的项保存为名片项
     */
    private void dealItemViewDate(int id, LinearLayout layout) {
        // Each child of the section must be a LinearLayout holding tv_add, et_add and tv_itemtype;
        // the label and value are trimmed before use.
        int basic_info_child_count = layout.getChildCount();  //得到子布局个数
        for (int i = 0; i < basic_info_child_count; i++) {  //遍历布局
            LinearLayout child = (LinearLayout) layout.getChildAt(i);
            TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
            EditText et_add = (EditText) child.findViewById(R.id.et_add);
            TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
            String typedescription = tv_add.getText().toString().trim();
            LogUtil.i("typedescription = " + typedescription);
            String value = et_add.getText().toString().trim();
            LogUtil.i("value = " + value);
            // The hidden type view must hold an integer, or parseInt throws NumberFormatException
            // and the save stops.
            int type = Integer.parseInt(tv_itemtype.getText().toString().trim());
            LogUtil.i("type = " + type);
            //去除值为空的 值
            if (!TextUtils.isEmpty(value)) {
                MyCardItem myCardItem = new MyCardItem(id, type, typedescription, value, 0);
                myCardItems.add(myCardItem);
                //给每个单元存入数据
                myCardItemDao.addMyCardItem(id, myCardItem);
            }

        }

    }


    /**
     * 保存 名片扫描项
     *
     * @param id
     * @param items
     */
    public void dealScanImgData(int id, ArrayList<ItemBean> items) {
        // Scan items are saved like rows: those with an empty value are skipped, the rest go to
        // the database and to myCardItems.
        for (ItemBean item : items) {
            String typedescription = item.getTypedescription();
            int type = item.getType();
            String value = item.getValue();
            //把值为空的项去除
            if (!TextUtils.isEmpty(value)) {
                MyCardItem myCardItem = new MyCardItem(id, type, typedescription, value, 0);
                myCardItems.add(myCardItem);
                myCardItemDao.addMyCardItem(id, myCardItem);
            }
        }
    }


    /**
     * 保存模板选择记录
     *
     * @param cid
     */
    private void saveLastBg(long cid) {
        // Links the card to a template record: a record with the current tempId is reused,
        // otherwise a new one is added, and the link table gets the card id with the record id.
        int cardid = (int) cid;
        SelectRecode select = new SelectRecode();
        select.setImage(backgroundurl);
        select.setImagename(templateName);
        select.setTempid(tempId);
        select.setCardstyleid(cardstyleid);
        // A count of zero means no record with this template id exists yet.
        int count = selectRecordDao.isExistRecord(tempId);
        if (count == 0) {   //记录不存在
            long sid = selectRecordDao.addSelectRecode(select);   //模板 id
            int selectcodeid = (int) sid;
            //插入 myCardId selectCardId  模板中间表
            rCardSelectCodeDao.addRCardSelectCode(cardid, selectcodeid);
        } else {
            int selectcodeid = selectRecordDao.getExistSelectId(tempId);
            // An existing record whose looked-up id is 0 gets no link.
            if (selectcodeid != 0) {
                rCardSelectCodeDao.addRCardSelectCode(cardid, selectcodeid);
            }
        }

    }

    /**
     * 保存最近选择的模板到 SharedPreferences
     *
     * @param fileName
     * @param saveData
     */
    private void saveLastBg(String fileName, String saveData) {
        //模板选择最近三个记录
        SharedPreferences preferences = getSharedPreferences(fileName, MODE_PRIVATE);
        // Keeps recent entries in one string, each ending with "separator9527"; the part of an
        // entry before "separator7259" is its key. An empty store gets the entry alone.
        String lastbackground = preferences.getString(fileName, "");

        if (TextUtils.isEmpty(lastbackground)) {//判断之前是否有存过
            preferences.edit().putString(fileName, saveData + "separator9527").commit();//没有就直接存储 以"separator9527"作为分隔
        } else {
            String[] lastbacgrounds = lastbackground.split("separator9527");
            List<String> strings = Arrays.asList(lastbacgrounds);
            String inputData = saveData.split("separator7259")[0];
            // With up to three stored entries all are checked; the new entry is appended only when
            // the last one is reached without a key match. Example: "A" and "B" stored, saving "C"
            // appends it, saving "A" changes nothing.
            if (strings.size() <= 3) {//如果不满3个，则做如下处理
                for (int i = 0; i < strings.size(); i++) {
                    String crachData = strings.get(i).split("separator7259")[0];
                    //已存在则不保存
                    if (inputData.equals(crachData)) {
                        break;
                    }
                    if (i == strings.size() - 1) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(lastbackground);
                        sb.append(saveData + "separator9527");
                        preferences.edit().putString(fileName, sb.toString()).commit();
                    }
                }
            } else {
                // With more than three entries, only the three most recent (after reversing) are
                // checked; a new entry is still appended to the end of the whole string, so the
                // store keeps growing.
                Collections.reverse(strings);//当集合中数据 大于3个时，逆序，取出最近的存储的3个
                for (int i = 0; i < 3; i++) {
                    String crachData = strings.get(i).split("separator7259")[0];
                    //已存在则不保存
                    if (inputData.equals(crachData)) {
                        break;
                    }
                    if (i == 2) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(lastbackground);
                        sb.append(saveData + "separator9527");
                        preferences.edit().putString(fileName, sb.toString()).commit();
                    }
                }
            }
        }


    }


    public void addEvenmore() {

    }


    /**
     * 不使用头像
     */
    @Override
    public void onNoPhone() {
        // Clears the head url and shows the default image; isNoPhone also keeps a later upload
        // from setting a url.
        isNoPhone = true;
        headimgurl = "";
        iv_add_card_head.setImageResource(R.drawable.defaultheadv3);
    }

    /**
     * 将数据库中该名片及其名片项生成 json 并做 base64 编码
     *
     * @param uuid
     * @return
     */
    public String getMyCardsJsons(String uuid) {
        //根据uuid 找到数据库对应的名片
        MyCard card = myCardDao.getCardByUuid(uuid);
        // Reads the card back from the database by uuid, so it runs after updateDB has saved the
        // card and its items.
        List<MyCardItem> mycarditems = myCardItemDao.getAllMyCardItem(card.getId());

        List<JSONObject> carditem = new ArrayList<JSONObject>();

        for (MyCardItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();

            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }


        String json = JsonUtils.createExchangeGson(card, carditem);
        // The JSON text is encoded as Base64 using the platform default charset for its bytes.
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());//最后要做base64
        return base64Json;
    }

    private SweetAlertDialog sweetDialog;

    public void showXcxDialog() {
        // Shows the dialog only when none is open; hideXcxDialog cancels it and clears the field
        // so it can be shown again.
        if (sweetDialog == null) {
            sweetDialog = new SweetAlertDialog(this);
            sweetDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },500);
        }
    }

    public void hideXcxDialog() {
        // Safe to call when no dialog is open.
        if (sweetDialog != null) {
            sweetDialog.cancel();
            sweetDialog = null;
        }
    }

    @Override
    public SendMessageToWX.Req onCrop(Bitmap bitmap, String url) {

        try {

            // The bitmap is written to a file, reloaded smaller by getimage and written again; the
            // bytes of the second file become the thumbnail.
            File file = ShareCropUtil.saveBitmap("temp.jpg", bitmap);//保存图

            //===============压缩图片================
            Bitmap image = ShareCropUtil.getimage(file.getAbsolutePath());

            File file2 = ShareCropUtil.saveBitmap("temp2.jpg", image);//保存压缩图
            byte[] bytes = ShareCropUtil.toByteArray(file2.getAbsolutePath());
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2

            miniProgramObj.userName = "gh_xxxxxxxxxxxx";  // 小程序原始id
            // The template url is URL-encoded because it goes into a query string; templateName is
            // added without encoding.
            String encodeUrl = URLEncoder.encode(backgroundurl, "utf-8");
            // The page path carries the jump flag, the encoded template source, the card style id
            // and the template name as query parameters.
            miniProgramObj.path = "/pages/index/index" + "?isJump=" + "1" + "&tsrc=" + encodeUrl + "&tcsi=" + cardstyleid + "&tname=" + templateName;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            String ttitle;
            // Built-in templates (name starting with "m") and downloaded ones get different
            // titles.
            if (backgroundurl.startsWith("m")) {
                ttitle = "名片模板,点击可制作电子名片";

            } else {
                ttitle = "单位名片模板,点击可制作电子名片";
            }
            msg.title = ttitle;
            msg.description = "";
            msg.thumbData = bytes;  // 小于128k的缩略图


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = 0;
            return req;
        } catch (IOException e) {
            e.printStackTrace();
            // Any file error returns null, so no request is built.
            return null;
        }
    }

    private String buildTransaction(final String type) {
        // Adds the current time in milliseconds to the type, e.g. "webpage" at 1234 ms gives
        // "webpage1234"; a null type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 创建名片并上报，失败时保存到本地
     */
    private void createCardV2(MyCard myCard) {
        String uuid = myCard.getUuid();
        String uid = CommonUtil.getUserUid(this);
        /**
         *=====活动id
         ====是映之象的id，不是用户自己的mycard的id
         =====null 或者不传
         */
        CreateCardV2 createcard;
        // The yzx id is sent only when one is selected; otherwise that field stays null.
        if (yzxID == null) {
            createcard = new CreateCardV2("10000", uid, uid, uuid, "" + myCard.getlastupdate(), "" + myCard.getVersion(), headimgurl, tempId, backgroundurl, CommonUtil.systemTime(), null, null, null, null, null);
        } else {
            createcard = new CreateCardV2("10000", uid, uid, uuid, "" + myCard.getlastupdate(), "" + myCard.getVersion(), headimgurl, tempId, backgroundurl, CommonUtil.systemTime(), yzxID, null, null, null, null);
        }
        //请求失败时也要一样存储
        boolean isNet = CommonUtil.isNetConnected(this);
        // Offline, not logged in, a non-success reply and a request failure all end the same way:
        // the uuid is added to the pending list and the request is stored under it.
        if (isNet) {
            String checkUser = CommonUtil.checkUserIsRegist(this);
            if (!TextUtils.isEmpty(checkUser)) {
                if (TextUtils.equals(checkUser, "0")) {
                    HttpUtilsV2.getInstance().yzcApiReq(this, "https://cardapp.example/mobile/card/createCardv2", createcard, new HttpUtilsV2.HttpCallBack() {
                        @Override
                        public void onSuccess(ResponseInfoV2 mPostBasic) {
                            int errorcode = mPostBasic.getErrorcode();
                            String errormessage = mPostBasic.getErrormessage();
                            // Error code 1 counts as success and nothing is stored; any other code
                            // stores the request like a failure.
                            if (errorcode == 1) {
                                LogUtil.i("---创建名片上报:errorcode == " + errorcode);
                                LogUtil.i("---创建名片上报:errormessage == " + errormessage);
                            } else {
                                LogUtil.i("---创建名片上报:errorcode == " + errorcode);
                                LogUtil.i("---创建名片上报:errormessage == " + errormessage);
                                saveCreateCardUuidGsonV2(uuid);
                                saveCreateCardGsonV2(uuid, createcard);
                            }
                        }

                        @Override
                        public void onFailure(int e) {
                            //保存 uid cardid 当网络请求失败的时候 需要保存
                            saveCreateCardUuidGsonV2(uuid);
                            saveCreateCardGsonV2(uuid, createcard);
                        }
                    });

                } else { //未登录
                    saveCreateCardUuidGsonV2(uuid);
                    saveCreateCardGsonV2(uuid, createcard);
                }

            } else {
                saveCreateCardUuidGsonV2(uuid);
                saveCreateCardGsonV2(uuid, createcard);
            }
        } else { //无网络
            saveCreateCardUuidGsonV2(uuid);
            saveCreateCardGsonV2(uuid, createcard);
        }

    }

    /**
     * 保存创建名片Gson
     *
     * @param cardUuid
     */
    public void saveCreateCardGson(String cardUuid, CreateCard createCard) {
        // Stores the request as Gson JSON under the card uuid in its own preference file,
        // overwriting any earlier entry for that uuid.
        Gson gson = new Gson();
        String createCardGson = gson.toJson(createCard);
        LogUtil.i("---createCardGson = " + createCardGson);
        ConfigPreUtil.setStringForFile(this, "filename_createcard", cardUuid, createCardGson);

    }

    /**
     * 保存创建名片Gson
     *
     * @param cardUuid
     */
    public void saveCreateCardGsonV2(String cardUuid, CreateCardV2 createCard) {
        // Stores the request as Gson JSON in a separate file from the older format, so the two
        // kinds never mix.
        Gson gson = new Gson();
        String createCardGson = gson.toJson(createCard);
        LogUtil.i("---createCardGsonV2 = " + createCardGson);
        ConfigPreUtil.setStringForFile(this, "filename_createcard_v2", cardUuid, createCardGson);

    }

    /**
     * 保存创建名片CardUuid
     *
     * @param cardUuid
     */
    public void saveCreateCardUuidGson(String cardUuid) {
        // Appends the uuid and a comma to the stored list, so "a," becomes "a,b,"; the same uuid
        // stored twice appears twice.
        String uuidStr = ConfigPreUtil.getStringForFile(this, "filename_card_uuid", "createcard", "");
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(uuidStr)) {
            sb.append(uuidStr);
            sb.append(cardUuid + ",");
        } else {
            sb.append(cardUuid + ",");
        }

        ConfigPreUtil.setStringForFile(this, "filename_card_uuid", "createcard", sb.toString());

    }


    /**
     * 保存创建名片CardUuid
     *
     * @param cardUuid
     */
    public void saveCreateCardUuidGsonV2(String cardUuid) {
        // Same append as saveCreateCardUuidGson but under the "createcardv2" key, giving the list
        // of uuids whose requests are stored by saveCreateCardGsonV2.
        String uuidStr = ConfigPreUtil.getStringForFile(this, "filename_card_uuid", "createcardv2", "");
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(uuidStr)) {
            sb.append(uuidStr);
            sb.append(cardUuid + ",");
        } else {
            sb.append(cardUuid + ",");
        }

        ConfigPreUtil.setStringForFile(this, "filename_card_uuid", "createcardv2", sb.toString());

    }
}
