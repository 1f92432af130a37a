/*
 * Runs the login screen, which signs a user in with a phone number and SMS code or through WeChat
 * authorization. Taps go through onClick. The code button validates the number and calls
 * getLoginSms, which locks that button with a 60-second SmsCountCount once the server accepts. The
 * login button validates both fields and calls smslogin. WeChat login sends an auth request and
 * resumes in onEventMainThread, which EventBus reaches because the activity registers in onCreate
 * and unregisters in onDestroy. Both login paths post to the server, save the returned token and
 * user fields in the "autologin" preferences, log into XMPP, broadcast the user info and a sync
 * request, then finish.
 */
package com.telvano.contactcard.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.GetLoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.req.LoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.req.LoginWxAppV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.DialogUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class LoginV2Activity extends Activity implements View.OnClickListener{
	private IWXAPI api;
	private TextView tv_mutilplex_go_back,tv_multiplex_callback,tv_multiplex_title,tv_multiplex_text;
	private EditText et_phone,et_rwcode;
	private Button btn_rwcode,btn_login;
	private ImageView iv_wx_login;
	/**
	 * Countdown that disables the SMS-code button; it is null when no countdown runs, because both
	 * onFinish and onDestroy reset it.
	 */
	private SmsCountCount scc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_v2);
		EventBus.getDefault().register(this);
		// setView must run before init, since init dereferences every view that setView looks up.
		setView();
		init();
	}
	private void setView() {
		tv_mutilplex_go_back=(TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback=(TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title=(TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text=(TextView) findViewById(R.id.tv_multiplex_text);
		
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_rwcode=(EditText) findViewById(R.id.et_rwcode);
		btn_rwcode=(Button) findViewById(R.id.btn_rwcode);
		btn_login=(Button) findViewById(R.id.btn_login);
		iv_wx_login=(ImageView) findViewById(R.id.iv_wx_login);
	}
	
	private void init() {
		tv_multiplex_callback.setVisibility(View.GONE);
		tv_multiplex_title.setText("登录");
		tv_multiplex_text.setText("");
		
		tv_mutilplex_go_back.setOnClickListener(this);
		btn_rwcode.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_wx_login.setOnClickListener(this);
		
		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_multiplex_go_back:
			finish();
			break;
		case R.id.btn_rwcode:
			// trim strips only leading and trailing whitespace, so "138 0000 0000" stays 13
			// characters and fails the 11-length check; only the length is checked, not that the
			// characters are digits.
			String mob=et_phone.getText().toString().trim();
			if(mob.length()==0){
				ToastUtils.show("手机号不能为空");
			}else{
				if(mob.length()!=11){
					ToastUtils.show("请输入正确的手机号");
				}else{
					getLoginSms(mob);
				}
			}
			break;
		case R.id.btn_login:
			String mobile=et_phone.getText().toString().trim();
			String smscode=et_rwcode.getText().toString().trim();
			// Checks run in order: empty phone, empty code, phone length 11, code length 6. The
			// first failure shows its toast and stops, so a 10-digit phone with a 5-digit code
			// reports only the phone.
			if(mobile.length()==0){
				ToastUtils.showToast(this, "手机号不能为空", 0);
			}else{
				if(smscode.length()==0){
					ToastUtils.showToast(this, "验证码不能为空", 0);
				}else{
					if(mobile.length()!=11){
						ToastUtils.showToast(this, "请输入正确的手机号", 0);
					}else{
						if(smscode.length()!=6){
							ToastUtils.showToast(this, "验证码不正确", 0);
						}else{
							smslogin(mobile,smscode);
						}
					}
				}
			}
			break;
		case R.id.iv_wx_login://============== 微信登陆
			wxlogin();
			break;
		default:
			break;
		}
	}
	
	/** 微信登陆 */
	private void wxlogin() {
		// The API object is created on the first tap and reused on later taps.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		}
		if (!api.isWXAppInstalled()) {
			ToastUtils.show("您手机尚未安装微信，请安装后再登录");
		} else {
			// The app is registered before the request is sent. This activity's part of the login
			// resumes in onEventMainThread when a MessageEvent with code 21 arrives.
			api.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
		}
	}
	
	/** 验证码登录 */
	private void smslogin(String mobile, String smscode) {
		// Fetched as a final local so the anonymous callback below can write to it.
		final SharedPreferences preferences = getSharedPreferences("autologin", MODE_PRIVATE);
		// Prefixes the country calling code, so 13800000000 is sent as 8613800000000.
		final String mob="86"+mobile;
		// Every branch of both callbacks hides this dialog again, on success, error and failure
		// alike.
		DialogUtils.getInstance().showLoadingDialog(LoginV2Activity.this, 500L);
		LoginSmsV2 loginSms=new LoginSmsV2("10000",mob,smscode,UrlConstants.DEVICEVERSION,UpdateVersionUtils.getVerName(LoginV2Activity.this),CommonUtil.systemTime());
		String url="https://service.example/mobile/user/loginSms";
		HttpUtilsV2.getInstance().yzcApiReq(LoginV2Activity.this, url, loginSms, new HttpUtilsV2.HttpCallBack() {
			
			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				if(mPostBasic!=null){
					// An error code of 1 is success. Any other value shows the server's error
					// message and keeps the screen open for another try.
					if(mPostBasic.getErrorcode()==1){
						SharedPreferences.Editor edit = preferences.edit();
						String token=mPostBasic.getToken();
						edit.putString("token", token);
						UserInfo userinfo=mPostBasic.getUserInfo();
						// The avatar path from the server is prefixed with the service host, so
						// "/img/a.png" becomes a full URL. An empty path is left unchanged.
						if (userinfo != null && !TextUtils.isEmpty(userinfo.getHeadimgurl())) {
							String headurl="https://service.example"+userinfo.getHeadimgurl();
							userinfo.setHeadimgurl(headurl);
						}
						if(userinfo!=null){
							String uid = userinfo.getUid();
							LogUtil.i("---userinfo uid:"+uid);
							edit.putString("isTempUser", "0");
							edit.putString("uid", uid);
							edit.putString("pwd", userinfo.getPwd());
							edit.putString("mobile", userinfo.getMobile());
							edit.putString("unionid", userinfo.getUnionid());
							edit.putString("wxnickname", userinfo.getWxnickname());
							edit.putString("nickname", userinfo.getNickname());
							edit.putString("email", userinfo.getEmail());
							edit.putString("headimgurl", userinfo.getHeadimgurl());
							// commit writes synchronously, so the values are stored before the
							// XMPP login and the broadcasts that follow.
							edit.commit();
							XMPPHelper.getInstance().getXMPPBinder().login(uid, "123");
							Intent intent = new Intent("com.telvano.userinfo.change");
							// setPackage limits delivery of the broadcast to receivers inside this
							// app.
							intent.setPackage(getPackageName());
							Bundle dunble=new Bundle();
							dunble.putSerializable("userinfo", userinfo);
							intent.putExtras(dunble);
							sendBroadcast(intent);
							// 同步数据
							Intent intent_sync = new Intent("intent.syncdata");
							intent_sync.setPackage(getPackageName());
							Bundle bundle = new Bundle();
							bundle.putString("uid", uid);
							intent_sync.putExtras(bundle);
							sendBroadcast(intent_sync);
						}
						DialogUtils.getInstance().hideLoadingDialog();
						// The activity closes only after a successful login. Error paths leave it
						// open.
						finish();
					}else{
						ToastUtils.show(mPostBasic.getErrormessage());
						DialogUtils.getInstance().hideLoadingDialog();
					}
				}else{
					ToastUtils.show("服务器错误或网络不给力");
					DialogUtils.getInstance().hideLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				// statusCode is not used, so a transport failure shows the same message as a null
				// response.
				ToastUtils.show("服务器错误或网络不给力");
				DialogUtils.getInstance().hideLoadingDialog();
			}
		});
	}
	/** 获取验证码 */
	private void getLoginSms(String mobile) {
		// Uses the same 86 prefix as smslogin, so the code request and the login send the number
		// in the same form.
		final String mob="86"+mobile;
		GetLoginSmsV2 getLoginSms=new GetLoginSmsV2("10000",mob,CommonUtil.systemTime());
		String url="https://service.example/mobile/user/getLoginSms";
		HttpUtilsV2.getInstance().yzcApiReq(LoginV2Activity.this, url, getLoginSms, new HttpUtilsV2.HttpCallBack() {
			
			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				if(mPostBasic!=null){
					if(mPostBasic.getErrorcode()==1){
						// The first success creates a 60-second timer that ticks every second.
						// While scc still exists, a later success calls start again, which
						// restarts the countdown from the full 60 seconds.
						if (scc == null) {
							scc = new SmsCountCount(60000L, 1000L);
							scc.start();
						}else{
							scc.start();
						}
						DialogUtils.getInstance().hideLoadingDialog();
					}else{
						ToastUtils.show(mPostBasic.getErrormessage());
						DialogUtils.getInstance().hideLoadingDialog();
					}
				}else{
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
	/** 验证码倒计时 */
	class SmsCountCount extends CountDownTimer {
		public SmsCountCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_rwcode.setText("点击获取");
			btn_rwcode.setClickable(true);
			btn_rwcode.setTextColor(Color.parseColor("#FF56ABE4"));
			// setBackground exists from API 16. Older devices fall back to setBackgroundDrawable
			// with the same drawable.
			if (Build.VERSION.SDK_INT >= 16) {
				btn_rwcode.setBackground(getResources().getDrawable(R.drawable.share_smscode_blue));
			} else {
				btn_rwcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_smscode_blue));
			}
			// Clearing scc makes the next successful code request build a fresh timer instead of
			// restarting this one.
			cancel();
			scc = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick applies the disabled, gray state again, so the button stays locked for the
			// whole countdown.
			btn_rwcode.setClickable(false);
			btn_rwcode.setTextColor(Color.parseColor("#FFB0B1B1"));
			if (Build.VERSION.SDK_INT >= 16) {
				btn_rwcode.setBackground(getResources().getDrawable(R.drawable.share_smscode_gray));
			} else {
				btn_rwcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_smscode_gray));
			}
			if (millisUntilFinished != 0) {
				// Integer division truncates, so 59987 ms remaining displays as 59.
				btn_rwcode.setText("已发送(" + millisUntilFinished / 1000 + ")");
			} else {
				btn_rwcode.setText("已发送(" + 0 + ")");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from touching the views of a destroyed activity.
		if(scc!=null){
			scc.cancel();
			scc=null;
		}
		// Unregistering here matches the register call in onCreate, so EventBus no longer calls
		// onEventMainThread after destruction.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * EventBus finds this method by its name and calls it on the main thread. Only events with
	 * code 21 are handled and all others are ignored.
	 */
	public void onEventMainThread(MessageEvent event) {
		if (event.code == 21) {// 微信登陆
			// Removing the sticky event stops it from being delivered again when a subscriber
			// registers later.
			EventBus.getDefault().removeStickyEvent(event);
			final SharedPreferences preferences = getSharedPreferences("autologin", MODE_PRIVATE);
			DialogUtils.getInstance().showLoadingDialog(LoginV2Activity.this, 500L);
			// The value read through getbgImg is sent to the server as the openid.
			String openid=event.getbgImg();
			LoginWxAppV2 wxLogin=new LoginWxAppV2("10000",openid,UrlConstants.DEVICEVERSION,UpdateVersionUtils.getVerName(LoginV2Activity.this),CommonUtil.systemTime());
			String url="https://service.example/mobile/user/loginWxApp";
			HttpUtilsV2.getInstance().yzcApiReq(LoginV2Activity.this, url, wxLogin, new HttpUtilsV2.HttpCallBack() {
				
				@Override
				public void onSuccess(ResponseInfoV2 mPostBasic) {
					// The response is handled exactly like smslogin's success path: token, user
					// fields, XMPP login, both broadcasts, then finish.
					if(mPostBasic!=null){
						if(mPostBasic.getErrorcode()==1){
							SharedPreferences.Editor edit = preferences.edit();
							String token=mPostBasic.getToken();
							edit.putString("token", token);
							UserInfo userinfo=mPostBasic.getUserInfo();
							if (userinfo != null && !TextUtils.isEmpty(userinfo.getHeadimgurl())) {
								String headurl="https://service.example"+userinfo.getHeadimgurl();
								userinfo.setHeadimgurl(headurl);
							}
							if(userinfo!=null){
								String uid = userinfo.getUid();
								LogUtil.i("---userinfo uid:"+uid);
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
								Intent intent = new Intent("com.telvano.userinfo.change");
								intent.setPackage(getPackageName());
								Bundle dunble=new Bundle();
								dunble.putSerializable("userinfo", userinfo);
								intent.putExtras(dunble);
								sendBroadcast(intent);
								// 同步数据
								Intent intent_sync = new Intent("intent.syncdata");
								intent_sync.setPackage(getPackageName());
								Bundle bundle = new Bundle();
								bundle.putString("uid", uid);
								intent_sync.putExtras(bundle);
								sendBroadcast(intent_sync);
							}
							DialogUtils.getInstance().hideLoadingDialog();
							finish();
						}else{
							ToastUtils.show(mPostBasic.getErrormessage());
							DialogUtils.getInstance().hideLoadingDialog();
						}
					}else{
						ToastUtils.show("服务器错误或网络不给力");
						DialogUtils.getInstance().hideLoadingDialog();
					}
				}
				
				@Override
				public void onFailure(int statusCode) {
					// As in the SMS paths, a failure only shows the message and hides the dialog,
					// so the user can start the WeChat login again.
					ToastUtils.show("服务器错误或网络不给力");
					DialogUtils.getInstance().hideLoadingDialog();
				}
			});
		}
	}
}
