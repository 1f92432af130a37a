/*
 * Shows whether the account is linked to WeChat and lets the user link or unlink it. onCreate
 * registers with EventBus and reads a UserInfo from the intent. If unionid is set, init shows the
 * linked WeChat nickname and an unbind row; otherwise it shows the bind button. Binding sends a
 * WeChat SDK authorization request; the code to bind with comes back later in a MessageEvent,
 * which onEventMainThread posts to the bind endpoint. Unbinding is confirmed through
 * UnbindWxDialog and then posted. On errorcode 1 either path copies the returned user into the
 * "autologin" preferences and returns it under "userz". onDestroy unregisters from EventBus.
 */
package com.telvano.contactcard.ui.information;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.AppBindWxV2;
import com.telvano.contactcard.bean.bean_v2.req.UnBindWxV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.ui.evenmore.dialog.UnbindWxDialog;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.DialogUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WxBindActivity extends FragmentActivity implements View.OnClickListener {
	private Button btn_wx_bind;
	private RelativeLayout rl_wx;
	private TextView tv_multiplex_go_back, tv_multiplex_callback,
			tv_multiplex_title, tv_multiplex_text, tv_wx_info;
	private RelativeLayout rl_callback;
	private Bundle bundle;
	private UserInfo userinfo;
	/**
	 * Created on the first bind tap and reused after that.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_bind);
		// Pairs with unregister in onDestroy; between the two calls, EventBus finds
		// onEventMainThread by its name and calls it on the main thread.
		EventBus.getDefault().register(this);
		bundle = getIntent().getExtras();
		// The launcher must pass a UserInfo under "userinfo"; otherwise the next lines throw a
		// NullPointerException.
		userinfo = (UserInfo) bundle.getSerializable("userinfo");
		setView();
		init();
	}

	private void setView() {
		tv_multiplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
		btn_wx_bind = (Button) findViewById(R.id.btn_wx_bind);
		rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
		tv_wx_info = (TextView) findViewById(R.id.tv_wx_info);
		rl_callback = (RelativeLayout) findViewById(R.id.rl_callback);
	}

	private void init() {
		tv_multiplex_title.setText("微信绑定");
		tv_multiplex_callback.setVisibility(View.GONE);
		tv_multiplex_text.setVisibility(View.GONE);
		String unionid = userinfo.getUnionid();
		// A non-empty unionid counts as linked. A null or empty unionid shows only the bind
		// button.
		if (!TextUtils.isEmpty(unionid)) {
			tv_wx_info.setText(userinfo.getWxnickname());
			btn_wx_bind.setVisibility(View.GONE);
			rl_wx.setVisibility(View.VISIBLE);
			rl_callback.setVisibility(View.VISIBLE);
		} else {
			btn_wx_bind.setVisibility(View.VISIBLE);
			rl_wx.setVisibility(View.GONE);
			rl_callback.setVisibility(View.GONE);
		}

		// Only these three views respond to taps; the other two title-bar views were hidden above.
		tv_multiplex_go_back.setOnClickListener(this);
		btn_wx_bind.setOnClickListener(this);
		rl_callback.setOnClickListener(this);

		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_multiplex_go_back) {
			finish();
		} else if (id == R.id.btn_wx_bind) {
			// Connectivity is checked before authorization starts, so a tap while offline only
			// shows a toast.
			boolean isConnected = CommonUtil.isNetConnected(this);
			if (isConnected) {
				wxBind();
			} else {
				ToastUtils.show("请先连接网络");
			}
		} else if (id == R.id.rl_callback) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The dialog cannot be dismissed with back or an outside touch. The Runnable is handed
			// to it, and it decides when to run it. The network is checked again at that point,
			// because time may pass while the dialog is open.
			UnbindWxDialog newdialog = UnbindWxDialog.newInstance(this);
			newdialog.setCancelable(false);
			newdialog.setCallBack(new Runnable() {
				@Override
				public void run() {
					boolean isConnected = CommonUtil.isNetConnected(WxBindActivity.this);
					if (isConnected) {
						wxUnbind();
					} else {
						ToastUtils.show("请先连接网络");
					}
				}
			});
			newdialog.show(ft, "unbindwx");
		}
	}

	public void onEventMainThread(MessageEvent event) {
		// 21: WeChat authorization returned a code to bind with
		if (event.code == 21) {
			// Removing the sticky event stops it from being delivered again, so one authorization
			// leads to one bind request.
			EventBus.getDefault().removeStickyEvent(event);
			final SharedPreferences preferences = getSharedPreferences(
					"autologin", Context.MODE_PRIVATE);
			DialogUtils.getInstance().showLoadingDialog(this, 500);
			// The authorization code is read through getbgImg.
			String code = event.getbgImg();
			String uid = userinfo.getUid();
			AppBindWxV2 appBindWxV2 = new AppBindWxV2("10000", uid, code,
					CommonUtil.systemTime());
			HttpUtilsV2.getInstance().yzcApiReq(this,
					"https://service.example/mobile/user/appBindWx",
					appBindWxV2, new HttpUtilsV2.HttpCallBack() {
						@Override
						public void onSuccess(ResponseInfoV2 mPostBasic) {
							if (mPostBasic != null) {
								if (mPostBasic.getErrorcode() == 1) {
									SharedPreferences.Editor edit = preferences.edit();
									// This local variable shadows the field; it holds the server's
									// user record after binding.
									UserInfo userinfo = mPostBasic
											.getUserInfo();
									if (userinfo != null && !TextUtils
											.isEmpty(userinfo.getHeadimgurl())) {
										String headimgurl = "https://service.example"
												+ userinfo.getHeadimgurl();
										userinfo.setHeadimgurl(headimgurl);
									}
									if (userinfo != null) {
										LogUtil.i("---userinfo:"
												+ userinfo.getUid());
										// Every key is overwritten from the response. Android
										// treats putString with a null value as removing that key.
										edit.putString("uid", userinfo.getUid());
										edit.putString("pwd", userinfo.getPwd());
										edit.putString("mobile",
												userinfo.getMobile());
										edit.putString("unionid",
												userinfo.getUnionid());
										edit.putString("wxnickname",
												userinfo.getWxnickname());
										edit.putString("nickname",
												userinfo.getNickname());
										edit.putString("email",
												userinfo.getEmail());
										edit.putString("headimgurl",
												userinfo.getHeadimgurl());
										edit.commit();

										Intent data = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("userz", userinfo);
										data.putExtras(bundle);
										setResult(RESULT_OK, data);
										finish();
										ToastUtils.show("绑定成功");
									}
									// With errorcode 1 the activity closes even when no UserInfo
									// came back; in that case no result is set and the caller sees
									// RESULT_CANCELED.
									DialogUtils.getInstance().hideLoadingDialog();
									finish();
								} else {
									// The activity stays open after a server error, so the user
									// can try again.
									ToastUtils.show(mPostBasic.getErrormessage());
									DialogUtils.getInstance().hideLoadingDialog();
								}
							} else {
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

	private void wxBind() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		}

		// Without the WeChat app installed, only a toast is shown and no request is sent.
		if (!api.isWXAppInstalled()) {
			ToastUtils.show("您手机尚未安装微信，请安装后再登录");
		} else {
			// The app id is registered with the WeChat client before each authorization request.
			api.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			// The scope and state values are sent with the request, and WeChat returns the state
			// unchanged with its response.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_jj_login_state";
			api.sendReq(req);
		}
	}

	/**
	 * The request carries the fixed "10000", the uid and the current time. The response is handled
	 * as in bind, except for the success toast.
	 */
	private void wxUnbind() {
		final SharedPreferences preferences = getSharedPreferences("autologin",
				Context.MODE_PRIVATE);
		DialogUtils.getInstance().showLoadingDialog(this, 500);
		String uid = userinfo.getUid();
		UnBindWxV2 unBindWxV2 = new UnBindWxV2(
				"10000", uid, CommonUtil.systemTime());
		HttpUtilsV2.getInstance().yzcApiReq(this, "https://service.example/mobile/user/unBindWx", unBindWxV2, new HttpUtilsV2.HttpCallBack() {
			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				if (mPostBasic != null) {
					if (mPostBasic.getErrorcode() == 1) {
						SharedPreferences.Editor edit = preferences.edit();
						// The server's user record after unbinding; its unionid is what the stored
						// "unionid" key becomes.
						UserInfo userinfo = mPostBasic.getUserInfo();
						if (userinfo != null && !TextUtils.isEmpty(userinfo.getHeadimgurl())) {
							String headimgurl = "https://service.example"
									+ userinfo.getHeadimgurl();
							userinfo.setHeadimgurl(headimgurl);
						}
						if (userinfo != null) {
							LogUtil.i("---userinfo:"
									+ userinfo.getUid());
							edit.putString("uid", userinfo.getUid());
							edit.putString("pwd", userinfo.getPwd());
							edit.putString("mobile", userinfo.getMobile());
							edit.putString("unionid", userinfo.getUnionid());
							edit.putString("wxnickname", userinfo.getWxnickname());
							edit.putString("nickname", userinfo.getNickname());
							edit.putString("email", userinfo.getEmail());
							edit.putString("headimgurl", userinfo.getHeadimgurl());
							edit.commit();

							Intent data = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("userz", userinfo);
							data.putExtras(bundle);
							setResult(RESULT_OK, data);
							finish();
							ToastUtils.show("解绑成功");
						}
						DialogUtils.getInstance().hideLoadingDialog();
						finish();
					} else {
						ToastUtils.show(mPostBasic.getErrormessage());
						DialogUtils.getInstance().hideLoadingDialog();
					}
				} else {
					ToastUtils.show("服务器错误或网络不给力");
					DialogUtils.getInstance().hideLoadingDialog();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				// A transport failure here only hides the dialog and shows no message.
				DialogUtils.getInstance().hideLoadingDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops events from reaching an activity that is being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
