/*
 * Lets the user edit a saved contact card: it reads the card from the launching intent, builds
 * editable rows for basic info, contact methods and detail info from the card's item rows, and on
 * save uploads the head image, rewrites the database and reports the change for sync. Control runs
 * from onInited, which builds the rows, to a save path: the save button or confirm dialog, then
 * verifyNull, then CardImageHelper.uploadImage, then onUploadEnd, then completeSuccess, which runs
 * updateDB on a worker pool and returns to the UI thread. The three row layouts are shared state:
 * EventBus messages add rows to them and updateDB reads every row back out. A successful save ends
 * the activity with result code 208 and the edited card.
 */
package com.telvano.contactcard.ui.cardholder;

import android.content.Intent;
import android.os.Bundle;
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

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.bean.ItemViews;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.AddCardContactModeNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardDetailedInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardTemplate;
import com.telvano.contactcard.ui.addcardinfo.AddEvenMoreNewActivity;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.CardHolderUtilHelper;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CardHolderInfoEditNewActivity extends AddCardInfoBaseActivity implements View.OnClickListener, CardImageHelper.ImageUploadListener {

    private ImageView iv_add_card_head;

    //公司-模板-座右铭
    private RelativeLayout rl_card_yzx, rl_card_template, header_personal_show, header_card_template;
    /**
     * Like the other header views below, this is found in initViews and hidden at once, so the
     * edit screen never shows it.
     */
    private TextView tv_show_yzx_name;

    private LinearLayout ll_add_card_basic_info;
    private LinearLayout ll_add_card_contact_method;
    private LinearLayout ll_add_card_detailed_info;
    private TextView tv_add_even_more_post;
    private TextView tv_add_card_contact_method;
    private TextView tv_add_card_detailed_info;
    private TextView tv_add_card_remark;
    private Button btn_delete, btn_add;

    //切换模板
    private TextView tv_add_card_template_name;
    //切换个性展示
    private TextView tv_add_card_personal_show;

    /**
     * Row frames for the basic-info section, handed to CardHolderUtilHelper whenever it adds a row
     * there; the two lists below do the same for the contact and detail sections.
     */
    private ArrayList<FrameLayout> fl_belete_base_info_list;
    private ArrayList<FrameLayout> fl_belete_contact_mode_list;
    private ArrayList<FrameLayout> fl_belete_detail_info_list;
    /**
     * Labels of the three fixed basic rows, in display order; verifyNull depends on the name label
     * coming first.
     */
    private ArrayList<String> baseinfo_field;

    /**
     * The card being edited, taken from the intent; updateDB changes its version and lastupdate in
     * place before it is returned to the caller.
     */
    private CardHolder cardHolder;
    /**
     * How the screen was opened; 2 also means a groupId extra was sent, and the value is passed on
     * to deleteCardHolder.
     */
    private int jumpType;
    /**
     * Head image URL; starts as the card's stored URL and is replaced by the prefixed upload path
     * in onUploadEnd.
     */
    private String headimgurl;
    private String backgroundurl;
    private int groupId;
    /**
     * Progress spinner for the current save attempt; a new one is made on each attempt and it is
     * dismissed on every path that ends one.
     */
    private PinWheelDialog pin;
    private String uuid;
    private int verson;
    private boolean isDef = true;


    private CardHolderDao cardHolderDao;
    private CardHolderItemDao cardHolderItemDao;
    private CardItemDefineDao cardItemDefineDao;

    private CardImageHelper cardImageHelper;
    private CardHolderUtilHelper cardUtilHelper;

    @Override
    public String setTitle() {
        return "编辑";
    }

    @Override
    public View onCreateFrameLayoutView() {
        View view = View.inflate(this, R.layout.activity_add_card_info, null);
        return view;
    }

    @Override
    public void onInited() {
        // Registering first lets onEventMainThread receive rows added by the screens opened from
        // this one; onDestroy unregisters.
        EventBus.getDefault().register(this);
        cardImageHelper = new CardImageHelper(this);
        cardUtilHelper = new CardHolderUtilHelper(this);
        closeKeyBoard();
        // Must run before initItemViews, which needs cardHolder, the DAOs, the lists and the views
        // set up by the next three calls.
        getLastPagerData();
        initDataBaseAndList();
        initViews();
        initItemViews();
        initListener();
    }

    public void closeKeyBoard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Precondition: the intent must carry extras with a Serializable under editCardHolder and an
     * int under jumpType; groupId is read only when jumpType is 2, otherwise it stays 0.
     */
    private void getLastPagerData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        cardHolder = (CardHolder) bundle.getSerializable("editCardHolder");
        jumpType = bundle.getInt("jumpType");
        if (jumpType == 2) {
            groupId = bundle.getInt("groupId");
        }
        LogUtil.i("传进来的：headimgurl = " + cardHolder.getHeadimgurl());
    }

    private void initDataBaseAndList() {
        cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
        fl_belete_base_info_list = new ArrayList<>();
        fl_belete_contact_mode_list = new ArrayList<>();
        fl_belete_detail_info_list = new ArrayList<>();
    }

    private void initViews() {
        iv_add_card_head = (ImageView) findViewById(R.id.iv_add_card_head);
        tv_add_even_more_post = (TextView) findViewById(R.id.tv_add_even_more_post);
        tv_add_card_contact_method = (TextView) findViewById(R.id.tv_add_card_contact_method);
        tv_add_card_detailed_info = (TextView) findViewById(R.id.tv_add_card_detailed_info);
        tv_add_card_remark = (TextView) findViewById(R.id.tv_add_card_remark);
        ll_add_card_basic_info = (LinearLayout) findViewById(R.id.ll_add_card_basic_info);
        ll_add_card_contact_method = (LinearLayout) findViewById(R.id.ll_add_card_contact_method);
        ll_add_card_detailed_info = (LinearLayout) findViewById(R.id.ll_add_card_detailed_info);

        //切换模板
        tv_add_card_template_name = (TextView) findViewById(R.id.tv_add_card_template_name);
        //切换个性展示
        tv_add_card_personal_show = (TextView) findViewById(R.id.tv_add_card_personal_show);

        tv_show_yzx_name = (TextView) findViewById(R.id.tv_show_yzx_name);
        rl_card_template = (RelativeLayout) findViewById(R.id.rl_card_template);
        rl_card_yzx = (RelativeLayout) findViewById(R.id.rl_card_yzx);
        header_personal_show = (RelativeLayout) findViewById(R.id.header_personal_show);
        header_card_template = (RelativeLayout) findViewById(R.id.header_card_template);

        // Company, template and personal-show entries belong to the add screen; all seven are
        // hidden here so only the editable sections remain.
        rl_card_yzx.setVisibility(View.GONE);
        tv_show_yzx_name.setVisibility(View.GONE);
        tv_add_card_template_name.setVisibility(View.GONE);
        tv_add_card_personal_show.setVisibility(View.GONE);
        rl_card_template.setVisibility(View.GONE);
        header_personal_show.setVisibility(View.GONE);
        header_card_template.setVisibility(View.GONE);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_add = (Button) findViewById(R.id.btn_add);
    }

    /**
     * Builds the three fixed basic rows (name, job title, organization) first, then adds one row
     * per stored item in the section chosen from its type.
     */
    private void initItemViews() {
        baseinfo_field = new ArrayList<>();
        baseinfo_field.add("姓名");
        baseinfo_field.add("职位");
        baseinfo_field.add("单位");
        int cardId = cardHolder.getId();
        //先初始化姓名，职位，公司
        cardUtilHelper.initInfoDefItemView(cardHolderItemDao, cardId, ll_add_card_basic_info, baseinfo_field);

        //将数据填充
        List<CardHolderItem> chis = cardHolderItemDao.getAllCardHolderItem(cardId);
        // The first item of type 13 and the first of type 7 are skipped once each; later items of
        // either type fall through and get their own rows.
        boolean isCompany = false;
        boolean isJob = false;
        for (CardHolderItem chi : chis) {
            if (!isCompany && chi.getType() == 13) {
                isCompany = true;
                continue;
            } else if (!isJob && chi.getType() == 7) {
                isJob = true;
                continue;
            }

            int itemtype = chi.getType();
            int showtype = 0;
            // Types below 100 get their section from the item define table; 100 to 199 go to
            // contact methods and 200 or more to detail info, so type 150 gives showtype 2 and
            // lands in the contact layout.
            if (itemtype < 100) {     //在cardItemDefine中存在的数据
                showtype = cardItemDefineDao.getShowTypeByType(itemtype);
            } else if (itemtype >= 100 && itemtype < 200) {     //联系方式
                showtype = 2;
            } else if (itemtype >= 200) {     //详细信息
                showtype = 3;
            }

            String typedescription = chi.getTypedescription();    //描述
            String value = chi.getValue();    //具体内容
            ItemViews iv = new ItemViews(itemtype, typedescription, value);
            initItemViewByShowType(showtype, cardId, iv);
        }
        // The card's uuid, version and background URL are kept in fields; updateDB and the sync
        // step read uuid and version from cardHolder.
        initHeadImage(cardHolder.getHeadimgurl());
        setBackgroundurl(cardHolder.getBackgroundurl());
        setUUid(cardHolder.getUuid());
        setVerson(cardHolder.getVersion());
    }

    private void setVerson(int verson) {
        this.verson = verson;
    }

    private void setUUid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * An empty or null URL falls back to the bundled default head drawable instead of loading an
     * image.
     */
    private void initHeadImage(String head) {
        this.headimgurl = head;
        if (!TextUtils.isEmpty(head)) {
            // 设置头像
            ImageUtils.displayImage(head, iv_add_card_head, ImageUtils.displayImageOptionsGradient());
        } else {
            iv_add_card_head.setImageResource(R.drawable.defaulthead);
        }
    }

    private void setBackgroundurl(String backgroundurl) {
        this.backgroundurl = backgroundurl;
    }

    /**
     * 根据type判断初始化哪个
     *
     * @param showtype
     */
    private void initItemViewByShowType(int showtype, int cardId, ItemViews iv) {
        // Show type 1 adds to the basic section, except item type 1; any other show type, such as
        // the initial 0 or an unknown value from the define table, adds no row.
        if (showtype == 1) {
            if (iv.getItemtype() != 1) {
                cardUtilHelper.initInfoItemView(ll_add_card_basic_info, fl_belete_base_info_list, iv, 0);
            }
        } else if (showtype == 2) {
            cardUtilHelper.initInfoItemView(ll_add_card_contact_method, fl_belete_contact_mode_list, iv, 0);
        } else if (showtype == 3) {
            cardUtilHelper.initInfoItemView(ll_add_card_detailed_info, fl_belete_detail_info_list, iv, 0);
        }
    }

    public void initListener() {
        iv_add_card_head.setOnClickListener(this);
        tv_add_even_more_post.setOnClickListener(this);
        tv_add_card_contact_method.setOnClickListener(this);
        tv_add_card_detailed_info.setOnClickListener(this);
        tv_add_card_remark.setOnClickListener(this);

        btn_delete.setOnClickListener(this);

        btn_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; this class only acts on the ids it knows.
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.tv_add_even_more_post) {
            Intent toEvenMoreActivity = new Intent(CardHolderInfoEditNewActivity.this, AddEvenMoreNewActivity.class);
            startActivity(toEvenMoreActivity);
        } else if (vid == R.id.tv_add_card_contact_method) {
            Intent toContactMethodActivity = new Intent(CardHolderInfoEditNewActivity.this, AddCardContactModeNewActivity.class);
            startActivity(toContactMethodActivity);
        } else if (vid == R.id.tv_add_card_detailed_info) {
            Intent toDetailedInfoActivity = new Intent(CardHolderInfoEditNewActivity.this, AddCardDetailedInfoNewActivity.class);
            startActivity(toDetailedInfoActivity);
        } else if (vid == R.id.tv_add_card_remark) {
            // 不做处理
        } else if (vid == R.id.tv_add_card_template) {
            Intent intent = new Intent(this, AddCardTemplate.class);
            // Request 103; onActivityResult hands every result to the image helper without
            // checking the code.
            startActivityForResult(intent, 103);
        } else if (vid == R.id.btn_delete) {
            // Deleting is done by the helper, which is given the DAOs and jumpType.
            cardUtilHelper.deleteCardHolder(cardHolder, cardHolderDao, cardHolderItemDao, jumpType);
        } else if (vid == R.id.btn_add) {
            // Save: the spinner is shown before validation, so both branches must end it, directly
            // here on an empty name or through onUploadEnd after the upload.
            pin = new PinWheelDialog(this);
            pin.setCanceledOnTouchOutside(false);
            pin.show();
            if (verifyNull()) {
                ToastUtils.showToast(this, "姓名不能为空", Toast.LENGTH_SHORT);
                pin.dismiss();
            } else {
                cardImageHelper.uploadImage();
            }
        }
    }

    @Override
    public void onGoBack() {
        super.onGoBack();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to CardImageHelper, which owns image picking and cropping for the head
        // view.
        cardImageHelper.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onComplete() {
        // Base class signals completion; here it asks for confirmation before saving.
        super.onComplete();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "修改名片", "确定要修改该名片吗？");
        dialog.setCancelable(false);
        // Runs when the dialog is confirmed and repeats the save button path: spinner, name check,
        // then upload.
        dialog.setCallBack(new Runnable() {
            @Override
            public void run() {
                pin = new PinWheelDialog(CardHolderInfoEditNewActivity.this);
                pin.setCanceledOnTouchOutside(false);
                pin.show();
                if (verifyNull()) {
                    ToastUtils.showToast(CardHolderInfoEditNewActivity.this, "姓名不能为空", Toast.LENGTH_SHORT);
                    pin.dismiss();
                } else {
                    cardImageHelper.uploadImage();
                }
            }
        });
        dialog.show(ft, "save");
    }

    private boolean verifyNull() {
        // Assumes the first child of the basic layout is the name row built by initInfoDefItemView
        // and that it holds an et_add field.
        EditText et_add = (EditText) ((LinearLayout) ll_add_card_basic_info.getChildAt(0)).findViewById(R.id.et_add);
        String name = et_add.getText().toString().trim();
        // Whitespace-only names count as empty: "  " trims to "" and returns true.
        return TextUtils.isEmpty(name);
    }

    /**
     * 1、把原先名片的子表删除
     * 2、添加新的名片信息
     */
    private void updateDB() {
        // Items are replaced wholesale: every existing item row of the card is deleted and the
        // rows on screen are inserted again, so a row removed on screen stays removed.
        String uuid = cardHolder.getUuid();
        cardHolderItemDao.deleteCardHolderItem(cardHolder);
        // The version is bumped by one, for example 4 to 5, both on the object and in the row
        // found by uuid.
        int verson = cardHolder.getVersion() + 1;
        cardHolder.setVersion(verson);
        cardHolderDao.updateVersonByUuId(uuid,verson);
        // Seconds since the epoch: 12345678 ms becomes 12345 s after integer division.
        long lastupdate = new Date().getTime() / 1000;
        cardHolder.setLastupdate(lastupdate);
        cardHolderDao.updateLastupdateByUuid(cardHolder, lastupdate);
        // The card id is read back by uuid so new items attach to the stored row.
        int myCardId = cardHolderDao.getIdByUuid(uuid);
        dealItemViewDate(myCardId, ll_add_card_basic_info);
        dealItemViewDate(myCardId, ll_add_card_contact_method);
        dealItemViewDate(myCardId, ll_add_card_detailed_info);
    }

    @Override
    public void onUploadBegin() {

    }

    @Override
    public void onUploadEnd(boolean isSuccess, String imageUrl) {
        // 1. 记录图片地址
        this.headimgurl = "https://card.example/mobile/" +imageUrl;
        LogUtil.i("修改后的：imageUrl = " + imageUrl);
        // 2. 存储数据库
        if (isSuccess) {
            if (!TextUtils.isEmpty(headimgurl)) {
                ToastUtils.show("上传成功");
            }
        } else {
            ToastUtils.show("修改失败");
            pin.dismiss();
            return;
        }
        completeSuccess();
    }

    private void completeSuccess() {
        // The database work runs on a short-task pool; the result, toast and finish are posted
        // back to the UI thread afterwards.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                updateDB();
                // 更新到主线程
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // 联网时上报sync
                        boolean isNet = CommonUtil.isNetConnected(CardHolderInfoEditNewActivity.this);
                        // Sync is only reported with a network connection and when the
                        // registration check returns "0"; an empty check only logs, any other
                        // value skips sync, and the save still completes in every case.
                        if (isNet) {
                            //编辑上传到synclog表
                            final SyncUtils syncUtils = new SyncUtils(CardHolderInfoEditNewActivity.this);
                            String check = CommonUtil.checkUserIsRegist(CardHolderInfoEditNewActivity.this);
                            if (!TextUtils.isEmpty(check)) {
                                if (TextUtils.equals(check, "0")) {
                                    final String uid = CommonUtil.getUserUid(CardHolderInfoEditNewActivity.this);
                                    // The last anchor is kept per user in the filename_sync
                                    // preference file under lastanchor_ plus the uid, and defaults
                                    // to "0".
                                    final String lastanchor = ConfigPreUtil.getStringForFile(CardHolderInfoEditNewActivity.this, "filename_sync", "lastanchor_" + uid, "0");
                                    String uuid = cardHolder.getUuid();
                                    // Built from the database after updateDB, so it carries the
                                    // new version and items.
                                    final String data = getCardHoldersJsons(uuid);
                                    // Sync record format: uuid, then 0, then 2, then the base64
                                    // card JSON, comma separated.
                                    String synclog = uuid + "," + "0,2," + data;
                                    SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000",uid,lastanchor, CommonUtil.systemTime(),synclog,CommonUtil.systemTime());
                                    syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                        @Override
                                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {

                                        }

                                        @Override
                                        public void fialSyncRun(int errorcode, String errormessage) {
                                            // Only error code -1 triggers the fallback that first
                                            // fetches the server log and then resubmits the edit
                                            // through getSynclogByEditcardAll; other failures are
                                            // ignored.
                                            if(errorcode == -1){
                                                //先getSync得到服务器数据
                                                GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000",uid, lastanchor, CommonUtil.systemTime());
                                                syncUtils.getSynclogByEditcardAll("0", "2", cardHolder.getUuid(), data, getSynclogV2, new SyncUtils.EndSyncRun() {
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
                                Log.i("TAG", "还没登录，不做sync上报");
                            }
                        }
                        // Runs right after the sync request is sent without waiting for its
                        // callbacks, which use only the final values captured above.
                        ToastUtils.showToast(CardHolderInfoEditNewActivity.this, "修改成功", Toast.LENGTH_LONG);
                        pin.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("editedCardHolder", cardHolder);
                        // Result code 208 with the edited card under editedCardHolder is what the
                        // caller receives.
                        setResult(208, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 处理动态添加的数据
     */
    private void dealItemViewDate(int id, LinearLayout layout) {
        LogUtil.i("dealItemViewDate()  layout.getChildCount() = " + layout.getChildCount());
        int child_count = layout.getChildCount();
        if (child_count != 0) {
            for (int i = 0; i < child_count; i++) {
                // Every child must be a LinearLayout holding tv_add, et_add and tv_itemtype views.
                LinearLayout child = (LinearLayout) layout.getChildAt(i);
                TextView tv_add = (TextView) child.findViewById(R.id.tv_add);
                EditText et_add = (EditText) child.findViewById(R.id.et_add);
                TextView tv_itemtype = (TextView) child.findViewById(R.id.tv_itemtype);
                String typedescription = tv_add.getText().toString().trim();
                LogUtil.i("typedescription = "+typedescription);
                String value = et_add.getText().toString().trim();
                LogUtil.i("value = "+value);
                // The hidden type view must hold an integer; a non-numeric text throws
                // NumberFormatException.
                int type = Integer.parseInt(tv_itemtype.getText().toString().trim());
                LogUtil.i("type = "+type);
                // Rows left empty are not stored, so a type 101 row with no value simply
                // disappears from the card.
                if (!TextUtils.isEmpty(value)) {
                    //CardHolderItem的状态status都为0
                    CardHolderItem myCardItem = new CardHolderItem(id, type, typedescription, value, 0);
                    cardHolderItemDao.addMyCardItem(myCardItem);
                }
            }
        }
    }

    /**
     * EventBus delivers these on the main thread because of the method name, so the layouts can be
     * changed directly. Code 3 adds an empty contact row, 4 an empty detail row and 12 a post row
     * in the basic section; other codes are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.code == 3) {
            ContactModeNew cmn = event.getContactModeNew();
            cardUtilHelper.addNullValueItemView(ll_add_card_contact_method, cmn, fl_belete_contact_mode_list);
        } else if (event.code == 4) {
            ContactModeNew cmn = event.getContactModeNew();
            cardUtilHelper.addNullValueItemView(ll_add_card_detailed_info, cmn, fl_belete_detail_info_list);
        } else if (event.code == 12) {
            ContactModeNew cmn = event.getContactModeNew();
            cardUtilHelper.addPostItemView(ll_add_card_basic_info, fl_belete_base_info_list, cmn);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public String getCardHoldersJsons(String uuid) {
        // New DAO instances and a reload by uuid, so the JSON reflects what is in the database
        // now.
        final CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        final CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        final CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        //转成json格式
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        List<JSONObject> carditem = new ArrayList<JSONObject>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            // One JSON object per item holding its type, label and value; the list is then wrapped
            // with the card's own fields.
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        // The JSON text is converted to bytes with the platform default charset and then base64
        // encoded for the sync record.
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }
}
