/*
 * Collects a new contact card from a form and saves it, either pre-filled from a recognised card
 * passed in the intent or starting from default empty rows. onInited reads the extras, registers
 * on the EventBus and fills three sections (basic info, contact methods, details) through
 * CardHolderUtilHelper; events on the bus append further rows. Tapping add (or onComplete) checks
 * that the name row is filled, then CardImageHelper uploads the head image and reports back
 * through onUploadEnd. On success, completeSuccess writes the card on a worker thread, then on the
 * UI thread starts the sync upload and the remark uploads, broadcasts the change and closes. The
 * fields cardUuid, headimgurl and isNoPhone carry state across these asynchronous steps.
 */
package com.telvano.contactcard.ui.cardholder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.RCardRemarkDao;
import com.telvano.contactcard.dao.RemarkDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.AddCardContactModeNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardDetailedInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddEvenMoreNewActivity;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.CardHolderUtilHelper;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.PictureAlertDialog;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 点击添加后发生了如下改变：
 * 	1.对表格进行了写入操作
 * 	2.整体界面会有个返回上一层效果
 *
 */
public class AddCardHolderInfoNewActivity extends AddCardInfoBaseActivity 
									 implements CardImageHelper.ImageUploadListener , PictureAlertDialog.NoPhoneListener{

	/**
	 * setViews hides btn_delete, and only btn_add gets a click listener.
	 */
	private Button btn_add, btn_delete;

	private TextView tv_add_even_more_post;
	private TextView tv_add_card_contact_method;
	private TextView tv_add_card_detailed_info;
	private TextView tv_add_card_remark;
	private ImageView iv_add_card_head;
	
	private LinearLayout ll_add_card_basic_info;
	private LinearLayout ll_add_card_contact_method;
	private LinearLayout ll_add_card_detailed_info;
	private TextView tv_add_card_personal_show;
	private RelativeLayout rl_card_template;
	private RelativeLayout header_personal_show;
	private RelativeLayout header_card_template;
	private RelativeLayout rl_card_yzx;
	
	private CardHolderDao cardHolderDao;
	private CardHolderItemDao cardHolderItemDao;
	private RemarkDao remarkDao;
	private RCardRemarkDao rCardRemarkDao;
	private RemarkUtil rexUtil;
	
	/**
	 * These lists are handed to CardHolderUtilHelper when rows are appended from bus events; this
	 * class only creates them.
	 */
	private ArrayList<FrameLayout> fl_belete_base_info_list;
	private ArrayList<FrameLayout> fl_belete_contact_mode_list;
	private ArrayList<FrameLayout> fl_belete_detail_info_list;
	
	private CardImageHelper cardImageHelper;
	/**
	 * An empty value stores the card without a head image; onUploadEnd sets it, onNoPhone clears
	 * it, and updateDB writes it into the CardHolder row.
	 */
	private String headimgurl = "";
	/**
	 * Fixed value stored with every card created here, like cardstyleid below.
	 */
	private String backgroundurl = "m14";
	private String remark = "";
	
	/**
	 * Generated once per screen, so the database row, the sync log entry and both remark records
	 * all share this UUID; getCardHoldersJsons looks the saved row up by it.
	 */
	private String cardUuid = CommonUtil.uuid();//每次生成的UUID存入
	
	/**
	 * Replaced on each add attempt; dismissed on an empty name, a failed upload, or after saving.
	 */
	private PinWheelDialog pin;
	private String cardstyleid = "2";	// 个人名片模板id
	
	private CardHolderUtilHelper cardHolderUtilHelper;
	/**
	 * Non-null only when the "ocrcardholder" extra was passed; it selects the recognised-card
	 * layout, the remark text, and the extra image-url remark.
	 */
	private CardHolder ocrCardHolder;
	private String ocrImgurl;
	
	/**
	 * Starts true, so onUploadEnd discards the returned URL until onActivityResult sees request
	 * code 65283; onNoPhone sets it back to true.
	 */
	private boolean isNoPhone = true;
	
	@Override
	public String setTitle() {
		return "添加";
	}

	@Override
	public View onCreateFrameLayoutView() {
		View view = View.inflate(this, R.layout.activity_add_cardholder_info, null);
		return view;
	}

	@Override
	public void onInited() {
		// The extras are read first because initItemViews branches on ocrCardHolder.
		ocrCardHolder = (CardHolder) getIntent().getSerializableExtra("ocrcardholder");
		ocrImgurl = getIntent().getStringExtra("ocrimgurl");
		
		// Pairs with the unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);
		
		cardImageHelper = new CardImageHelper(this);
		
		cardHolderUtilHelper = new CardHolderUtilHelper(this);
		
		// 关闭输入框，默认收起来
		closeKeyBoard();
		
		// DAOs and lists must exist before the views. setViews must run before initItemViews,
		// which fills the section layouts that setViews looks up.
		initDataBaseAndList();
		
		setViews(); 		// 初始化当前视图
		initItemViews();	
		
		setListeners();
	}

	// 关闭输入框，默认收起来
	private void closeKeyBoard() {
		// Keeps the soft keyboard hidden when the form opens, even though the rows contain
		// EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 初始化数据库操作对象和列表
	 */
	private void initDataBaseAndList() {
		cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
		remarkDao = DaoFactory.createDao(RemarkDao.class);
		rCardRemarkDao = DaoFactory.createDao(RCardRemarkDao.class);
		
		// The shared RemarkUtil gets this activity as its context; uploadRex uses it later.
		rexUtil = RemarkUtil.getInstance();
		rexUtil.setContext(this);
		
		fl_belete_base_info_list = new ArrayList<>();
		fl_belete_contact_mode_list = new ArrayList<>();
		fl_belete_detail_info_list = new ArrayList<>();
	}

	/**
	 * 初始化当前界面上的视图，并隐藏不需要的部分
	 */
	private void setViews() {
		iv_add_card_head = (ImageView) findViewById(R.id.iv_add_card_head);
		tv_add_even_more_post = (TextView) findViewById(R.id.tv_add_even_more_post);
		tv_add_card_contact_method = (TextView) findViewById(R.id.tv_add_card_contact_method);
		tv_add_card_detailed_info = (TextView) findViewById(R.id.tv_add_card_detailed_info);
		tv_add_card_remark = (TextView) findViewById(R.id.tv_add_card_remark);
		
		ll_add_card_basic_info = (LinearLayout) findViewById(R.id.ll_add_card_basic_info);
		ll_add_card_contact_method = (LinearLayout) findViewById(R.id.ll_add_card_contact_method);
		ll_add_card_detailed_info = (LinearLayout) findViewById(R.id.ll_add_card_detailed_info);
		tv_add_card_personal_show = (TextView) findViewById(R.id.tv_add_card_personal_show);
		
		rl_card_template = (RelativeLayout) findViewById(R.id.rl_card_template);
		header_personal_show = (RelativeLayout) findViewById(R.id.header_personal_show);
		header_card_template = (RelativeLayout) findViewById(R.id.header_card_template);
		rl_card_yzx = (RelativeLayout) findViewById(R.id.rl_card_yzx);
		
		// These template and show sections are hidden on this add screen, leaving only the three
		// editable sections visible.
		tv_add_card_personal_show.setVisibility(View.GONE);
		rl_card_template.setVisibility(View.GONE);
		header_personal_show.setVisibility(View.GONE);
		header_card_template.setVisibility(View.GONE);
		rl_card_yzx.setVisibility(View.GONE);
		
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setVisibility(View.GONE);
		btn_add = (Button) findViewById(R.id.btn_add);
		
	}

	/**
	 * 这个是在大的布局中设置的内容
	 */
	private void initItemViews() {
		// A recognised card replaces all default rows; otherwise each section gets its default
		// empty rows.
		if(ocrCardHolder != null){
			initItemViewByOcrCard();
		} else {
			initItemViewByShowType(1);
			initItemViewByShowType(2);
			initItemViewByShowType(3);
		}
	}
	
	/**
	 * 按条目类型将识别出的名片条目分组显示
	 */
	private void initItemViewByOcrCard() {
		List<ContactModeNew> baseinfo_field = new ArrayList<>();
		List<ContactModeNew> contact_mode = new ArrayList<>();
		List<ContactModeNew> contact_detail = new ArrayList<>();
		List<CardHolderItem> carditems = ocrCardHolder.getCarditems();
		ContactModeNew cmn;
		// Sorts items into sections by type; a type outside all three sets is dropped. Example:
		// types [3, 1, 9, 8] give contact [3], basic [1], detail [9], and 8 is ignored. The first
		// constructor argument is the section number 1, 2 or 3.
		for (int i = 0; i < carditems.size(); i++) {
			CardHolderItem item = carditems.get(i);
			int type = item.getType();
			String desc = item.getTypedescription();
			String value = item.getValue();
			if(type == 1 || type == 13 || type == 7 || type == 17){	// 基本信息
				cmn = new ContactModeNew(1, type, 1, desc, "", value, null, null, null, null, true);
				baseinfo_field.add(cmn);
			} else if (type == 3 || type == 4 || type == 5 || type == 6){	// 联系方式
				cmn = new ContactModeNew(2, type, 1, desc, "", value, null, null, null, null, true);
				contact_mode.add(cmn);
			} else if (type == 9 || type == 10 || type == 11 || type == 12 || type == 14
					|| type == 15 || type == 16){	// 详细信息
				cmn = new ContactModeNew(3, type, 1, desc, "", value, null, null, null, null, true);
				contact_detail.add(cmn);
			}
		}
		// This always holds here, so the basic list always ends up with a name row and is never
		// empty below.
		if(ocrCardHolder != null){
			orderBaseinfo(baseinfo_field);
		}
		
		// Unlike the manual path, a recognised card adds no default rows besides the name row that
		// orderBaseinfo supplies, so an empty contact or detail group leaves its section empty.
		if(baseinfo_field.size() != 0){
			cardHolderUtilHelper.initNullItemType(ll_add_card_basic_info, baseinfo_field);
		}
		if(contact_mode.size() != 0){
			cardHolderUtilHelper.initNullItemType(ll_add_card_contact_method, contact_mode);
		}
		if(contact_detail.size() != 0){
			cardHolderUtilHelper.initNullItemType(ll_add_card_detailed_info, contact_detail);
		}
	}
	
	/**
	 * 先要判断是否名字为空
	 * 如果不为空，则名字调到集合中的第一位
	 * @param baseinfo_field
	 */
	private void orderBaseinfo(List<ContactModeNew> baseinfo_field) {
		// Swaps the first item of type 1 into index 0 and stops. The rest keep their order, except
		// the item that was at 0. Example: types [13, 7, 1] become [1, 7, 13]. A list already
		// starting with type 1 is left unchanged; a list without one gets an empty name row first.
		for (int i = 0; i < baseinfo_field.size(); i++) {
			if(i == 0){
				if(baseinfo_field.get(i).getItemtype() == 1){
					return;
					
				}
			} else {
				if(baseinfo_field.get(i).getItemtype() == 1){
					Collections.swap(baseinfo_field, 0, i);
					return;
				}
			}
			
		}
		// Only reached when no item of type 1 was found, so verifyNull always finds a name row to
		// check.
		baseinfo_field.add(0, new ContactModeNew(1, 1, 1, "姓名", "", null, null, null, null, null, true));
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		iv_add_card_head.setOnClickListener(this);
		tv_add_even_more_post.setOnClickListener(this);
		tv_add_card_contact_method.setOnClickListener(this);
		tv_add_card_detailed_info.setOnClickListener(this);
		tv_add_card_remark.setOnClickListener(this);
		
		btn_add.setOnClickListener(this);
	}
	
	/**
	 * 按显示类型初始化默认的空条目
	 * @param showtype
	 */
	private void initItemViewByShowType(int showtype){
		// Each branch builds a fresh list of empty rows for one section; any other showtype adds
		// nothing.
		if(showtype == 1){
			List<ContactModeNew> baseinfo_field = new ArrayList<>();
			ContactModeNew cmn;
			cmn = new ContactModeNew(showtype, 1, 1, "姓名", "", null, null, null, null, null, true);
			baseinfo_field.add(cmn);
			cmn = new ContactModeNew(showtype, 13, 1, "职位", "", "", null, null, null, null, true);
			baseinfo_field.add(cmn);
			cmn = new ContactModeNew(showtype, 7, 1, "单位", "", null, null, null, null, null, true);
			baseinfo_field.add(cmn);
			
			cardHolderUtilHelper.initNullItemType(ll_add_card_basic_info, baseinfo_field);
		} else if(showtype == 2){
			List<ContactModeNew> contact_mode = new ArrayList<>();
			ContactModeNew cmn;
			cmn = new ContactModeNew(showtype, 3, 1, "手机", "", null, null, null, null, null, true);
			contact_mode.add(cmn);
			cmn = new ContactModeNew(showtype, 6, 1, "邮箱", "", null, null, null, null, null, true);
			contact_mode.add(cmn);
			
			cardHolderUtilHelper.initNullItemType(ll_add_card_contact_method, contact_mode);
		} else if(showtype == 3){
			List<ContactModeNew> contact_mode = new ArrayList<>();
			ContactModeNew cmn;
			cmn = new ContactModeNew(showtype, 9, 1, "地址", "", null, null, null, null, null, true);
			contact_mode.add(cmn);
			
			cardHolderUtilHelper.initNullItemType(ll_add_card_detailed_info, contact_mode);
		}
	}

	/**
	 * 顶部返回键
	 */
	@Override
	public void onGoBack() {
		// The screen is closed explicitly after the base handling.
		super.onGoBack();

		finish();
	}
	
	/**
	 * 手机上返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 点击专用，接口点击除外
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		final int viewId = v.getId();
		switch (viewId) {
		case  R.id.iv_add_card_head:	// 头像
			PictureAlertDialog pad = new PictureAlertDialog(this, cardImageHelper, iv_add_card_head);
			pad.setContext(this);
			pad.showCustomAlertDialog(1);
			break;
		case  R.id.tv_add_even_more_post:	// 加职
			startActivity(new Intent(AddCardHolderInfoNewActivity.this, 
					AddEvenMoreNewActivity.class));
			break;
		case  R.id.tv_add_card_contact_method:	// 联系方式
			startActivity(new Intent(this, 
					AddCardContactModeNewActivity.class));
			break;
		case  R.id.tv_add_card_detailed_info:	// 详细信息
			startActivity(new Intent(this, 
					AddCardDetailedInfoNewActivity.class));
			break;
		// The spinner is shown before validation so the empty-name branch can dismiss it;
		// otherwise it stays up until onUploadEnd fails or completeSuccess finishes.
		case  R.id.btn_add:	
			pin = new PinWheelDialog(this);
			pin.setCanceledOnTouchOutside(false);
			pin.show();
			if(verifyNull()){
				ToastUtils.showToast(this, "姓名不能为空", 0);
				pin.dismiss();
			} else {
				cardImageHelper.uploadImage();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code clears isNoPhone, so the URL from the next upload is kept; every
		// result is still forwarded to cardImageHelper.
		if(requestCode == 65283){
			isNoPhone = false;
		}
		
		cardImageHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 完成名片添加：校验姓名后上传头像，上传结束后再写库和同步
	 */
	@Override
	public void onComplete() {
		// Same sequence as the btn_add click: spinner, name check, then image upload.
		pin = new PinWheelDialog(this);
		pin.setCanceledOnTouchOutside(false);
		pin.show();
		if(verifyNull()){
			ToastUtils.showToast(this, "姓名不能为空", 0);
			pin.dismiss();
		} else {
			cardImageHelper.uploadImage();
		}
		
	}
	
	private boolean verifyNull() {
		// Checks the first basic-info row whose type is the name type (1). Both init paths try to
		// put the name item first. A layout without a name row counts as an empty name.
		for (int i = 0; i < ll_add_card_basic_info.getChildCount(); i++) {
			// Every child is cast to LinearLayout and is expected to hold tv_itemtype and et_add,
			// as the rows built by CardHolderUtilHelper do.
			LinearLayout itemView = (LinearLayout) ll_add_card_basic_info.getChildAt(i);
			TextView tv_itemtype = (TextView) itemView.findViewById(R.id.tv_itemtype);
			if(TextUtils.equals(tv_itemtype.getText().toString().trim(), "1")){
				final EditText et_add = (EditText) itemView.findViewById(R.id.et_add);
				String name = et_add.getText().toString().trim();
				return TextUtils.isEmpty(name);
			}
		}
		return true;
	}

	/**
	 * 将名片及其条目写入数据库
	 */
	@SuppressLint("SimpleDateFormat") 
	private void updateDB(){
		// Creation time in whole seconds since the epoch.
		long currentTime = (long) (new Date().getTime() / 1000);
		// The row combines cardUuid, the creation time, the head image URL, the fixed background
		// and template ids and the remark; the returned id links the item rows.
		CardHolder cardHolder = new CardHolder("#", cardUuid, 
				currentTime, 1, headimgurl,
				backgroundurl, null, remark,
				0, cardstyleid, null, null, null, null);
		long cardId = cardHolderDao.addCardHolder(cardHolder);
		// The row id is narrowed to int because item rows take an int card id.
		int cardid = (int) cardId;
		
		// All three sections are saved under the same card id; rows with empty values are skipped
		// inside dealItemViewDate.
		dealItemViewDate(cardid, ll_add_card_basic_info);
		dealItemViewDate(cardid, ll_add_card_contact_method);
		dealItemViewDate(cardid, ll_add_card_detailed_info);					
	}
	
	/**
	 * 根据事件代码把新选择的条目添加到对应的布局中
	 */
	public void onEventMainThread(MessageEvent messageEvent){
		ContactModeNew cmn;
		// Code 3 appends to contact methods, code 4 to details, and code 12 adds a row to basic
		// info through addPostItemView; other codes are ignored.
		if(messageEvent.code == 3){
			cmn = messageEvent.getContactModeNew();
			cardHolderUtilHelper.addNullValueItemView(ll_add_card_contact_method, cmn, fl_belete_contact_mode_list);
		} else if(messageEvent.code == 4){
			cmn = messageEvent.getContactModeNew();
			cardHolderUtilHelper.addNullValueItemView(ll_add_card_detailed_info, cmn, fl_belete_detail_info_list);
		} else if(messageEvent.code == 12){
			cmn = messageEvent.getContactModeNew();
			cardHolderUtilHelper.addPostItemView(ll_add_card_basic_info, fl_belete_base_info_list, cmn);
		} 
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Without this, the bus would keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

	@Override
	public void onUploadBegin() {
		
	}

	/**
	 * 上传结束后根据结果显示
	 */
	@Override
	public void onUploadEnd(boolean isSuccess, String imageUrl) {
		// headimgurl changes only when a URL came back. It gets the service base prefix unless
		// isNoPhone, which clears it; an empty imageUrl leaves the previous value.
		if(!TextUtils.isEmpty(imageUrl)) {
			if(isNoPhone){
				headimgurl = "";
			} else {
				headimgurl = "https://contacts.example" + imageUrl;
			}
		}
		// The success toast appears only when a head image URL is kept, but the card is saved
		// either way. On failure the screen stays open, so the user can retry.
		if(isSuccess){
			if(!TextUtils.isEmpty(headimgurl)){
				ToastUtils.show("上传成功");
			}
			completeSuccess();
		} else {
			ToastUtils.show("上传失败，请联网并登录后重试");
			pin.dismiss();
		}
	}
	
	/**
	 * 完成成功后数据库操作
	 */
	private void completeSuccess() {
		
		// updateDB runs on a worker so the database writes stay off the UI thread. The UI part is
		// posted only after the writes, so getCardHoldersJsons can read the saved row.
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {			
			@Override
			public void run() {
				updateDB();
				
				CommonUtil.runOnUiThead(new Runnable() {			
					@Override
					public void run() {
						// 是否联网
						boolean isNet = CommonUtil.isNetConnected(AddCardHolderInfoNewActivity.this);
						// Offline or not logged in (empty check), only the remarks are uploaded. A
						// check of "0" uploads the sync log first, and the remarks after its
						// callback.
						if(isNet){
							SyncUtils syncUtils = new SyncUtils(AddCardHolderInfoNewActivity.this);
							final String check = CommonUtil.checkUserIsRegist(AddCardHolderInfoNewActivity.this);
							
							if(!TextUtils.isEmpty(check)){
								if(TextUtils.equals(check, "0")){
									final String uid = CommonUtil.getUserUid(AddCardHolderInfoNewActivity.this);
									// The per-user anchor lives in the "filename_sync" preferences
									// file and defaults to "0".
									String lastanchor = ConfigPreUtil.getStringForFile(
											AddCardHolderInfoNewActivity.this, 
											"filename_sync", "lastanchor_"+uid, "0");
									
									String uuid = cardUuid;
									String data = getCardHoldersJsons(uuid);
									
									// The log entry is the UUID, "0", "1" and the base64 card JSON
									// joined by commas, e.g. "<uuid>,0,1,<base64>".
									String synclog = uuid+",0,1,"+data;
									SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, 
											lastanchor, CommonUtil.systemTime(), synclog, 
											CommonUtil.systemTime());
									syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
										@Override
										public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
											// Remarks follow the sync, so they are uploaded after
											// the card entry is sent.
											uploadRex();
										}
										
										@Override
										public void fialSyncRun(int errorcode, String errormessage) {
											// Only error code -1 retries through
											// getSynclogByEditcardAll. That retry calls uploadRex
											// whether it succeeds or fails. Other failure codes
											// go straight to uploadRex.
											if(errorcode == -1){
												GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, 
														lastanchor, CommonUtil.systemTime());
												syncUtils.getSynclogByEditcardAll("0", "1", uuid, data, getSynclogV2, new SyncUtils.EndSyncRun() {
													@Override
													public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
														uploadRex();
													}
													
													@Override
													public void fialSyncRun(int errorcode, String errormessage) {
														uploadRex();
													}
												});
											} else {
												uploadRex();
											}
										}
									});
									
								}
							} else {
								Log.i("TAG", "还没登录，不做sync上报");
								uploadRex();	
							}
						} else {
							Log.i("TAG", "没有网络");
							uploadRex();
						}

						// These steps run right after the sync request starts, without waiting for
						// its callbacks, so those callbacks and uploadRex may run after finish.
						ToastUtils.showToast(AddCardHolderInfoNewActivity.this, "添加成功", 1);
						
						// Code 1 tells other subscribers that a card was added.
						EventBus.getDefault().post(new MessageEvent(1));
						
						pin.dismiss();
						
						finish();
					}
				});
			}
		});
	}
	
	private void dealItemViewDate(int id, LinearLayout layout){
		
		int basic_info_child_count = layout.getChildCount();
		// Each row yields its description, value and type. Integer.parseInt throws
		// NumberFormatException if the hidden type text is not numeric.
		for(int i = 0; i < basic_info_child_count; i++){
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

			// 只保存有内容的条目
			if(!TextUtils.isEmpty(value)){
				CardHolderItem cardHolderItem = new CardHolderItem(id, type, typedescription, 
						value, 0);
				cardHolderItemDao.addMyCardItem(cardHolderItem);
			}
		}
	}
	
	/**
	 * 创建一条lastupdate请求
	 * @return
	 */
	private String createLastupdate(){
		// Returns the current local time formatted as year-month-day hours:minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String createTime = sdf.format(new Date());
	
		return createTime;
	}

	/**
	 * onNoPhone继承自回调接口
	 */
	@Override
	public void onNoPhone() {
		// Clearing headimgurl and setting isNoPhone makes the next save store no head image,
		// whatever the upload returns.
		isNoPhone = true;
		headimgurl = "";
		
		// The old bitmap is recycled and detached from the view before the default header drawable
		// is shown.
		BitmapDrawable draw = (BitmapDrawable)iv_add_card_head.getDrawable();
		if(draw != null) {
			Bitmap leftBitmap = draw.getBitmap();	
			if(leftBitmap != null && !leftBitmap.isRecycled()) {
				leftBitmap.recycle();
				iv_add_card_head.setImageDrawable(null);
			}
		}
		ImageUtils.displayImage("drawable://" + R.drawable.img_default_cardholder_header, iv_add_card_head);
	}
	
	/**
	 * Reads the card back by UUID, so it must run after updateDB. Each item becomes a JSON object;
	 * the card JSON wraps them, and its bytes in the platform default charset are base64 encoded.
	 */
	public String getCardHoldersJsons(String uuid){
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
		
		CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);

		List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
		List<JSONObject> carditem =new ArrayList<>();
		for(CardHolderItem mycarditem : mycarditems) {
			int type = mycarditem.getType();
			String field = mycarditem.getTypedescription();
			String field_value = mycarditem.getValue();
			JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
			carditem.add(json);
		}
		// 构建cardholders节点数
		String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
		String base64Json = SecurityCoder.base64Encoder(json.getBytes());
		return base64Json;
	}
	
	/**
	 * The remark text records whether the card was recognised or typed in. Its timestamp is
	 * seconds since the epoch as a string, and it is linked to the card by cardUuid.
	 */
	public void uploadRex(){
		String data;
		if(ocrCardHolder != null){
			data = "识别添加";
		} else {
			data = "手动添加";
		}
		
		RemarkEx rex = new RemarkEx(CommonUtil.uuid(), cardUuid, ""+new Date().getTime()/1000, data);
		rexUtil.addRemarkEx(rex, new RemarkUtil.RemarkExCallback() {
			@Override
			public void success() {
				// The image-url remark is chained after the first succeeds, and only for
				// recognised cards; failures end the chain silently.
				if(ocrCardHolder != null){
					uploadRexImgurl();
				}
			}
			@Override
			public void fail() {
				
			}
			@Override
			public void error() {
				
			}
		});
	}
	
	public void uploadRexImgurl(){
		// The recognised image's path is joined to the service base to form the remark text.
		String data = "https://contacts.example" + ocrImgurl;
		RemarkEx rex = new RemarkEx(CommonUtil.uuid(), cardUuid, ""+new Date().getTime()/1000, data);
		rexUtil.addRemarkEx(rex, new RemarkUtil.RemarkExCallback() {
			@Override
			public void success() {
				
			}
			@Override
			public void fail() {
				
			}
			@Override
			public void error() {
				
			}
		});
	}
}
