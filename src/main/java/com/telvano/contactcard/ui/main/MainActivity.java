/*
 * Hosts the app's four-tab main screen and coordinates the app-wide work around it. onCreate
 * builds the tab pager, starts background services and registers a set of receivers for
 * app-internal actions; most other methods are the handlers for those receivers. They add badge
 * dots, show first-run guide overlays, send XMPP messages, or open the login, sync, update and
 * card-share dialogs. Login state lives in the userinfo field: it is rebuilt from the "autologin"
 * preferences at startup, replaced by the user-info-change broadcast, and then pushed into the
 * more-tab fragment and its list adapter. onStart registers for sticky EventBus events and checks
 * the clipboard for a shared card code; onStop unregisters from EventBus, and onDestroy undoes the
 * setup and ends the process.
 */
package com.telvano.contactcard.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.EvenMoreListAdapter;
import com.telvano.contactcard.adapter.MyFragmentPagerAdapter;
import com.telvano.contactcard.bean.AccountInfo;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.RegistUserInfo;
import com.telvano.contactcard.bean.VersionBean;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.GetWxCardShareV2;
import com.telvano.contactcard.bean.bean_v2.req.LoginWxAppV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.UpgradeUserInfoDao;
import com.telvano.contactcard.fragment.DiscoverFragment;
import com.telvano.contactcard.fragment.EvenMoreFragment;
import com.telvano.contactcard.fragment.MyFragment;
import com.telvano.contactcard.fragment.NameCardHolderFragment;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.holder.ReflushTitle;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.DeleteErrorFileService;
import com.telvano.contactcard.service.LoginDialogService;
import com.telvano.contactcard.service.MyMeetingService;
import com.telvano.contactcard.service.StratpageService;
import com.telvano.contactcard.service.XMPPService;
import com.telvano.contactcard.service.task.UpdateTask;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.login.LoginActivity;
import com.telvano.contactcard.ui.qrcode.CaptureActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.DialogUtils;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ServiceUtils;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastControllableUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.browser.BrowserUtil;
import com.telvano.contactcard.utils.camera.CameraUtil;
import com.telvano.contactcard.utils.dialog.LoginDialog;
import com.telvano.contactcard.utils.dialog.LongCardHolderOperationDialog;
import com.telvano.contactcard.utils.dialog.XcxDialog;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.utils.xmpp.MessageObservable;
import com.telvano.contactcard.utils.xmpp.MessageObserver;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.StickyViewPager;
import com.telvano.contactcard.view.badgeview.BGABadgeRadioButton;
import com.telvano.contactcard.view.badgeview.BGABadgeViewHelper;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the tab-change and click listeners, it implements ReflushTitle, XcxDialog (the show/hide
 * loading-dialog pair) and the UpgradeUserInfoDao callback interface, so fragments and the DAO can
 * call back into this activity.
 */
public class MainActivity extends FragmentActivity implements OnCheckedChangeListener, OnClickListener, ReflushTitle, XcxDialog, UpgradeUserInfoDao.UpGradeUserInfoInterfase
{
	private String TAG = getClass().getSimpleName();
	
    private ViewPager mPager;
    private RadioButton rbMe;
    public BGABadgeRadioButton rbDiscovery;
    public BGABadgeRadioButton rbNameCardHolder;
    private BGABadgeRadioButton rbEvenMore;

    /**
     * Text colours for the bottom tabs. The checked tab always takes green and every other tab
     * takes gray; both are loaded from resources in initView.
     */
    private int gray, green;
    private RadioGroup rg;
    private ArrayList<Fragment> fragments;
    private DiscoverFragment discoverFragment;
    private EvenMoreFragment evenMoreFragment;
    private MyFragment myFragment;
    private NameCardHolderFragment nameCardHolderFragment;
    private MyFragmentPagerAdapter vpAdapter;
    /**
     * Time of the back press that last showed the exit toast. It stays 0 until the first press,
     * which is how onBackPressed tells a first press from a repeat.
     */
    private long lastClickTime;
    private UserInfoChangeReceiver userReceiver;
    /**
     * Written through setInitedByNameCardHolderFragment. The 109 observer polls it from a pool
     * thread before it touches the holder fragment.
     */
    private Boolean isInitedByNameCardHolderFragment = false;
    private NetStatueV2Receiver netStatueReceiver;
    private CardImageHelper cardImageHelper;
    private DirectReceiver directReceiver;
    private LocationPermissionBroadcastReceiver locationPermissionReceiver;
    private SyncDataReceiver syncDataReceiver;
    private FrameLayout fl_direct;
    private Button btn_i_see;
    private RegisterDialogBroadcastReceiver registerDialogBroadcastReceiver;
    private CloseLoginDialogBroadcastReceiver closeLoginDialogBroadcastReceiver;
    /**
     * The single login dialog. It is non-null while one exists, and every dismiss path in this
     * class sets it back to null so the next request builds a new dialog.
     */
    private Dialog mDialog;
    private RegisterCount registerCount;
    private IWXAPI wxApi;
    private UserInfo userinfo;
    /**
     * Static so other classes can reach it through getXmppBinder; it is reassigned in onCreate and
     * again in loadNet.
     */
    public static XMPPService.XMPPBinder xmppBinder;
    private XMPPHelper xmppHelper;
    /**
     * Bodies of received 109 messages. They are appended on the UI thread and exposed through
     * getMessages until clearMessages empties the list.
     */
    private ArrayList<String> messages;
    private ArrayList<String> feedbacks;
    /**
     * Makes the 110 request broadcast go out at most once per activity instance, when the first
     * non-null userinfo arrives.
     */
    private Boolean isSendMessage110 = false;
    private Intent myMeetingService;
    private Intent stratpageService;
    private Intent deleteErrorFileService;
    private Intent registerDialogService;
    private LongRangeBroadcastReceiver longRangeBroadcastReceiver;
    /**
     * Created during field initialisation on the UI thread, so its callbacks run on the main
     * looper.
     */
    private Handler handler = new Handler();
    private SweetAlertDialog sweetDialog;
    private LongBackupReceiver longBackupReceiver;
    private EvenMoreRedPointReceiver evenMoreRedPointReceiver;
    private HytmsgReceiver hytmsgReceiver;
    private UpgradeUserInfoDao upgradeUserInfoDao;
    private EvenMoreListAdapter listAdapter;

    private RecoReceiver recoReceiver;
    private RedCircleReceiver redReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Adds this activity to the application's activity list; onDestroy removes it again.
        MApplication.getInstance().addActivity(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        // The binder is cached in the static field before initView runs, so code reached from here
        // on can already use it.
        xmppBinder = XMPPHelper.getInstance().getXMPPBinder();
        xmppHelper = XMPPHelper.getInstance();
        upgradeUserInfoDao = UpgradeUserInfoDao.getInstance(this);
        // initView has to run before the receivers below are registered, because their handlers
        // use the tabs, pager and fragments it creates.
        initView();
        ToastControllableUtils.getInstance().enable();
        // Registered directly rather than through registerAppReceiver, because this broadcast is
        // sent by the system, not by the app.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        userReceiver = new UserInfoChangeReceiver();
        
        recoReceiver = new RecoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvano.receiver.recoreceiver");
        registerAppReceiver(recoReceiver, filter);
        
        redReceiver = new RedCircleReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.telvano.receiver.yzxredreceiver");
        registerAppReceiver(redReceiver, filter2);
        
        // 注册监听 网络
        netStatueReceiver = new NetStatueV2Receiver();
        // The connectivity broadcast also comes from the system, so it is registered without the
        // not-exported flag.
        IntentFilter filter3 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netStatueReceiver, filter3);
        // 注册引导图广播
        directReceiver = new DirectReceiver();
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("intent.direct.moreoperation");
        filter4.addAction("intent.direct.updatebg");
        filter4.addAction("intent.direct.account.registration");
        filter4.addAction("intent.direct.sendandreceive");
        registerAppReceiver(directReceiver, filter4);
        
        // 注册位置权限的广播
        locationPermissionReceiver = new LocationPermissionBroadcastReceiver();
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("intent.permission.location.");
        registerAppReceiver(locationPermissionReceiver, filter5);
        
        hytmsgReceiver = new HytmsgReceiver();
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("intent.htymsg");
        registerAppReceiver(hytmsgReceiver, filter6);
        
        syncDataReceiver = new SyncDataReceiver();
        IntentFilter filter7 = new IntentFilter();
        filter7.addAction("intent.syncdata");
        registerAppReceiver(syncDataReceiver, filter7);
        
        registerDialogBroadcastReceiver = new RegisterDialogBroadcastReceiver();
        IntentFilter filter8 = new IntentFilter();
        filter8.addAction("intent.logindialog");
        registerAppReceiver(registerDialogBroadcastReceiver, filter8);
        
        closeLoginDialogBroadcastReceiver = new CloseLoginDialogBroadcastReceiver();
		IntentFilter filter9 = new IntentFilter();
		filter9.addAction("intent.closelogindialog");
		registerAppReceiver(closeLoginDialogBroadcastReceiver, filter9);
        
        longRangeBroadcastReceiver = new LongRangeBroadcastReceiver();
        IntentFilter filter10 = new IntentFilter();
		filter10.addAction("intent.longrange");
        registerAppReceiver(longRangeBroadcastReceiver, filter10);
        
        longBackupReceiver = new LongBackupReceiver();
        IntentFilter filter11 = new IntentFilter();
        filter11.addAction("intent.longbackup");
        registerAppReceiver(longBackupReceiver, filter11);
        
        evenMoreRedPointReceiver = new EvenMoreRedPointReceiver();
        IntentFilter filter12 = new IntentFilter();
        filter12.addAction("intent.isshowevenmorepoint");
        registerAppReceiver(evenMoreRedPointReceiver, filter12);
        
        // 应用的最新版本更新提示
        updateAppVersion();
        messages = new ArrayList<String>();
        feedbacks = new ArrayList<String>();
        registerAppReceiver(userReceiver, new IntentFilter("com.telvano.userinfo.change"));
        // Attaches the 102 and 109 XMPP observers; unregistMessageObserver in onDestroy removes
        // them.
        registMessageObserver();
        // Three services start on every onCreate; onDestroy stops the start-page and
        // delete-error-file services.
        startStartpageService();
        startDeleteErrorFileService();
        startLoginDialogService();
        // The flag defaults to true, so on a fresh install the more-tab dot appears;
        // hideEvenMorePoint stores false once the tab is opened. The broadcast only works because
        // EvenMoreRedPointReceiver is registered earlier in this method.
        boolean isshowPoint = ConfigPreUtil.getBoolean(this, "key_is_show_evenmore_point", true);
        if (isshowPoint) {
        	Intent i = new Intent("intent.isshowevenmorepoint");
			i.putExtra("key_is_show_evenmore_point", true);
			sendBroadcast(i);
		}
        
    }
    
    /**
     * On API 33 and above, app-internal receivers are registered as not exported, so only
     * broadcasts from this app reach them. Older versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
    
    
    /**
     * 处理微信名片分享
     */
    public void getClipboardByWxCardShare()
    {
    	// Reads the clipboard only when the device is online. The text must start with the marker
    	// "bTc". After every occurrence of the marker is removed, at least 5 characters must
    	// remain: "bTc12345" leaves "12345" (5 characters) and is looked up, while "bTc1234"
    	// leaves 4 and is ignored. Any exception is swallowed.
    	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try
        {
            /*
             * 通过字符串的开头判断这个剪切板内容是不是微信码
             */
        	if (CommonUtil.isNetConnected(this)) {
        		String cardcode = clipboard.getText() == null ? null : clipboard.getText().toString();
                if (!TextUtils.isEmpty(cardcode))
                {
                	if (cardcode.startsWith("bTc"))
                	{
                		// 获得识别码
                		cardcode = cardcode.replace("bTc", "");
                		if(!TextUtils.isEmpty(cardcode) && cardcode.length() >= 5)
                		{
                			onWxCardShare(cardcode);
                		}
                	}
                }
			}
        }
        catch (Exception e)
        {
        	
        }
    }
    
    /**
     * Setter for the readiness flag that the 109 observer polls.
     */
    public void setInitedByNameCardHolderFragment(Boolean initedByNameCardHolderFragment)
    {
        this.isInitedByNameCardHolderFragment = initedByNameCardHolderFragment;
    }

    public Boolean getInitedByNameCardHolderFragment()
    {
        return this.isInitedByNameCardHolderFragment;
    }
    
    /**
     * Registers two XMPP observers, keyed by message code. Code 102 goes to the XMPP binder as an
     * UpdateTask bound to the holder fragment. Code 109 runs on a short-lived pool thread, so its
     * wait loop does not block the thread that delivers the message.
     */
    public void registMessageObserver()
    {
        //注册XMPP消息观察者（102）
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
            @Override
            public void update(MessageObservable o, Message message) {
                LogUtil.i("---xmpp:message:receive:102---");
                xmppBinder.post(new UpdateTask(message, nameCardHolderFragment));
            }
        }, 102);

        //注册XMPP消息观察者（109）
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
            @Override
            public void update(MessageObservable o, final Message message)
            {
            	ThreadManager.getInstance().createShortPool().execute(new Runnable()
        		{
                    @Override
                    public void run() 
                    {
                    	LogUtil.i("---xmpp:message:receive:109---");
                		LogUtil.i("---xmpp:message109:message.toString() = " + message.toString());
                		LogUtil.i("---xmpp:message109:message.getBody() = " + message.getBody());
                		// Fragment没有初始化时轮询等待，超时则直接设置消息提示
                		if (!isInitedByNameCardHolderFragment) 
                		{
                			boolean inited = false;
                			// Re-reads the flag up to 10001 times with no pause between reads. If
                			// the flag never turns true, the badge is set without calling the
                			// fragment.
                			for (int i = 0; i <= 10000; i++)
                			{
                				if (isInitedByNameCardHolderFragment) {
                					inited = true;
                					break;
                				}
                				LogUtil.i("---xmpp:i=" + i + "---");
                			}
                			if (!inited)
                			{
                				CommonUtil.runOnUiThead(new Runnable() {
                					@Override
                					public void run()
                					{
                						BGABadgeViewHelper bgaHelper = rbNameCardHolder.getBadgeViewHelper();
                						bgaHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
                						bgaHelper.setBadgeHorizontalMarginDp(25);
                						rbNameCardHolder.showCirclePointBadge();
                						messages.add(message.getBody());
                					}
                				});
                				// Returning here skips setPoint on a fragment that has not
                				// reported itself initialised.
                				return;
                			}
            			}
                		// The fragment is ready, so it gets its point as well. The badge and the
                		// list write stay on the UI thread, like the branch above.
                		CommonUtil.runOnUiThead(new Runnable() {
                			@Override
                			public void run() 
                			{
                				nameCardHolderFragment.setPoint();
                				BGABadgeViewHelper bgaHelper = rbNameCardHolder.getBadgeViewHelper();
                				bgaHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
                				bgaHelper.setBadgeHorizontalMarginDp(25);
                				rbNameCardHolder.showCirclePointBadge();
                				messages.add(message.getBody());
                			}
                		});
                    }
        		});
            }
        }, 109);
    }

    /**
     * Builds a non-cancelable confirm dialog from the shared neterror layout and relabels its two
     * buttons. json and chuuid are captured for jumpPage.
     */
    public void wxCardShareDialog(final String json,final String chuuid){

    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
    	dialogBuilder.setCancelable(false);
    	dialogBuilder.create();
    	View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_neterror, null);
    	View view = v.findViewById(R.id.view);
    	view.setVisibility(View.VISIBLE);
    	TextView tv_name = (TextView)v.findViewById(R.id.id_name);
    	tv_name.setText("确定要打开识别码名片?");
    	RelativeLayout bt_positive = (RelativeLayout)v.findViewById(R.id.bt_positive);
    	RelativeLayout bt_nevetive = (RelativeLayout)v.findViewById(R.id.bt_nevetive);
    	TextView tv_positive = (TextView)v.findViewById(R.id.tv_positive);
    	TextView tv_nevetive = (TextView)v.findViewById(R.id.tv_nevetive);
    	tv_positive.setText("确定");
    	tv_nevetive.setText("取消");
    	bt_nevetive.setVisibility(View.VISIBLE);
    	bt_positive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The null check followed by the reset makes a second tap on the same dialog do
				// nothing, so the detail screen opens at most once.
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
					jumpPage(json, chuuid);
				}
				
			}
		});
    	bt_nevetive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}
		});
    	dialogBuilder.setView(v);
    	// The shown dialog is kept in alertDialog. onStart reads that field to decide whether to
    	// clear the clipboard or read it again.
    	alertDialog = dialogBuilder.show();
    }
    
    /**
     * The card-share confirmation dialog currently open, or null when none is open.
     */
    private AlertDialog alertDialog;
    // 处理微信名片分享
	private void onWxCardShare(String cardcode) {
		// 网络请求
		GetWxCardShareV2 getWxCardShareV2 = new GetWxCardShareV2("10000", "10000", cardcode, CommonUtil.systemTime());
		// Sends the card code with app id 10000 and the current system time; the server answers
		// with the card data.
		HttpUtilsV2.getInstance().yzcApiReq(this, "https://api.example/mobile/card/getWxCardSharev2", getWxCardShareV2, new HttpUtilsV2.HttpCallBack() {

			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				// errorcode 1 means success; other codes and failures show nothing. The clipboard
				// is emptied before the dialog opens, so the same code is not looked up again on
				// the next onStart.
				if (mPostBasic.getErrorcode() == 1) {
					// 成功清空剪切板
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText("");
					String carddata = mPostBasic.getCarddata();
					// carddata arrives Base64-encoded; the decoded bytes become the JSON string
					// handed to the detail screen.
					String json = new String(SecurityCoder.base64Decoder(carddata));
					String chuuid = mPostBasic.getUuid();
					wxCardShareDialog(json,chuuid);
				}
			}

			@Override
			public void onFailure(int statusCode) {

			}
		});

	}
	
	/**
	 * Opens the card detail screen with jumpType 9 and the decoded card JSON and uuid.
	 * intentCardHolder uses the same activity with jumpType 1 and a stored id instead.
	 */
	private void jumpPage(String json,String chuuid) 
	{
		Intent intent = new Intent(MainActivity.this, CardHolderInfoNewActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("jumpType", 9);
		extras.putString("key_jsoncard", json);
		extras.putString("key_uuid", chuuid);
		intent.putExtras(extras);
		startActivity(intent);
	}

    private void startStartpageService() {
        stratpageService = new Intent(this, StratpageService.class);// 启动服务
        // From API 26 the service is started as a foreground service, which the platform requires
        // that service to promote with startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是8.0以上版本还是其他版本。
	        startForegroundService(stratpageService);//启动8.0以上版本服务
	    } else {
	        startService(stratpageService);//启动8.0以下版本服务
	    }
    }

    private void stopStartpageService() {
        // Stopping needs only an Intent naming the same component, so a fresh one is built rather
        // than reusing the start Intent.
        stratpageService = new Intent(this, StratpageService.class);
        stopService(stratpageService);
    }

    private void startDeleteErrorFileService() {
        deleteErrorFileService = new Intent(this, DeleteErrorFileService.class);// 启动服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是8.0以上版本还是其他版本。
	        startForegroundService(deleteErrorFileService);//启动8.0以上版本服务
	    } else {
	        startService(deleteErrorFileService);//启动8.0以下版本服务
	    }
    }

    private void stopDeleteErrorFileService() {
        deleteErrorFileService = new Intent(this, DeleteErrorFileService.class);
        stopService(deleteErrorFileService);
    }

    private void startMyMeetingService()
    {
    	// Looks the service up by name first, so a meeting service that is already running is not
    	// started again.
    	boolean isExistService = ServiceUtils.isServiceRunning(this, MyMeetingService.ServiceName);
    	if (!isExistService)
    	{
    		myMeetingService = new Intent(this, MyMeetingService.class);// 启动服务
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是8.0以上版本还是其他版本。
    	        startForegroundService(myMeetingService);//启动8.0以上版本服务
    	    } else {
    	        startService(myMeetingService);//启动8.0以下版本服务
    	    }
		}
    }

    /**
     * Called both on logout and from onDestroy; stopping a service that is not running has no
     * effect.
     */
    private void stopMyMeetingService() {
        myMeetingService = new Intent(this, MyMeetingService.class);
        stopService(myMeetingService);
    }

    private void startLoginDialogService() 
    {
        registerDialogService = new Intent(this, LoginDialogService.class);// 启动服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是8.0以上版本还是其他版本。
	        startForegroundService(registerDialogService);//启动8.0以上版本服务
	    } else {
	        startService(registerDialogService);//启动8.0以下版本服务
	    }
    }

    private void stopLoginDialogService() 
    {
        registerDialogService = new Intent(this, LoginDialogService.class);
        stopService(registerDialogService);
    }

    /**
     * 检查应用版本更新
     */
    private void updateAppVersion()
    {
        // Sends the app id, the installed version name and the current Unix time in seconds.
        VersionBean versionBean = new VersionBean("10000", UpdateVersionUtils.getVerName(this),
                "" + System.currentTimeMillis() / 1000L);
        AuthHttpUtil.getInstance().sendByPOST( 
                		this, 
                		"https://api.example/mobile/card/queryAppVersion", 
                		versionBean, 
                		new AuthHttpUtil.AuthHttpCallBack()
                {
                    @Override
                    public void onSuccess(MResponseInfo mResponseInfo)
                    {
                        if (mResponseInfo != null)
                        {
                            // A dialog appears only when three checks pass: the server reports
                            // success, the update flag is 1, and the local version compares lower
                            // than the offered one. An exception from the comparison is only
                            // logged.
                            if ((mResponseInfo.getErrorcode() == 1) &&
                                    (mResponseInfo.getIsupdate() == 1))//发现需要更新
                            {
                                String currentVersion = UpdateVersionUtils.getVerName(MainActivity.this);//当前版本
                                String updateVersion = mResponseInfo.getUpdateversion();//最新版本
                                
                                try
                                {
                                    if (UpdateVersionUtils.compareVersion(currentVersion, updateVersion) < 0)
                                    {
                                        versionDialog(mResponseInfo);
                                    }
                                }
                                catch (Exception e)
                                {
                                    LogUtil.e("解析版本有错");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode)
                    {
                        Log.i("some", "" + statusCode);
                    }
                });
    }

    /**
     * 版本更新弹窗
     */
    public void versionDialog(final MResponseInfo mResponseInfo)
    {
        // Shows the new version and its release notes. What the update button does depends on the
        // scheme of the update URL.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage("发现新版本：" + mResponseInfo.getUpdateversion() + "\n\n" +
                        "【优化】" + "\n" + "\t"
                        + mResponseInfo.getUpdatemessage() + "\n")
                .setPositiveButton("更新", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	String updateurl = mResponseInfo.getUpdateurl();//下载地址
                    	// An empty URL makes the update button just close the dialog.
                    	if (TextUtils.isEmpty(updateurl)) 
						{
                    		
						}
                    	else if (updateurl.startsWith("http://") || updateurl.startsWith("https://")) 
                    	{
                    		// http and https links open through BrowserUtil.
                    		BrowserUtil.jumpBrowser(MainActivity.this, mResponseInfo.getUpdateurl());
						}
                        else if (updateurl.startsWith("market://")) {
                            //跳应用商店
                            Uri localUri = Uri.parse("market://details?id=" + getPackageName());
                            // For market links only the scheme matters: the store page is built
                            // from this app's own package name.
                            Intent marketIntent = new Intent("android.intent.action.VIEW", localUri);
                            List<ResolveInfo> localList = getPackageManager().queryIntentActivities(marketIntent, 32);
                            // The intent is started only if some installed activity resolves it,
                            // so a device with no store app does nothing instead of throwing
                            // ActivityNotFoundException.
                            if(localList != null && localList.size()>0){
                                startActivity(marketIntent);
                            }else{
                                //未发现应用商店
                            }
                        }
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
    
    /**
     * 接受用户信息广播
     */
    class UserInfoChangeReceiver extends BroadcastReceiver 
    {
		@Override
		public void onReceive(Context arg0, Intent data) 
		{
			// Handles login and logout broadcasts. The userinfo extra is present on login and null
			// on logout.
			if (data.getAction().equals("com.telvano.userinfo.change"))
			{
			    xmppHelper = XMPPHelper.getInstance();
			    LogUtil.i("---userinfo用户信息广播");
				userinfo = (UserInfo) data.getExtras().getSerializable("userinfo");
				if (userinfo != null) {
					LogUtil.i("---onReceive():userinfo.toString() = " + userinfo.toString());
				}else
				{
					LogUtil.i("---onReceive():userinfo = null");
				}
				if (userinfo != null)
				{
					// The first non-null userinfo triggers the 110 request through
					// LongRangeBroadcastReceiver; later updates skip it.
					if (!isSendMessage110) 
					{
                        isSendMessage110 = true;
						sendBroadcast(new Intent("intent.longrange"));
						LogUtil.i("---xmpp:sendBroadcast(new Intent(IntentContances.LONG_RANGE))---");
					}
					startMyMeetingService();
				}
				else
				{
					// On logout, stops the meeting service and posts event 19 to EventBus
					// subscribers.
					stopMyMeetingService();
					EventBus.getDefault().post(
							new MessageEvent(19));
				}
				// onRestart is called directly here to push the new userinfo into the more-tab
				// fragment and list adapter. It also runs super.onRestart.
				onRestart();
			}
		}
		
	}
    
    /**
     * Returns the live list, not a copy, so callers see messages added later.
     */
    public ArrayList<String> getMessages() 
    {
		return messages;
	}
    
    public ArrayList<String> getFeedback() 
    {
    	return feedbacks;
	}
    
    
    public static XMPPService.XMPPBinder getXmppBinder()
    {
		return xmppBinder;
	}

    /**
     * Builds the four fragments and the tab bar. It also restores userinfo from preferences when
     * no login broadcast has set it yet.
     */
    public void initView() 
    {
    	// userinfo is rebuilt only when checkUserIsRegist returns "0"; otherwise it stays null.
    	// The keys read here are the ones the code 21 login handler writes.
    	if(userinfo==null){
        	SharedPreferences preferences = getSharedPreferences("autologin", Context.MODE_PRIVATE);
        	String ischeckUserIsRegist = CommonUtil.checkUserIsRegist(MainActivity.this);
        	if (TextUtils.equals(ischeckUserIsRegist, "0")) {
        		userinfo = new UserInfo();
        		userinfo.setUid(preferences.getString("uid", null));
        		userinfo.setPwd(preferences.getString("pwd", null));
        		userinfo.setMobile(preferences.getString("mobile", null));
        		userinfo.setUnionid(preferences.getString("unionid", null));
        		userinfo.setWxnickname(preferences.getString("wxnickname", null));
        		userinfo.setNickname(preferences.getString("nickname", null));
        		userinfo.setEmail(preferences.getString("email", null));
        		userinfo.setHeadimgurl(preferences.getString("headimgurl", null));
		}
        }
    	// One CardImageHelper is shared by three fragments and by onActivityResult.
    	cardImageHelper = new CardImageHelper(this);
        myFragment = MyFragment.newInstance();
        myFragment.initImageHelper(cardImageHelper);
        nameCardHolderFragment = NameCardHolderFragment.newInstance();
        nameCardHolderFragment.initImageHelper(cardImageHelper);
        evenMoreFragment = EvenMoreFragment.newInstance(this, userinfo);
        evenMoreFragment.setContext(this);
        discoverFragment = DiscoverFragment.newInstance();
        discoverFragment.initImageHelper(cardImageHelper);

        
        // The order of this list fixes the page indices 0 to 3 used by onCheckedChanged and by the
        // page check in onClick.
        fragments = new ArrayList<Fragment>();
        fragments.add(myFragment);
        fragments.add(nameCardHolderFragment);
        fragments.add(discoverFragment);
        fragments.add(evenMoreFragment);
        mPager = (StickyViewPager) findViewById(R.id.fl_fragment);
        vpAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 4 covers every page, so all four fragments stay alive while the user switches
        // tabs.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(vpAdapter);
        mPager.setCurrentItem(0);
        
        gray = getResources().getColor(R.color.text_bottom_bar_blue_color);
        green = getResources().getColor(R.color.text_bottom_bar_black_color);
        
        fl_direct = (FrameLayout) findViewById(R.id.fl_direct);
        btn_i_see = (Button) findViewById(R.id.btn_i_see);
        btn_i_see.setOnClickListener(this);
        rg = (RadioGroup) findViewById(R.id.contact_rg);
        rbMe = (RadioButton) findViewById(R.id.rb_me);
        rbDiscovery = (BGABadgeRadioButton) findViewById(R.id.rb_discovery);
        rbNameCardHolder = (BGABadgeRadioButton) findViewById(R.id.rb_name_card_holder);
        rbEvenMore = (BGABadgeRadioButton) findViewById(R.id.rb_even_more);
        // The listener is attached before the first tab is checked, so that check fires
        // onCheckedChanged and sets the initial tab colours.
        rg.setOnCheckedChangeListener(this);
        rbMe.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        /**
         * 底部导航栏控制、4个fragment的逻辑判断及跳转
         */
        if (checkedId == rbMe.getId())
        {
            mPager.setCurrentItem(0, false);
            // On the Me tab, the update-background guide is requested only after the
            // send-and-receive guide has been shown, and only if it has not been shown itself.
            boolean sar = ConfigPreUtil.getBooleanForFile(this, "filename_direct", "key_send_and_receive", false);
            boolean b = ConfigPreUtil.getBooleanForFile(this, "filename_direct", "key_update_bg", false);
            if (sar && !b)
            {
            	sendBroadcast(new Intent("intent.direct.updatebg"));
            }
        } 
        else if (checkedId == rbNameCardHolder.getId()) 
        {
            mPager.setCurrentItem(1, false);
    		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
    		// The more-operation guide is requested only when the holder contains at least one
    		// card. DirectReceiver checks the shown flag and the current tab again before it
    		// displays anything.
    		int count = cardHolderDao.getCountByCardHolder();
    		if (count > 0) 
    		{
    			boolean b  = ConfigPreUtil.getBooleanForFile(this, "filename_direct", "key_direct_more_operation", false);
                if (!b) 
                {
                    sendBroadcast(new Intent("intent.direct.moreoperation"));
				}
    		}
            
        } 
        else if (checkedId == rbDiscovery.getId())
        {
            mPager.setCurrentItem(2, false);
        } 
        else if (checkedId == rbEvenMore.getId()) 
        {
            mPager.setCurrentItem(3, false);
            // Opening the more tab clears its dot and stores false, so the next start does not
            // show the dot again.
            hideEvenMorePoint();
        }
        
        // Recolours all four tabs on every change, so only the checked tab is green.
        rbMe.setTextColor(checkedId == rbMe.getId() ? green : gray);
        rbNameCardHolder.setTextColor(checkedId == rbNameCardHolder.getId() ? green : gray);
        rbDiscovery.setTextColor(checkedId == rbDiscovery.getId() ? green : gray);
        rbEvenMore.setTextColor(checkedId == rbEvenMore.getId() ? green : gray);
        
    }
 
    @Override
    public void onBackPressed()
    {
        // Two presses within 1500 ms exit. For example, a press at 0 ms shows the toast and a
        // press at 1200 ms finishes. A second press at 2000 ms would instead show the toast again
        // and restart the window from 2000 ms.
        if (lastClickTime <= 0)
        {
        	ToastUtils.showToast(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT);
            lastClickTime = System.currentTimeMillis();
        } else
        {
            long currentClickTime = System.currentTimeMillis();
            if (currentClickTime - lastClickTime <= 1500)
            {
            	// Toasts are disabled before finishing, so no toast appears after the app exits.
            	ToastControllableUtils.getInstance().disable();
                finish();
            } else
            {
            	ToastUtils.showToast(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT);
                lastClickTime = currentClickTime;
            }
        }
    }

    /**
     * EventBus delivers this on the posting thread. Code 1 switches to the holder tab. Code 11
     * starts an XMPP login only when no connection object exists, using the cached binder or, if
     * that is null, a fresh one.
     */
    public void onEvent(MessageEvent event)
    {
        if (event.code == 1)
        {
            rbNameCardHolder.setChecked(true);
        } 
        else if (event.code == 11) 
        {
        	if (XMPPHelper.getInstance().getConnection() == null) {
        		if (xmppBinder != null)
        		{
    				xmppBinder.login();
    			}
        		else
				{
					XMPPHelper.getInstance().getXMPPBinder().login();
				}
			}
		}
    }

    @Override
    protected void onDestroy()
    {
        Log.e(TAG, "onDestroy");
        MApplication.getInstance().removeActivity(this);
        super.onDestroy();
        // Stores true under key_my_bg_5 in the FILENAME_MY_BG file on every destroy.
        ConfigPreUtil.setBooleanForFile(this, "FILENAME_MY_BG", "key_my_bg_5", true);
        stopStartpageService();
        stopDeleteErrorFileService();
        stopMyMeetingService();
        // Every receiver registered in onCreate is unregistered here, so a receiver added there
        // needs a matching line here.
        unregisterReceiver(userReceiver);
        unregisterReceiver(recoReceiver);
        unregisterReceiver(redReceiver);
        unregisterReceiver(mHomeKeyEventReceiver);
        unregisterReceiver(netStatueReceiver);
        unregisterReceiver(directReceiver);
        unregisterReceiver(locationPermissionReceiver);
        unregisterReceiver(hytmsgReceiver);
        unregisterReceiver(syncDataReceiver);
        unregisterReceiver(registerDialogBroadcastReceiver);
        unregisterReceiver(closeLoginDialogBroadcastReceiver);
        unregisterReceiver(longRangeBroadcastReceiver);
        unregisterReceiver(longBackupReceiver);
        unregisterReceiver(evenMoreRedPointReceiver);
        unregistMessageObserver();
        // The XMPP session is logged out after the observers are removed.
        if (xmppBinder != null)
        {
        	xmppBinder.logout();
		}
        ImageUtils.clearMemoryCache();
        // Ends the whole process, so finishing this activity also stops every other component of
        // the app.
        System.exit(0);
    }
    
    /**
     * Removes the observers for codes 102, 110, 109, 112 and 113; only 102 and 109 are registered
     * in this class.
     */
    public void unregistMessageObserver()
    {
		//注销XMPP消息观察者
        XMPPHelper.getInstance().unregistMessageObserver(102);
        XMPPHelper.getInstance().unregistMessageObserver(110);
        XMPPHelper.getInstance().unregistMessageObserver(109);
        XMPPHelper.getInstance().unregistMessageObserver(112);
        XMPPHelper.getInstance().unregistMessageObserver(113);

    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.e(TAG, "onPause");
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.e(TAG, "onStop");
        // Pairs with registerSticky in onStart, so events arrive only while the activity is
        // started.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Runs from the lifecycle and also when UserInfoChangeReceiver calls it directly. It depends
     * on evenMoreFragment and vpAdapter, which initView creates.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	LogUtil.i("---MainActivity:onRestart()");
    	if (userinfo != null) {
    		LogUtil.i("---onRestart():userinfo.toString() = " + userinfo.toString());
		}
		else
		{
			LogUtil.i("---onRestart():userinfo.toString() = null");
		}
    	evenMoreFragment.setUserInfo(userinfo, MainActivity.this);
    	LogUtil.i("---onRestart():evenMoreFragment.setUserInfo(userinfo, this);");
    	vpAdapter.notifyDataSetChanged();
    	// listAdapter arrives through getListAdapter, so it can still be null here.
    	if (listAdapter != null) 
    	{
		    listAdapter.setUserInfo(userinfo);
		    LogUtil.i("---onRestart():listAdapter.setUserInfo(userinfo);");
		    listAdapter.notifyDataSetChanged();
		}else
		{
			LogUtil.i("---onRestart():listAdapter = null");
		}
    }

    public UserInfo getUserInfo()
    {
    	return userinfo;
    }
    
    /**
     * Despite its name, this stores the adapter; onRestart later gives it the current userinfo.
     */
    public void getListAdapter(EvenMoreListAdapter listAdapter) 
    {
    	this.listAdapter = listAdapter;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes first to the shared image helper and to the Me fragment, whatever the
        // request code.
        cardImageHelper.onActivityResult(requestCode, resultCode, data);
        if (myFragment != null) {
			myFragment.onActivityResult(requestCode, resultCode, data);
		}
        Bundle extras = null;
        if (data != null)
        {
            extras = data.getExtras();
        }
        // Request 112 with result 212 reports a deleted card; an id of -1 means there is nothing
        // to remove.
        if (requestCode == 112) 
        {
        	switch (resultCode) {
    		case 212:
                 int id = (int) extras.get("mycardid");
                 Log.e(TAG, "deleted id: " + id);
                 if (null != myFragment && id != -1)
                 {
                     myFragment.deleteMyCard(id);
                 }
    			break;
    			
    		default:
    			break;
    		}
		}
        else if (requestCode == 113) 
        {
        	// Request 113 comes from the manual-add screen. A returned card is added to the Me
        	// page, and the send-and-receive guide is requested if it has not been shown yet.
        	if (extras != null)
            {
                MyCard mycard = (MyCard) extras.getSerializable("myCard");

                if (null != myFragment && mycard != null)
                {
                    myFragment.addMyCard(mycard);
                    boolean b = ConfigPreUtil.getBooleanForFile(this, "filename_direct", "key_send_and_receive", false);
                    if (!b)
                    {
                    	sendBroadcast(new Intent("intent.direct.sendandreceive"));
                    }
                }
            }
		}
        else if (requestCode == 124) 
        {
        	// Request 124 adds the card the same way, but it requests the guide whenever extras
        	// exist, even if the card itself is missing.
        	if (extras != null)
            {
                MyCard mycard = (MyCard) extras.getSerializable("myCard");

                if (null != myFragment && mycard != null)
                {
                    myFragment.addMyCard(mycard);
                }
                boolean b = ConfigPreUtil.getBooleanForFile(this, "filename_direct", "key_send_and_receive", false);
                if (!b)
                {
                	sendBroadcast(new Intent("intent.direct.sendandreceive"));
                }
            }
		}        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-enables toasts after the home-key receiver or the exit path disabled them.
        ToastControllableUtils.getInstance().enable();
    }
    
    class RecoReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Puts a circle dot at the top right of the discovery tab, 25 dp in from the edge.
			BGABadgeViewHelper bgaHelper = rbDiscovery.getBadgeViewHelper();
    		bgaHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
    		bgaHelper.setBadgeHorizontalMarginDp(25);
    		rbDiscovery.showCirclePointBadge();
		}
    }
    
    class RedCircleReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (discoverFragment != null) {
				// getChildAt(0) is the first visible row of the discover list, not necessarily
				// adapter item 0. If the list has no rows yet, only the tab badge is set.
				LinearLayout firstItem = (LinearLayout)discoverFragment.mListView.getChildAt(0);
				if (firstItem != null) {
					ImageView iv_dot = (ImageView)firstItem.findViewById(R.id.iv_dot);
					iv_dot.setVisibility(View.VISIBLE);
				}
				BGABadgeViewHelper bgaHelper2 = rbDiscovery.getBadgeViewHelper();
				bgaHelper2.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
				bgaHelper2.setBadgeHorizontalMarginDp(25);
				rbDiscovery.showCirclePointBadge();
			}
		}
    }
    
    /**
     * 清空消息
     */
    public void clearMessages()
    {
    	// Empties the shared list that the 109 observer fills.
    	messages.clear();
    }
    
    class CloseLoginDialogBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			// Closes the login dialog from outside this class; mDialog is reset so the next login
			// request builds a new dialog.
			if(mDialog!=null){
				mDialog.dismiss();
				mDialog=null;
			}
		}
	}
    
    /**
     * 注册注册或登录广播
     */
    class RegisterDialogBroadcastReceiver extends BroadcastReceiver 
    {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// isAdd is passed through. It decides whether closing the dialog without choosing
			// login or register opens the add-card picker.
			boolean isAdd = intent.getExtras().getBoolean("isAdd");
			showLoginDialog(isAdd);
			
		}
		
	}
    
    class EvenMoreRedPointReceiver extends BroadcastReceiver 
    {

		@Override
		public void onReceive(Context arg0, Intent arg1) 
		{
			// An extra of true shows the dot without storing anything; false hides the dot and
			// also stores false.
			if (arg1.getBooleanExtra("key_is_show_evenmore_point", false)) {
				showEvenMorePoint();
			} else {
				hideEvenMorePoint();
			}
		}
    	
	}
    
    /**
     * 接受长备份广播
     */
    class LongBackupReceiver extends BroadcastReceiver 
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Uses the framework FragmentManager, not the support one, to show the operation
			// dialog with mode 6 under the tag longbackup.
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			LongCardHolderOperationDialog.newInstance(MainActivity.this,0,6,null).show(ft,"longbackup");
		}
	}
    
    /**
     * 远程名片数据广播
     */
    class LongRangeBroadcastReceiver extends BroadcastReceiver 
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Sends a code 110 XMPP message with the fixed JSON body {"message":"hello!!!"} to the
			// remote-card exchange JID. UserInfoChangeReceiver triggers this on the first login.
			if (TextUtils.equals(intent.getAction(), "intent.longrange")) 
			{
				LogUtil.i("---xmpp:message:req:110---");
	        	JSONObject js = new JSONObject();
	            try
	            {
	            	LogUtils.i("---远程名片:message hello!!!---");
	                js.put("message", "hello!!!");
	            } catch (JSONException e)
	            {
	                e.printStackTrace();
	            }
	            String json = js.toString();
	            Message message = new Message();
	            message.setSubject("110");
	            message.setBody(json);
	            xmppHelper.sendMessage(UrlConstants.JID_REMOTECARD_EXCHANGE, message);
			}
		}
	}
    
    // 消息回调
    public void onEventMainThread(MessageEvent event)
	{
		// Code 21 carries the WeChat authorisation code in bgImg. The sticky event is removed
		// first, so the next registerSticky in onStart does not replay the login.
		if (event.code == 21) // 微信登录的情况
		{
			EventBus.getDefault().removeStickyEvent(event);
			final SharedPreferences preferences = getSharedPreferences("autologin", Context.MODE_PRIVATE);
			DialogUtils.getInstance().showLoadingDialog(this, 500);
			String code = event.getbgImg();
			final LoginWxAppV2 loginWxAppV2 = new LoginWxAppV2("10000", code, UrlConstants.DEVICEVERSION,
					UpdateVersionUtils.getVerName(this), CommonUtil.systemTime());
			// 发送微信登录请求
			HttpUtilsV2.getInstance().yzcApiReq(MainActivity.this, "https://api.example/mobile/user/loginWxApp", loginWxAppV2,
					new HttpUtilsV2.HttpCallBack() {

						@Override
						public void onSuccess(ResponseInfoV2 mPostBasic) {
							if (mPostBasic != null)
							{
								if (mPostBasic.getErrorcode() == 1)
								{
									SharedPreferences.Editor edit = preferences.edit();
									// 保存用户的token
									String token = mPostBasic.getToken();
									// The token is stored in the same autologin preferences as the
									// user fields below.
									edit.putString("token", token);
									// 拿到信息返回的json后再进行提取
									UserInfo userinfo = mPostBasic.getUserInfo();
									
									//对头像的处理
									if (userinfo != null && !TextUtils.isEmpty(userinfo.getHeadimgurl())) {
										// A non-empty head-image path from the server is made
										// absolute by prefixing the API host.
										String headimgurl = "https://api.example" + userinfo.getHeadimgurl();
										userinfo.setHeadimgurl(headimgurl);
									}
									
									if (userinfo != null) 
									{
									    LogUtil.i("---userinfo:" + userinfo.toString());
									    // 存储用户主要信息到本地
										String uid = userinfo.getUid();
										// isTempUser "0" and the fields below use the same keys
										// that initView reads back on the next start. commit
										// writes them synchronously, before the broadcasts below
										// go out.
										edit.putString("isTempUser", "0");
										edit.putString("uid", uid);
										edit.putString("pwd", userinfo.getPwd());
										edit.putString("mobile", userinfo.getMobile());
										edit.putString("unionid", userinfo.getUnionid());
										edit.putString("wxnickname", userinfo.getWxnickname());
										edit.putString("nickname", userinfo.getNickname());
										edit.putString("email", userinfo.getEmail());
										edit.putString("headimgurl", userinfo.getHeadimgurl());
										edit.commit();
										XMPPHelper.getInstance().getXMPPBinder().login(uid, "123");
										// 广播个人信息
										Intent data = new Intent("com.telvano.userinfo.change");
										Bundle dunble1 = new Bundle();
										dunble1.putSerializable("userinfo", userinfo);
										data.putExtras(dunble1);
										MainActivity.this.sendBroadcast(data);
										// 广播开始同步数据
										Intent data2 = new Intent("intent.syncdata");
							    		// The syncdata broadcast makes SyncDataReceiver pull this
							    		// uid's data behind a loading dialog.
							    		Bundle bundle2 = new Bundle();
							    		bundle2.putString("uid", uid);
							    		data2.putExtras(bundle2);
							    		MainActivity.this.sendBroadcast(data2);
										// key_item, which defaults to 0, chooses the card that the
										// detail screen opens.
										int itemid = ConfigPreUtil.getInt(MainActivity.this, "key_item", 0);
										// 跳转到名片详情
										intentCardHolder(itemid);
									}
									
									DialogUtils.getInstance().hideLoadingDialog();
									// On success, both the loading dialog and the LoginDialog
									// singleton close. On an error code only the loading dialog
									// closes, so the login dialog stays open and shows the
									// server's message.
									LoginDialog.getInstance().dismiss();
								}
								else 
								{
									ToastUtils.show(mPostBasic.getErrormessage());
									DialogUtils.getInstance().hideLoadingDialog();
								}
							}
							else 
							{
								ToastUtils.show("服务器错误或网络不给力");
								DialogUtils.getInstance().hideLoadingDialog();
							}
						}

						@Override
						public void onFailure(int statusCode) {
							ToastUtils.show("服务器错误或网络不给力");
							DialogUtils.getInstance().hideLoadingDialog();
						}
					});
		}
	}
    
    private void intentCardHolder(int itemid) 
    {
		Intent intent = new Intent(MainActivity.this,CardHolderInfoNewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", itemid);
		bundle.putInt("jumpType", 1);
		intent.putExtras(bundle);
		
    	// Started through the holder fragment, so request 110 comes back to that fragment's
    	// onActivityResult rather than to this activity's.
    	nameCardHolderFragment.startActivityForResult(intent, 110);
	}
    
    /**
     * 网络变化广播
     */
    class NetStatueV2Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) 
            {
            	// 网络变化时交给升级用户信息处理
            	upgradeUserInfoDao.changeNetUpgrade();
            }
        }
    }

    /**
     * 网络变化时重新登录或退出XMPP
     */
    public synchronized void loadNet()
    {
        // synchronized, so overlapping network-change callbacks run one at a time. It also
        // refreshes the static binder before using it.
        LogUtils.i("---网络变化了");
        xmppBinder = XMPPHelper.getInstance().getXMPPBinder();
    	if (CommonUtil.isNetConnected(this)) 
    	{
    		LogUtils.i("---网络连接上了");
    		// The flag defaults to true. The first online call only clears it; later online calls
    		// log in again unless XMPP is already authenticated.
    		boolean isFirst = ConfigPreUtil.getBoolean(this, "is_first_get_user_info", true);
        	if (isFirst) 
        	{
        		LogUtils.i("---开启APP时不做更新登录");
        		ConfigPreUtil.setBoolean(this, "is_first_get_user_info", false);
        	}
        	else 
        	{
        		LogUtils.i("---APP已启动一段时间，重新更新登录");
        		ConfigPreUtil.setBoolean(this, "is_first_get_user_info", false);
        		if (XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED)
                {
                    if (xmppBinder != null)
                    {
                    	LogUtil.i("---xmppBinder != null(尝试登录)");
                    	xmppBinder.setGetUserInfoCallBack(MainActivity.this, null);
                        xmppBinder.login();
                    }
                    else
					{
						LogUtil.i("---xmppBinder == null(尝试登录)");
					}
                }
			}
		}else
		{
			LogUtil.i("---xmppBinder网络断开了---");
			// When offline, logs out if a binder exists.
			if (xmppBinder != null) 
			{
				LogUtil.i("---xmppBinder != null(尝试退出)---");
				xmppBinder.logout();	
			}else
			{
				LogUtil.i("---xmppBinder == null(尝试退出)---");
			}
		}
    }

    @Override
    public void changeNetUpgrade()
    {
        // Callback from UpgradeUserInfoDao; it re-runs the network handling in loadNet.
        loadNet();
    }

    @Override
    public void initedUpgrade()
    {
        // Callback from UpgradeUserInfoDao that starts the holder fragment's initial load.
        nameCardHolderFragment.initLoadData(this);
    }

    public void showEvenMorePoint()
    {
        // Shows the dot without storing anything; hideEvenMorePoint is the only method here that
        // changes the stored flag.
        BGABadgeViewHelper bgaHelper = rbEvenMore.getBadgeViewHelper();
        bgaHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
        bgaHelper.setBadgeHorizontalMarginDp(25);
        rbEvenMore.showCirclePointBadge();
    }

    public void hideEvenMorePoint()
    {
        rbEvenMore.hiddenBadge();
        ConfigPreUtil.setBoolean(this, "key_is_show_evenmore_point", false);
    }
    
    /**
	 * 接受引导图广播
	 */
	class DirectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Each guide image fills fl_direct and sets a stored flag, so each guide appears once.
			// More-operation shows only while the holder tab is checked, and send-and-receive only
			// on the Me tab. Registration and update-background show whenever their broadcast
			// arrives.
			String action = intent.getAction();
			if (action.equals("intent.direct.moreoperation")) {
				if (fl_direct != null) 
				{
					boolean b  = ConfigPreUtil.getBooleanForFile(MainActivity.this, "filename_direct", "key_direct_more_operation", false);
					if (!b && (rg.getCheckedRadioButtonId() == R.id.rb_name_card_holder)) 
					{
		            	fl_direct.setBackground(ImageUtils.setBitmapOptions(MainActivity.this, R.drawable.icon_direct_more_operation));
		            	fl_direct.setVisibility(View.VISIBLE);
		            	ConfigPreUtil.setBooleanForFile(MainActivity.this, "filename_direct", "key_direct_more_operation", true);
		            }
				}

			} else if (action.equals("intent.direct.account.registration")) 
			{
				if (fl_direct != null) 
				{
					fl_direct.setBackground(ImageUtils.setBitmapOptions(MainActivity.this, R.drawable.icon_direct_account_registration));
			    	fl_direct.setVisibility(View.VISIBLE);
			    	ConfigPreUtil.setBooleanForFile(MainActivity.this, "filename_direct", "key_account_registration", true);
				}
			} else if (action.equals("intent.direct.sendandreceive")) {
				if (fl_direct != null)
				{
					boolean b  = ConfigPreUtil.getBooleanForFile(MainActivity.this, "filename_direct", "key_send_and_receive", false);
					if (!b && (rg.getCheckedRadioButtonId() == R.id.rb_me)) {
		            	fl_direct.setBackground(ImageUtils.setBitmapOptions(MainActivity.this, R.drawable.icon_direct_send_and_receive));
		            	fl_direct.setVisibility(View.VISIBLE);
		            	ConfigPreUtil.setBooleanForFile(MainActivity.this, "filename_direct", "key_send_and_receive", true);
		            }
				}
			} else if (action.equals("intent.direct.updatebg")) {
				if(fl_direct !=null){
					fl_direct.setBackground(ImageUtils.setBitmapOptions(MainActivity.this, R.drawable.icon_direct_update_bg));
					fl_direct.setVisibility(View.VISIBLE);
			    	ConfigPreUtil.setBooleanForFile(MainActivity.this, "filename_direct", "key_update_bg", true);
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_i_see:
			if (fl_direct != null) 
			{
				fl_direct.setVisibility(View.GONE);
				// Clearing the background releases the guide bitmap loaded by DirectReceiver.
				fl_direct.setBackgroundResource(0);
				boolean sar = ConfigPreUtil.getBooleanForFile(MainActivity.this, "filename_direct", "key_send_and_receive", false);
		        boolean b = ConfigPreUtil.getBooleanForFile(MainActivity.this, "filename_direct", "key_update_bg", false);
		        // Chains the guides: after the send-and-receive guide is dismissed on page 0, the
		        // update-background guide follows if it has not been seen.
		        if (sar && !b && (mPager.getCurrentItem() == 0))
		        {
		        	sendBroadcast(new Intent("intent.direct.updatebg"));
		        }
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 接受位置权限广播
	 */
	
	class LocationPermissionBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Any broadcast on this action opens the app's detail page in system settings.
			CommonUtil.goAppDetailSettingIntent(context);
		}
	}
	
	class HytmsgReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (TextUtils.equals(intent.getAction(), "intent.htymsg")) 
			{
				// Follows the 110 request pattern but uses code 114 and the body
				// {"message":"hello"}, sent to the hytmsg JID.
				LogUtil.i("---xmpp:message:req:114---");
	        	JSONObject js = new JSONObject();
	            try
	            {
	                js.put("message", "hello");
	            } catch (JSONException e)
	            {
	                e.printStackTrace();
	            }
	            Message message = new Message();
	            message.setSubject("114");
	            String json = js.toString();
	            LogUtil.i("---xmpp:message:subject:" + 114 + "---");
	            LogUtil.i("---xmpp:message:body:" + json + "---");
	            LogUtil.i("---xmpp:message:jid:" + UrlConstants.JID_REMOTECARD_HYTMSG + "---");
	            message.setBody(json);
	            xmppHelper.sendMessage(UrlConstants.JID_REMOTECARD_HYTMSG, message);
			}
		}
	}
	
	
	/**
	 * 接受同步广播
	 */
	
	class SyncDataReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// getExtras must return a non-null value: the broadcast is expected to carry uid, as
			// the code 21 handler's does.
			String uid = intent.getExtras().getString("uid");
			MainActivity.this.showXcxDialog();
			SyncUtils syncUtils = new SyncUtils(MainActivity.this);
			syncUtils.getSyncData(uid, new SyncUtils.EndSyncRun() {
				
				@Override
				public void successSyncRun(int errorcode, final String errormessage, final String lastanchor) 
				{
					// On success the holder list refreshes and events 8 and 0 go out on EventBus.
					// The loading dialog closes on both outcomes.
					nameCardHolderFragment.refreshOtherCard();
					EventBus.getDefault().post(new MessageEvent(8));
					EventBus.getDefault().post(new MessageEvent(0));
					MainActivity.this.hideXcxDialog();
				}
				
				@Override
				public void fialSyncRun(int errorcode, String errormessage) {
					MainActivity.this.hideXcxDialog();
				}
			});
		}
	}


	@Override
	public void reflushTitle() {
		// Forwards the title refresh to the holder fragment.
		nameCardHolderFragment.reflushTitles();
	}
	
	
	/**
	 * 显示加载对话框
	 */
	@Override
	public void showXcxDialog()
	{
		// A call while the dialog exists does nothing, so repeated show calls leave a single
		// dialog that one hide call closes.
		if (sweetDialog == null) {
    		sweetDialog  = new SweetAlertDialog(MainActivity.this);
    		sweetDialog.show();
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run()
    			{
    				
    	   		}
    		}, 500);
		}
		
	}
	
	/**
	 * 取消加载对话框
	 */
	@Override
	public void hideXcxDialog() 
	{
		// Cancels the dialog and clears the field, so the next show builds a fresh dialog.
		if (sweetDialog != null) {
			sweetDialog.cancel();
			sweetDialog = null;
		}
		
	}

	private void showLoginDialogV2()
	{
	}
	
	/**
	 * 登录或注册弹窗
	 * 
	 */

	private void showLoginDialog(final boolean isAdd)
	{
		// Builds the dialog only when none exists; otherwise the existing one is shown again if it
		// is hidden.
		if (mDialog == null)
		{
			mDialog = new Dialog(MainActivity.this, R.style.registerdialog);
			View contentView = getLayoutInflater().inflate(R.layout.login_dialog, null);
			Button btn_login = (Button) contentView.findViewById(R.id.btn_login);
			TextView tv_register = (TextView) contentView.findViewById(R.id.tv_register);
			TextView tv_back = (TextView) contentView.findViewById(R.id.tv_back);
			btn_login.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					// key_is_close set to true marks that the user chose login or register, so
					// onDismiss does not open the add-card picker.
					ConfigPreUtil.setBoolean(MainActivity.this, "key_is_close", true);
					mDialog.dismiss();
					mDialog = null;
					// LoginActivity is started for request 120; the register entry below uses the
					// same code and adds isRegister.
					startActivityForResult(new Intent(MainActivity.this,LoginActivity.class), 120);
				}
			});
			tv_register.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					ConfigPreUtil.setBoolean(MainActivity.this, "key_is_close", true);
					mDialog.dismiss();
					mDialog = null;
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					intent.putExtra("isRegister", true);
					startActivityForResult(intent, 120);
				}
			});
			tv_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					// Closing through the back text leaves key_is_close false, so with isAdd true
					// the picker opens on dismiss.
					mDialog.dismiss();
					mDialog = null;
				}
			});
			
			mDialog.setContentView(contentView);
			// Touches outside the dialog do not close it; it closes only through its own buttons,
			// the back key or the close broadcast.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// With isAdd true, any dismiss that did not come from the login or register
					// choice opens the add-card picker.
					if (isAdd)
					{
						boolean isClose = ConfigPreUtil.getBoolean(MainActivity.this, "key_is_close", false);
						if (!isClose)
						{
							PictureAlertDialog alertDialog = new PictureAlertDialog(MainActivity.this);
							alertDialog.showCustomAlertDialog();
						}
					}
					// The flag is reset on every dismiss, so the next dialog starts with it false.
					ConfigPreUtil.setBoolean(MainActivity.this, "key_is_close", false);
				}
			});
			mDialog.show();
		}else
		{
			if(!mDialog.isShowing()){
				mDialog.show();
			}
		}
		
		
	}
	
	/**
	 * 注册弹窗
	 */
	private void showRegisterDialog(final boolean isAdd) {
		
		if (mDialog == null)
		{
			mDialog = new Dialog(MainActivity.this, R.style.registerdialog);
			View contentView = getLayoutInflater().inflate(R.layout.register_dialog, null);
			final EditText et_phone = (EditText) contentView.findViewById(R.id.et_phone);
			final EditText et_rwcode = (EditText) contentView.findViewById(R.id.et_rwcode);
			final EditText et_password = (EditText) contentView.findViewById(R.id.et_password);
			final EditText et_password_again = (EditText) contentView.findViewById(R.id.et_password_again);
			final Button btn_register = (Button) contentView.findViewById(R.id.btn_register);
			TextView tv_back = (TextView) contentView.findViewById(R.id.tv_back);
			TextView tv_login = (TextView) contentView.findViewById(R.id.tv_login);
			final Button btn_rwcode = (Button) contentView.findViewById(R.id.btn_rwcode);
			
			// Resumes a running code countdown. If the stored send time was 20,000 ms ago, millis
			// is 20000 and the timer restarts at 40,000 ms; at 60,000 ms or more the button is
			// left free.
			long navMillis = ConfigPreUtil.getLong(this, "key_register_dialog_countdown", 0);
			if (navMillis != 0) 
			{
				long curMillis = System.currentTimeMillis();
				//两次相隔duration
				long millis = curMillis - navMillis;
				long tempMillis = 60000- millis;
				if (millis < 60000)
				{
					registerCount = new RegisterCount(tempMillis, 1000);
					registerCount.setBtn(btn_rwcode);
					registerCount.start();
				}
			}
			
			tv_login.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ConfigPreUtil.setBoolean(MainActivity.this, "key_is_close", true);
					mDialog.dismiss();
					mDialog = null;
					startActivityForResult(new Intent(MainActivity.this,LoginActivity.class), 120);
					
				}
			});
			
			
			
			btn_rwcode.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Acts only while the button shows the idle label, so taps during the
					// countdown or a pending request are ignored.
					if (btn_rwcode.getText().equals("点击获取")) {
						
						String phone = et_phone.getText().toString();
						if (TextUtils.isEmpty(phone)) {
							ToastUtils.showToast(MainActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT);
							return;
						}else {
							// Length is checked only for numbers starting with 1, which must have
							// exactly 11 digits; other numbers pass as typed.
							if (TextUtils.equals(phone.substring(0, 1), "1")) 
							{
								if (phone.length() != 11) 
								{
									ToastUtils.showToast(MainActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
									return;
								}
							}
						}
						btn_rwcode.setClickable(false);
						btn_rwcode.setText("正在获取");
						// The country code 86 is added only to the request; the field keeps what
						// the user typed.
						phone = "86" + phone;
						AccountInfo accountInfo = new AccountInfo("10000", phone,
								"" + System.currentTimeMillis() / 1000L);
						AuthHttpUtil.getInstance().sendByPOST(MainActivity.this, "https://api.example/mobile/user/registSmsCode", accountInfo, new AuthHttpUtil.AuthHttpCallBack() {
							
							@Override
							public void onSuccess(MResponseInfo mResponseInfo) {
								if (mResponseInfo != null)
								{
									if (mResponseInfo.getErrorcode() == 1) 
									{
										long curMillis = System.currentTimeMillis();
										// Saving the send time lets a reopened dialog resume the
										// countdown.
										ConfigPreUtil.setLong(MainActivity.this, "key_register_dialog_countdown", curMillis);
										registerCount = new RegisterCount(60000, 1000);
										registerCount.setBtn(btn_rwcode);
										registerCount.start();
									}else
									{
										btn_rwcode.setClickable(true);
										btn_rwcode.setText("点击获取");
										ToastUtils.show(mResponseInfo.getErrormessage());
										
									}
								}
								
							}
							
							@Override
							public void onFailure(int statusCode) {
								btn_rwcode.setClickable(true);
								btn_rwcode.setText("点击获取");
								ToastUtils.show("获取验证码失败");
							}
						});
						
					}
					
				}
			});
			
			btn_register.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					final String phone = et_phone.getText().toString();
					String rwcode = et_rwcode.getText().toString();
					final String password = et_password.getText().toString();
					String password_again = et_password_again.getText().toString();
					if (TextUtils.isEmpty(phone)) 
					{
						ToastUtils.showToast(MainActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT);
						return;
					}
					else
					{
						if (TextUtils.equals(phone.substring(0, 1), "1")) 
						{
							if (phone.length() != 11) 
							{
								ToastUtils.showToast(MainActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
								return;
							}
						}
					}
					if (TextUtils.isEmpty(rwcode))
					{
						ToastUtils.showToast(MainActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
						return;
					}else if (rwcode.length() != 6) 
					{
						ToastUtils.showToast(MainActivity.this, "验证码错误", Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(password))
					{
						ToastUtils.showToast(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(password_again)) 
					{
						ToastUtils.showToast(MainActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT);
						return;
					}
					// The password must be at least 6 characters and must match its confirmation.
					if ((password.length()) < 6) 
					{
						ToastUtils.showToast(MainActivity.this, "密码长度至少为6位", Toast.LENGTH_SHORT);
						return;
					}
					if (!TextUtils.equals(password, password_again))
					{
						ToastUtils.showToast(MainActivity.this, "密码与确认密码不一致", Toast.LENGTH_SHORT);
						return;
					}
					btn_register.setClickable(false);
					btn_register.setText("正在注册中");
					// The nickname is the last four characters of the phone number, URL-decoded as
					// UTF-8 and then Base64-encoded. For example, a number ending in 1234 yields
					// "1234" before encoding.
					String nickname = phone.substring(phone.length() - 4);
					try
					{
						String utf8Str = URLDecoder.decode(nickname, "UTF-8");
						nickname = SecurityCoder.base64Encoder(utf8Str.getBytes());
					} catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
					final String phone2 = "86" + phone;
					RegistUserInfo registUserInfo = new RegistUserInfo("10000", phone2, rwcode,
							nickname, password, "" + System.currentTimeMillis() / 1000L);
					AuthHttpUtil.getInstance().sendByPOST(MainActivity.this, "https://api.example/mobile/user/registUser", registUserInfo,
							new AuthHttpUtil.AuthHttpCallBack() {

								@Override
								public void onSuccess(MResponseInfo mResponseInfo) {
									if (mResponseInfo != null) 
									{
										if (mResponseInfo.getErrorcode() == 1) 
										{
											//弹成功注册的提示
											ToastUtils.show(mResponseInfo.getErrormessage());
											ConfigPreUtil.setBoolean(MainActivity.this, "key_is_close", true);
											mDialog.dismiss();
											mDialog = null;
											//填写账户和密码，进行登录
											Intent intent = new Intent(MainActivity.this,LoginActivity.class);
											// On success LoginActivity receives the phone without
											// the 86 prefix, together with the password.
											intent.putExtra("account", phone);
											intent.putExtra("password", password);
											startActivityForResult(intent, 120);
											
										}else 
										{
											ToastUtils.show(mResponseInfo.getErrormessage());
											btn_register.setClickable(true);
											btn_register.setText("注册");
										}
										
									}
								}

								@Override
								public void onFailure(int statusCode)
								{
									btn_register.setClickable(true);
									btn_register.setText("注册");
									ToastUtils.show("服务器无响应或网络异常");
								}

								
							});
				}
			});
			tv_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					mDialog = null;
				}
			});
			
			
			mDialog.setContentView(contentView);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (isAdd)
					{
						boolean isClose = ConfigPreUtil.getBoolean(MainActivity.this, "key_is_close", false);
						if (!isClose)
						{
							PictureAlertDialog alertDialog = new PictureAlertDialog(MainActivity.this);
							alertDialog.showCustomAlertDialog();
						}
					}
					ConfigPreUtil.setBoolean(MainActivity.this, "key_is_close", false);
				}
			});
			mDialog.show();
		}else
		{
			if(!mDialog.isShowing()){
				mDialog.show();
			}
		}
	}
	
	/**
	 * 验证码倒计时
	 */
	class RegisterCount extends CountDownTimer 
	{
		/**
		 * The button whose label and clickability the timer drives; it stays null until setBtn is
		 * called.
		 */
		private TextView btn;
		public RegisterCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		public void setBtn(Button btn) 
		{
			this.btn = btn;
		}

		@Override
		public void onFinish()
		{
			// Restores the idle label and clickability; the click handler checks for that label.
			if (btn != null) 
			{
				btn.setText("点击获取");
				btn.setClickable(true);
			}
			
		}
		

		@Override
		public void onTick(long millisUntilFinished)
		{
			if (btn != null) 
			{
				btn.setClickable(false);
				if (millisUntilFinished != 0)
				{
					// Shows whole seconds left; for example, 41,500 ms shows 41.
					btn.setText("倒计时(" + millisUntilFinished / 1000 + ")");
				}else
				{
					btn.setText("倒计时(" + 0 + ")");
					// A tick at zero also clears the stored send time, so a reopened dialog does
					// not resume a countdown.
					ConfigPreUtil.setLong(MainActivity.this, "key_register_dialog_countdown", 0);
				}
			}
		}
		
	}
	
	
	// 照片选择器
	class PictureAlertDialog
	{
		private Context context;
		private Button camera_camera, camera_phone, camera_cancel,scan;
		private FrameLayout fl_line;
        private WindowManager wm;
		public PictureAlertDialog(Context context)
		{
			this.context = context;
		}
		public void showCustomAlertDialog() 
		{

			// The dialog is shown first, then its window is restyled into a bottom sheet the width
			// of the display and given the picture layout.
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.show();
			Window win = alertDialog.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			win.setGravity(Gravity.BOTTOM);
		    win.setWindowAnimations(R.style.dialog_anim);
			lp.alpha = 1.0f;
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    int width = wm.getDefaultDisplay().getWidth();
		    
			lp.width = width;
			win.setAttributes(lp);
			win.setContentView(R.layout.dialog_picture);
			camera_camera = (Button) win.findViewById(R.id.camera_camera);
			
			camera_phone = (Button) win.findViewById(R.id.camera_phone);
			camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
			
			scan = (Button) win.findViewById(R.id.scan);
			// Turns on the scan button and its divider, then relabels the buttons for adding a
			// card.
			scan.setVisibility(View.VISIBLE);
			//浅色line显示
			fl_line = (FrameLayout) win.findViewById(R.id.fl_line);
			fl_line.setVisibility(View.VISIBLE);
			
			//名称修改
			camera_camera.setText("手动添加");
			camera_phone.setText("拍自己名片");
			
			scan.setText("扫名片二维码");
			camera_phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// On API 23 and above, the camera path waits for the WRITE_CONTACTS and
						// CAMERA runtime grants; a refusal only shows a toast.
						RxPermissionUtil.getInstance().setActivity(MainActivity.this).requestPermission(new RxPermissionUtil.PermissionEnd() {
							@Override
							public void reqSuccess() {
								// The capture file goes under the crop directory with a
								// timestamped name. Card type 1 marks a card photo, and
								// cardImageHelper later handles the result in onActivityResult.
								String img_path = DirectoryContances.SD_CARD_CROP_PATH + MainActivity.createPhotoFileName();
								//名片类型(1-名片拍摄)
								int cardtype = 1;
								CameraUtil.takePreviewActivity(MainActivity.this, img_path, cardtype, cardImageHelper);
							}
							@Override
							public void reqFail() {
								ToastUtils.show("相机权限已被禁止！");
							}
						},Manifest.permission.WRITE_CONTACTS,Manifest.permission.CAMERA);
					} else {
						String img_path = DirectoryContances.SD_CARD_CROP_PATH + MainActivity.createPhotoFileName();
						//名片类型(1-名片拍摄)
						int cardtype = 1;
						CameraUtil.takePreviewActivity(MainActivity.this, img_path, cardtype, cardImageHelper);
					}
				}
			});
			camera_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击手动添加进行跳转
		        try
		        {
		        	
		            // Request 113 returns to onActivityResult, which adds the card to the Me page.
		            Intent intent = new Intent(context, AddCardInfoNewActivity.class);
		            
		            ((FragmentActivity) context).startActivityForResult(intent, 113);
		        } catch (NullPointerException e)
		        {
		            e.printStackTrace();
		        }
		        
					alertDialog.cancel();
				}
			});
			scan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//二维码
			        context.startActivity(new Intent(context, CaptureActivity.class));
					alertDialog.cancel();
				}
			});
			camera_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});

		}

	}
	
	@SuppressLint("SimpleDateFormat")
	public static String createPhotoFileName()
	{
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, so names follow IMG_yyyyMMdd_HHmmss.jpg. Two calls within the
		// same second return the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Created as a field initialiser, so it exists before onCreate registers it. The system sends
	 * this action with a reason extra; homekey and recentapps both disable toasts until onResume
	 * enables them again.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() 
	{
	    String SYSTEM_REASON = "reason";
	    String SYSTEM_HOME_KEY = "homekey";//home key
	    String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key

	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
	        {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
	            {
	                //表示按了home键,程序到了后台
	            	ToastControllableUtils.getInstance().disable();
	            } 
	            else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG))
	            {
	                //表示长按home键,显示最近使用的程序列表
	            	ToastControllableUtils.getInstance().disable();
	            }
	        }
	    }
	};
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// registerSticky also delivers the latest sticky MessageEvent, so a login event posted
		// while the activity was stopped is handled now.
		EventBus.getDefault().registerSticky(this);
		// While the share dialog is open, the clipboard is cleared instead of read, so the same
		// code does not start a second lookup. Otherwise the clipboard is checked for a card code.
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText("");
			}else{
				getClipboardByWxCardShare();
			}
		}else{
			getClipboardByWxCardShare();
		}
	}
}
