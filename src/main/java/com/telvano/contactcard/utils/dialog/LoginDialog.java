/*
 * Keeps one process-wide login dialog that offers SMS-code login and a WeChat authorization
 * request. getInstance(Context) holds the single instance and the latest context, and
 * showLoginDialog builds the view once and wires its buttons to code, login, wxlogin and a back
 * action. code asks the server for an SMS code, and on success a 60-second countdown locks the
 * request button. login checks the input and calls smslogin, which on success stores the token and
 * user fields in the "autologin" preferences, logs into XMPP, sends user-change and sync
 * broadcasts, then dismisses the dialog and calls back.
 */
package com.telvano.contactcard.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.GetLoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.req.LoginSmsV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.DialogUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.UpdateVersionUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginDialog {
	/**
	 * The context the next dialog is built on; each getInstance(Context) call replaces it.
	 */
	private static Context context;
	private Dialog mDialog;

	private EditText et_phone;
	private EditText et_rwcode;
	private Button btn_rwcode;
	private Button btn_login;
	private ImageView iv_wx_login;
	private TextView tv_back;
	private SmsCountCount scc;
	private IWXAPI api;
	private static LoginDialog loginDialog;

	public static synchronized LoginDialog getInstance(Context context) {
		// A different context drops the old dialog reference so showLoginDialog builds a fresh one
		// on the new context; the old dialog is not dismissed here.
		if (loginDialog != null && LoginDialog.context != context) {
			loginDialog.mDialog = null;
		}
		LoginDialog.context = context;
		if (loginDialog == null) {
			loginDialog = new LoginDialog();
		}
		return loginDialog;
	}

	/**
	 * Returns null until getInstance(Context) has been called at least once.
	 */
	public static synchronized LoginDialog getInstance() {
		return loginDialog;
	}

	private LoginDialog() {

	}

	/**
	 * Clearing mDialog makes the next showLoginDialog rebuild the view and bind the listeners
	 * again.
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Listeners are bound only when the dialog is built, so a different dialogCallBack passed
	 * while mDialog still exists is ignored until the dialog is rebuilt.
	 */
	public void showLoginDialog(final DialogCallBack dialogCallBack) {
		if (this.mDialog == null) {
			this.mDialog = new Dialog(context, R.style.registerdialog);
			// The context must be an Activity, since the cast is needed for its layout inflater.
			View contentView = ((Activity) context).getLayoutInflater()
					.inflate(R.layout.login_dialog_v2, null);

			et_phone = (EditText) contentView.findViewById(R.id.et_phone);
			et_rwcode = (EditText) contentView.findViewById(R.id.et_rwcode);
			btn_rwcode = (Button) contentView.findViewById(R.id.btn_rwcode);
			btn_login = (Button) contentView.findViewById(R.id.btn_login);
			iv_wx_login = (ImageView) contentView
					.findViewById(R.id.iv_wx_login);
			tv_back = (TextView) contentView.findViewById(R.id.tv_back);

			btn_rwcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					code();
				}
			});

			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					login(dialogCallBack);
				}
			});

			iv_wx_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					wxlogin();
				}
			});

			tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					dialogCallBack.callback();
				}
			});

			this.mDialog.setContentView(contentView);
			// Outside touches do not close it, which leaves the back link, which also runs the
			// callback, as the exit.
			this.mDialog.setCanceledOnTouchOutside(false);
			this.mDialog.show();
		} else if (!this.mDialog.isShowing()) {
			this.mDialog.show();
		}
	}

	public void code() {
		String mob = et_phone.getText().toString().trim();
		// Only the trimmed length is checked, empty first and then exactly 11 characters; digits
		// are not validated.
		if (mob.length() == 0) {
			ToastUtils.show("手机号不能为空");
		} else if (mob.length() != 11) {
			ToastUtils.show("请输入正确的手机号");
		} else {
			getLoginSms(mob);
		}
	}

	private void getLoginSms(final String mob) {
		// The server receives the number with "86" in front, for example an 11-character number
		// becomes 13 characters.
		final String fullMob = "86" + mob;
		DialogUtils.getInstance().showLoadingDialog(context, 500);
		GetLoginSmsV2 getLoginSmsV2 = new GetLoginSmsV2("10000",
				fullMob, CommonUtil.systemTime());
		HttpUtilsV2.getInstance().yzcApiReq(context,
				"https://card-service.example/mobile/user/getLoginSms", getLoginSmsV2,
				new HttpUtilsV2.HttpCallBack() {

					@Override
					public void onSuccess(ResponseInfoV2 mPostBasic) {
						if (mPostBasic != null) {
							// An errorcode of 1 counts as success; any other code shows the
							// server's errormessage.
							if (mPostBasic.getErrorcode() == 1) {
								if (scc == null) {
									// 60000 ms in total, ticking every 1000 ms.
									scc = new SmsCountCount(60000, 1000);
									scc.start();
								} else {
									scc.start();
								}
								DialogUtils.getInstance().hideLoadingDialog();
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
						ToastUtils.show("服务器错误或网络不给力");
						DialogUtils.getInstance().hideLoadingDialog();
					}
				});
	}

	class SmsCountCount extends CountDownTimer {
		public SmsCountCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_rwcode.setText("点击获取");
			btn_rwcode.setClickable(true);
			
			btn_rwcode.setTextColor(Color.parseColor("#FF56ABE4"));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btn_rwcode.setBackground(context.getResources().getDrawable(
						R.drawable.share_smscode_blue));
			} else {
				btn_rwcode.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.share_smscode_blue));
			}
			// scc is set to null so the next successful request creates a new timer.
			cancel();
			scc = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_rwcode.setClickable(false);
			btn_rwcode.setTextColor(Color.parseColor("#FFB0B1B1"));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btn_rwcode.setBackground(context.getResources().getDrawable(
						R.drawable.share_smscode_gray));
			} else {
				btn_rwcode.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.share_smscode_gray));
			}
			// Seconds are whole and truncated, for example 59400 ms left shows 59.
			if (millisUntilFinished != 0) {
				btn_rwcode.setText("已发送(" + millisUntilFinished / 1000 + ")");
			} else {
				btn_rwcode.setText("已发送(" + 0 + ")");
			}
		}
	}

	public void login(DialogCallBack dialogCallBack) {
		String mob = et_phone.getText().toString().trim();
		String code = et_rwcode.getText().toString().trim();

		// Checks run in this order: empty phone, empty code, phone length not 11, code length not
		// 6; only the first failure is shown.
		if (mob.length() == 0) {
			ToastUtils.showToast(context, "手机号不能为空", 0);
		} else if (code.length() == 0) {
			ToastUtils.showToast(context, "验证码不能为空", 0);
		} else if (mob.length() != 11) {
			ToastUtils.showToast(context, "请输入正确的手机号", 0);
		} else if (code.length() != 6) {
			ToastUtils.showToast(context, "验证码不正确", 0);
		} else {
			smslogin(mob, code, dialogCallBack);
		}
	}

	private void smslogin(String mob, String code,
			final DialogCallBack dialogCallBack) {
		final SharedPreferences preferences = context.getSharedPreferences(
				"autologin", Context.MODE_PRIVATE);
		final String fullMob = "86" + mob;
		DialogUtils.getInstance().showLoadingDialog(context, 500);

		LoginSmsV2 loginSmsV2 = new LoginSmsV2("10000",
				fullMob, code, UrlConstants.DEVICEVERSION,
				UpdateVersionUtils.getVerName(context),
				CommonUtil.systemTime());

		HttpUtilsV2.getInstance().yzcApiReq(context,
				"https://card-service.example/mobile/user/loginSms", loginSmsV2,
				new HttpUtilsV2.HttpCallBack() {
					@Override
					public void onSuccess(ResponseInfoV2 mPostBasic) {
						if (mPostBasic != null) {
							if (mPostBasic.getErrorcode() == 1) {
								SharedPreferences.Editor edit = preferences
										.edit();
								String token = mPostBasic.getToken();
								edit.putString("token", token);
								UserInfo userinfo = mPostBasic.getUserInfo();

								// A non-empty image path from the server is made absolute by
								// putting the service host in front of it.
								if (userinfo != null && !TextUtils.isEmpty(userinfo.getHeadimgurl())) {
									String headimgurl = "https://card-service.example"
											+ userinfo.getHeadimgurl();
									userinfo.setHeadimgurl(headimgurl);
								}

								if (userinfo != null) {
									LogUtil.i("---userinfo:"
											+ userinfo.toString());

									String uid = userinfo.getUid();

									edit.putString("isTempUser", "0");
									edit.putString("uid", uid);
									edit.putString("pwd", userinfo.getPwd());
									edit.putString("mobile",
											userinfo.getMobile());
									edit.putString("unionid",
											userinfo.getUnionid());
									edit.putString("wxnickname",
											userinfo.getWxnickname());
									edit.putString("nickname",
											userinfo.getNickname());
									edit.putString("email", userinfo.getEmail());
									edit.putString("headimgurl",
											userinfo.getHeadimgurl());
									// commit writes synchronously, so receivers of the broadcasts
									// below that read these preferences already see the new
									// values.
									edit.commit();

									// XMPP帐号
									XMPPHelper.getInstance().getXMPPBinder()
											.login(uid, "123");

									/* 发送LOGIN登陆成功广播 */
									Intent intent = new Intent(
											"com.telvano.userinfo.change");
									// setPackage restricts the broadcast to receivers in this app.
									intent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable("userinfo", userinfo);
									intent.putExtras(bundle);
									context.sendBroadcast(intent);

									/* 通知同步 */
									Intent intent2 = new Intent(
											"intent.syncdata");
									intent2.setPackage(context.getPackageName());
									Bundle bundle2 = new Bundle();
									bundle2.putString("uid", uid);
									intent2.putExtras(bundle2);
									context.sendBroadcast(intent2);
								}

								// The dialog is dismissed and the callback runs after a success
								// even when userinfo is null, in which case only the token was
								// saved.
								DialogUtils.getInstance().hideLoadingDialog();
								dismiss();
								dialogCallBack.callback();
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
						ToastUtils.show("服务器错误或网络不给力");
						DialogUtils.getInstance().hideLoadingDialog();
					}
				});
	}

	private void wxlogin() {
		// The API object is created once and reused on later taps.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",
					true);
		}
		if (!api.isWXAppInstalled()) {
			ToastUtils.show("您手机尚未安装微信，请安装后再登录");
		} else {
			// The app is registered before sendReq; the scope "snsapi_userinfo" asks for the
			// user's profile, and the reply is delivered outside this class.
			api.registerApp("YOUR_WECHAT_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_jj_login_state";
			api.sendReq(req);
		}
	}

	/**
	 * Called after a successful SMS login and when the back link is tapped.
	 */
	public interface DialogCallBack {
		public abstract void callback();
	}

}
