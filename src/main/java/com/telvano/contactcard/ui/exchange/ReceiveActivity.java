/*
 * Runs the receiving side of a one-way card exchange. Once the XMPP connection is authenticated
 * and a location fix shows up in the shared MApplication coordinates, it reports the user as
 * nearby. It then listens on observer ids 104 and 100 for nearby-people updates and exchange
 * pushes, and feeds both into a SingleTrackExchangeAdapter. A pool thread polls the coordinates,
 * which onCreateFrameLayoutView resets to zero, so the report waits for a fresh fix. Both exit
 * paths send one stop-report request, stop location, zero the coordinates and drop the observers,
 * with isStopReport making sure this happens once.
 */
package com.telvano.contactcard.ui.exchange;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.SingleTrackExchangeAdapter;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.PeopleNearby;
import com.telvano.contactcard.bean.UserInfo;
import com.telvano.contactcard.bean.UserInfoStatus;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.BeepManager;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.ui.main.MApplication;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.GetXmppJidUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.XmppRequestUtils;
import com.telvano.contactcard.utils.location.AMapLocationUtil;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.utils.xmpp.MessageObservable;
import com.telvano.contactcard.utils.xmpp.MessageObserver;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class ReceiveActivity extends ExchangeCardBaseActivity implements SingleTrackExchangeAdapter.OnCountDownLisenter {

	/**
	 * Logs every raw message body and every parsed result when true.
	 */
	private boolean DEBUG = true;
	private String TAG = ReceiveActivity.class.getSimpleName();
	private ImageView my_photo;
	private TextView tv_nickname;
	private TextView tv_countdown;
	private ListView exchangeContactListView;// 用于存放加载的联系人的listView;
	private SingleTrackExchangeAdapter adapter;
	/**
	 * Backing list handed to the adapter; in this class rows are added and removed only through
	 * adapter calls.
	 */
	private ArrayList<UserInfoStatus> userinfoStatusList;
	private UserInfo userinfo;
	private BeepManager beepManagerReceiverFind;
	private AlertDialog alertDialog;
	private AMapLocationUtil aMapLocationUtil;
	private AlertDialog gpsAlertDialog;
	private AlertDialog locationAlertDialog;


	@Override
	public String setTitle() {
		return "接收名片";
	}

	@Override
	public View onCreateFrameLayoutView() {
		// Registration lets onEventMainThread receive MessageEvent code 10; onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
		// Zeroing the shared coordinates makes the polling thread in onInited wait for a new fix
		// instead of reusing one left over from an earlier screen.
		MApplication.latitude=0;
		MApplication.longitude=0;
		// Takes the application-wide location helper and starts it; the exit paths stop it again.
		if (aMapLocationUtil==null){
			aMapLocationUtil=MApplication.aMapLocationUtil;
			aMapLocationUtil.startLocation();
		}
		View view = View.inflate(this, R.layout.activity_exchange_new_card, null);
		return view;
	}
	/**
	 * Set by the first exit path so the stop request and cleanup run once, since onFinishToBack
	 * calls finish and onDestroy follows.
	 */
	private boolean isStopReport=false;
	/**
	 * Ends the polling loop either when a fix arrives or when an exit path sets it; volatile
	 * because the UI thread writes it and the pool thread reads it.
	 */
	private volatile boolean isGetLocation=false;
	/**
	 * Tells the polling thread and the runnable it posts not to report once the user has left.
	 */
	private boolean isExit=false;

	@Override
	public void onInited() {
		beepManagerReceiverFind = new BeepManager(this,R.raw.receivefind);
		/* 单线程交换所需的UserInfo对象; */
		Bundle extras = getIntent().getExtras();
		// The caller must pass a UserInfo under the "userinfo" extra; its nickname is stored
		// URL-encoded and is decoded below for display.
		userinfo = (UserInfo) extras.getSerializable("userinfo");
		my_photo = (ImageView)findViewById(R.id.my_photo);
		my_photo.setImageResource(R.drawable.icon_receive_cloud);
		tv_nickname = (TextView)findViewById(R.id.tv_nickname);
		tv_countdown = (TextView)findViewById(R.id.tv_countdown);
		tv_countdown.setText("");

		try {
			tv_nickname.setText("我的帐号: " + URLDecoder.decode(userinfo.getNickname(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		exchangeContactListView = (ListView) findViewById(R.id.lv_exchange_contact);
		userinfoStatusList = new ArrayList<UserInfoStatus>();
		adapter = new SingleTrackExchangeAdapter(this, R.layout.item_exchange_contact_new, userinfoStatusList, userinfo);
		exchangeContactListView.setAdapter(adapter);

		/************** 检测网络是否正常-对话框 - 开始 *****************/
		if (XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED) { // 连接服务器失败
			// Without an authenticated connection nothing is reported and no observer is
			// registered; the dialog's button dismisses it and finishes the screen.
			AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
			LogUtil.i("---XMPPHelper.getInstance().getConnectionStatus() != ConnectionStatus.AUTHENTICATED");
			dialogBuilder.create();
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);

			RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
			bt_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (alertDialog != null) {// 关闭对话框
						alertDialog.dismiss();
						alertDialog = null;
					}
					finish();
				}
			});
			dialogBuilder.setView(v);
			alertDialog = dialogBuilder.show();
		} else { // 连接服务器成功
			LogUtil.i("---XMPPHelper.getInstance().getConnectionStatus() == ConnectionStatus.AUTHENTICATED");
			// Waits off the UI thread, checking every 20 ms, until either coordinate is nonzero; a
			// fix at latitude 0 with a nonzero longitude still counts.
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {
				@Override
				public void run() {
					while (!isGetLocation){// 等待获取位置
						SystemClock.sleep(20);
						LogUtil.i("---wait---");
						if (MApplication.latitude!=0||MApplication.longitude!=0){
							isGetLocation=true;
						}
					}
					if(!isExit){
						LogUtil.i("---receive:上报附近的人---");
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								// Checked again because the user may leave between posting this
								// runnable and its running.
								if (isExit) {
									return;
								}
								XmppRequestUtils.appearLongitudeAndLatitudeRequest(ReceiveActivity.this, UrlConstants.JID_MYPLUGIN_EXCHANGE, 1,
										userinfo.getNickname(), userinfo.getHeadurl(),	userinfo.getUuid(),1);
								// Observers are registered only after the report and only on this
								// branch, so a failed connection never registers them.
								dealXmppReceiver();
							}
						});

					}
				}
			});
		}
		exchangeContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 监听单线程交换的Xmpp消息;
	 */
	private void dealXmppReceiver() {

		// 上报附近的人的监听器
		XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
			@Override
			public void update(MessageObservable messageObservable, Message message) {
					// Id 104 carries nearby-people JSON. Empty bodies are ignored, and parsing and
					// list changes are moved to the UI thread, where the adapter is used.
					String json = message.getBody();
					if(DEBUG){
						Log.e(TAG, "json: ------" + json);
					}
					if(!TextUtils.isEmpty(json)){

						final String text=json;
						ReceiveActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PeopleNearby peopleNearby = JsonUtils.parsePeopleNearbyJson(text.trim().toString());
								if(DEBUG){
									Log.e(TAG, peopleNearby.toString());
								}
								int status = peopleNearby.getStatus();
								List<UserInfo> users = peopleNearby.getUsers();
								ArrayList<UserInfoStatus> userinfoStatusList_input = new ArrayList<UserInfoStatus>();
								for (UserInfo userinfo : users) {
									// Every parsed user is wrapped with status 4; the direct
									// filter in dealSingleTrackExchangeList then decides which
									// ones are shown.
									UserInfoStatus userinfostatus = new UserInfoStatus(userinfo, 4);// 0:已交换 , 4:接收端
									userinfoStatusList_input.add(userinfostatus);
								}
								// Direct 2 is set on the adapter and is also passed as the filter
								// value below.
								adapter.setDirect(2);
								Log.i("receive","状态="+status+";获取的用户个数"+userinfoStatusList_input.size());
								dealSingleTrackExchangeList(status, userinfoStatusList_input, 2);
							}
						});
					}
			}
		}, 104);

		// 服务器实时推送一条消息到客户端（开始交换）(监听单向交换-接收方)
		XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
			@Override
			public void update(MessageObservable messageObservable, Message message) {
				// Id 100 pushes the start of an exchange. The sender's jid comes from the from
				// address, so the adapter can store the body and refresh that row with state 1.
				final String body = message.getBody();
				final String from = message.getFrom();
				final String jid = GetXmppJidUtils.getJid(from);
				Log.i("TAG", "body=" + body);
				ReceiveActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addJidBody(jid, body);
						adapter.refreshView(jid, 1);
					}
				});
			}
		}, 100);

	}

	/**
	 * Applies one nearby-people update by status: 0 puts every entry with a matching direct at the
	 * top, 1 replaces the first entry's row, and 2 removes the first entry's row. Statuses 1 and 2
	 * read only element 0, so they need a nonempty list. A beep plays only when a row was added
	 * and no beep is already playing. A nonempty list cancels the countdown, and a list left empty
	 * by a matching removal starts it.
	 */
	public void dealSingleTrackExchangeList(int status, List<UserInfoStatus> userinfoStatusList_input, int direct) {
		// status;//单向交换附近的人返回状态 0：新扫到设备，1：更新扫到设备，2：移除扫到设备
		if (status == 0) {
			boolean flag=false;
			// Each match is added first, so with two matching users A then B, the list ends up B,
			// A.
			for (UserInfoStatus userinfostatus : userinfoStatusList_input) {
				if(userinfostatus.getDirect()==direct){
					adapter.addFirst(userinfostatus);
					flag=true;
				}
			}
			
			if(flag){
				if(beepManagerReceiverFind != null && !beepManagerReceiverFind.isPlaying()){
					beepManagerReceiverFind.playBeepSoundAndVibrate();
				}
				adapter.notifyDataSetChanged();
			}
			if(adapter.getCount() != 0){
				adapter.cancelCountDown();
				tv_countdown.setText("");
			}
		} else if (status == 1) {//更新扫到设备
			boolean falg=false;
			UserInfoStatus userinfostatus = userinfoStatusList_input.get(0);
			userinfostatus.getDirect();
			// The old row is removed even when the new entry's direct does not match, so such an
			// update just drops that user.
			adapter.removedItem(GetXmppJidUtils.getJid(userinfostatus.getUser()));
			if(userinfostatus.getDirect()==direct){
				adapter.addFirst(userinfostatus);
				falg=true;
			}
			if (falg){
				if(beepManagerReceiverFind != null && !beepManagerReceiverFind.isPlaying()){
					beepManagerReceiverFind.playBeepSoundAndVibrate();
				}
				adapter.notifyDataSetChanged();
			}
			if(adapter.getCount() != 0){
				adapter.cancelCountDown();
				tv_countdown.setText("");
			}
		} else if (status == 2) {//移除扫到设备
			UserInfoStatus userinfostatus = userinfoStatusList_input.get(0);
			String jid = GetXmppJidUtils.getJid(userinfostatus.getUser());
			if(userinfostatus.getDirect()==direct){
				adapter.removedItem(jid);
			}
			adapter.notifyDataSetChanged();

			// For example, removing the only matching user leaves a count of 0 and starts the
			// countdown; a non-matching removal never starts it.
			if(adapter.getCount() == 0){// 如果已经没有人了,那么开始计时
				if (userinfostatus.getDirect()==direct){
					adapter.StartOrResetCountDown();
				}
			}
		}
	}

	/******************* 打开GPS相关 - 开始 ********************/
	public void onEventMainThread(MessageEvent event) {
		// Code 10 checks location. With GPS off it passes type 0, which leads to the enable-GPS
		// dialog, otherwise type 1, which leads to the permission dialog. On Android M and later
		// the type is ignored.
		if(event.code == 10) {
			if(!isOpenGps())
				requestPermission(0);
			else
				requestPermission(1);
		}
	}

	@Override
	public void onGoBack() {
		// Cancels the adapter's countdown first so onFinish cannot fire after the user has left.
		if(adapter.cdu != null)
        	adapter.cdu.cancel();
		onFinishToBack();
	}

	/**
	 * 监听Back键按下事件,
	 */
	@Override
	public void onBackPressed() {
		if(adapter.cdu != null)
        	adapter.cdu.cancel();
		onFinishToBack();
	}

	/**
	 * 一键接收的方法
	 */
	@Override
	public void onComplete() {
		// Asks the adapter to accept every listed card at once.
		if(adapter != null) {
			adapter.receiveAll();
		}else {
			ToastUtils.show("请稍等");
		}
	}

	@Override
	protected void onDestroy() {
		// Closes both beep players; an IOException from closing is only logged.
		try {
			adapter.closeBeepManager();
			if (beepManagerReceiverFind!=null){
				beepManagerReceiverFind.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(adapter.cdu != null)
        	adapter.cdu.cancel();

		EventBus.getDefault().unregister(this);
		// Always stops the polling loop, even when onFinishToBack has already run.
		isGetLocation=true;
		if (!isStopReport){
			isStopReport=true;
			isExit=true;
			// Tells the server to stop listing this user as nearby; unlike the start request, uuid
			// comes before nickname in the arguments.
			XmppRequestUtils.appearStopLongitudeAndLatitudeRequest(ReceiveActivity.this, UrlConstants.JID_MYPLUGIN_EXCHANGE, 0,
					userinfo.getUuid(), userinfo.getNickname(), userinfo.getHeadurl(),1);
			// Posts MessageEvent(1) to other subscribers; this class itself reacts only to code
			// 10.
			EventBus.getDefault().post(new MessageEvent(1));
			if (aMapLocationUtil!=null){
				aMapLocationUtil.stopLocation();
				aMapLocationUtil=null;
			}
			MApplication.latitude=0;
			MApplication.longitude=0;
			XMPPHelper.getInstance().unregistMessageObserver(104);
			XMPPHelper.getInstance().unregistMessageObserver(100);
		}
		super.onDestroy();
	}
	
	/**
	 * Shared exit for the back button, the back key and countdown expiry. It mirrors onDestroy's
	 * cleanup, but closes no players and keeps the location helper reference.
	 */
	public void onFinishToBack() {
		isGetLocation=true;
		if (alertDialog!=null){
			alertDialog.dismiss();
		}
		if (!isStopReport){
			isStopReport=true;
			isExit=true;
			XmppRequestUtils.appearStopLongitudeAndLatitudeRequest(ReceiveActivity.this, UrlConstants.JID_MYPLUGIN_EXCHANGE, 0,
					userinfo.getUuid(), userinfo.getNickname(), userinfo.getHeadurl(),1);
			EventBus.getDefault().post(new MessageEvent(1));
			if (aMapLocationUtil!=null){
				aMapLocationUtil.stopLocation();
			}
			MApplication.latitude=0;
			MApplication.longitude=0;
			XMPPHelper.getInstance().unregistMessageObserver(104);
			XMPPHelper.getInstance().unregistMessageObserver(100);
		}
	    finish();
	}

	@Override
	public void onTickNotZero(long millisUntilFinished) {
		LogUtil.i("onTickNotZero()");
		// Integer division truncates, so 5999 ms shows as "5s".
		tv_countdown.setText(millisUntilFinished/1000+"s");
	}

	@Override
	public void onTickZero() {
		LogUtil.i("onTickZero()");
		tv_countdown.setText("0s");
	}

	@Override
	public void onFinish() {
		LogUtil.i("onFinish()");
		tv_countdown.setText("自动退出");

		// After a 1.5 s pause it posts MessageEvent(13) if Wi-Fi is disabled (state 1,
		// WifiManager.WIFI_STATE_DISABLED), then leaves through onFinishToBack.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {

				WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				int mWifiState = mWifiManager.getWifiState();
				LogUtil.i("mWifiState =="+mWifiState);
				if(mWifiState == 1) {
					EventBus.getDefault().post(new MessageEvent(13));
				}
				onFinishToBack();
			}
		}, 1500);

	}
	public boolean isOpenGps(){
		LocationManager alm = (LocationManager)this.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the GPS provider, not network location.
		return alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

	}
	public void interGps(){
		// Opens the location source settings, falls back to general settings if no activity
		// handles that, and finishes the screen if both fail.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);

		}catch(ActivityNotFoundException ex){
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e) {
				finish();
			}

		}
	}
	private void requestPermission( int type){
		// 版本判断
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// On M and later both location permissions are requested; denial finishes the screen
			// and a grant does nothing further.
			RxPermissionUtil.getInstance().setActivity(ReceiveActivity.this).requestPermission(new RxPermissionUtil.PermissionEnd() {
				@Override
				public void reqSuccess() {
				}

				@Override
				public void reqFail() {
					finish();
				}
			}, Manifest.permission.ACCESS_COARSE_LOCATION
					,Manifest.permission.ACCESS_FINE_LOCATION
			);
		}else{
			// Below M, permissions are granted at install, so a dialog is shown instead: type 0
			// for GPS off, type 1 for other location failures.
			switch (type){
				case 0:
					getLocationFail();
					break;
				case 1:
					setLocation();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Non-cancelable dialog whose key listener consumes the search key. Both buttons finish the
	 * screen, and the positive one also opens GPS settings through interGps.
	 */
	private void getLocationFail(){
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(ReceiveActivity.this);
		dialogBuilder.create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);

		/*** 内容*/
		TextView id_name = (TextView)v.findViewById(R.id.id_name);
		/*** 右边按钮***/
		TextView tv_positive = (TextView)v.findViewById(R.id.tv_positive);
		tv_positive.setText("开启");
		/*** 左边按钮***/
		TextView tv_nevetive = (TextView)v.findViewById(R.id.tv_nevetive);
		tv_nevetive.setText("取消");
		View view = v.findViewById(R.id.view);
		view.setVisibility(View.VISIBLE);
		/** 描述内容*/
		id_name.setText("定位失败，请开启gps进行定位");
		RelativeLayout bt_nevetive = (RelativeLayout)v.findViewById(R.id.bt_nevetive);
		bt_nevetive.setVisibility(View.VISIBLE);
		bt_nevetive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gpsAlertDialog!=null){//关闭对话框
					gpsAlertDialog.dismiss();
					gpsAlertDialog=null;
				}
				finish();
			}
		});
		RelativeLayout bt_positive = (RelativeLayout)v.findViewById(R.id.bt_positive);
		bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gpsAlertDialog!=null){//关闭对话框
					gpsAlertDialog.dismiss();
					gpsAlertDialog=null;
				}
				finish();
				interGps();
			}
		});
		dialogBuilder.setCancelable(false);

		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				else {
					return false;
				}
			}
		});
		dialogBuilder.setView(v);
		gpsAlertDialog = dialogBuilder.show();
	}
	/**
	 * Same layout and key handling as getLocationFail, but the positive button finishes and sends
	 * a broadcast intent instead of opening settings.
	 */
	private void setLocation(){
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(ReceiveActivity.this);
		dialogBuilder.create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);

		/*** 内容*/
		TextView id_name = (TextView)v.findViewById(R.id.id_name);
		/*** 右边按钮***/
		TextView tv_positive = (TextView)v.findViewById(R.id.tv_positive);
		tv_positive.setText("去设置");
		/*** 左边按钮***/
		TextView tv_nevetive = (TextView)v.findViewById(R.id.tv_nevetive);
		tv_nevetive.setText("取消");
		View view = v.findViewById(R.id.view);
		view.setVisibility(View.VISIBLE);
		/** 描述内容*/
		id_name.setText("定位失败，请在\"设置-应用-名片一指传-权限管理\"中开启位置权限，以正常使用定位功能。");
		RelativeLayout bt_nevetive = (RelativeLayout)v.findViewById(R.id.bt_nevetive);
		bt_nevetive.setVisibility(View.VISIBLE);
		bt_nevetive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(locationAlertDialog!=null){//关闭对话框
					locationAlertDialog.dismiss();
					locationAlertDialog=null;
				}
				finish();
			}
		});
		RelativeLayout bt_positive = (RelativeLayout)v.findViewById(R.id.bt_positive);
		bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(locationAlertDialog!=null){//关闭对话框
					locationAlertDialog.dismiss();
					locationAlertDialog=null;
				}
				finish();
				sendBroadcast(new Intent( "intent.permission.location."));
			}
		});
		dialogBuilder.setCancelable(false);

		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				else {
					return false;
				}
			}
		});
		dialogBuilder.setView(v);
		locationAlertDialog = dialogBuilder.show();
	}

}
