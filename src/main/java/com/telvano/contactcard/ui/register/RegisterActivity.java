/*
 * Implements the last registration step: it reads the phone number and SMS code passed in by the
 * code-entry screen, checks the nickname and password the user types, and posts them to the
 * registration service while a spinner dialog is shown. The request callback decides what happens
 * next. On success it saves the account locally on a worker thread, broadcasts the credentials to
 * a login receiver inside the app, and closes this screen and the two earlier registration screens
 * through their static instance fields. A wrong-code response shows a toast and any other error
 * code is only logged.
 */
package com.telvano.contactcard.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.RegistUserInfo;
import com.telvano.contactcard.bean.User;
import com.telvano.contactcard.dao.UserInfoDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

import java.io.UnsupportedEncodingException;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private TextView tv_mutilplex_go_back;
	private TextView tv_multiplex_callback;
	private TextView tv_multiplex_title;
	private TextView tv_multiplex_text;
	private Button btn_register;
	private EditText et_name;
	private RelativeLayout rl_delete_account;
	private Button btn_delete_account;
	private EditText et_password;
	private RelativeLayout rl_delete_password;
	private Button btn_delete_password;
	private Intent intent1;
	/**
	 * number and sms_code come from the launching intent; number still carries the two-character
	 * country prefix added on the phone-number screen, which the success handler strips.
	 */
	private String number;
	private String name;
	private String password;
	private String sms_code;
	/**
	 * A new dialog is created on each valid register tap and dismissed by whichever HTTP callback
	 * runs.
	 */
	private PinWheelDialog pin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		intent1 = getIntent();
		number = intent1.getStringExtra("number");
		sms_code = intent1.getStringExtra("sms_code");

		// setView must run before init, because init sets text and listeners on the views that
		// setView looks up.
		setView();
		init();

	}

	private void setView() {
		tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
		btn_register = (Button) findViewById(R.id.btn_register);
		et_name = (EditText) findViewById(R.id.et_name);
		rl_delete_account = (RelativeLayout) findViewById(R.id.rl_delete_account);
		btn_delete_account = (Button) findViewById(R.id.btn_delete_account);
		et_password = (EditText) findViewById(R.id.et_password);
		rl_delete_password = (RelativeLayout) findViewById(R.id.rl_delete_password);
		btn_delete_password = (Button) findViewById(R.id.btn_delete_password);
		//阴影
		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);

	}

	private void init() {
		tv_mutilplex_go_back.setVisibility(View.GONE);
		tv_multiplex_text.setVisibility(View.GONE);
		tv_multiplex_callback.setText("上一步");
		tv_multiplex_title.setText("注册");
		tv_multiplex_callback.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		et_name.addTextChangedListener(new MTextWatcher(et_name, null, 11, rl_delete_account, null));
		et_password.addTextChangedListener(new MTextWatcher(et_password, null, 20, rl_delete_password, null));
		rl_delete_account.setOnClickListener(this);
		btn_delete_account.setOnClickListener(this);
		rl_delete_password.setOnClickListener(this);
		btn_delete_password.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_multiplex_callback) {
			finish();
		} else if (v.getId() == R.id.btn_register) {
			// Checks run in order (empty nickname, empty password, password shorter than 6), and
			// the first failure shows its toast and stops the request.
			name = et_name.getText().toString();
			password = et_password.getText().toString();
			//判断昵称和密码
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showToast(this, "昵称不能为空", 0);
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.showToast(this, "密码不能为空", 0);
			} else if (password.length() < 6) {
				ToastUtils.showToast(this, "密码长度至少为6位", 0);
			} else {
				// The spinner is shown before the asynchronous request starts, so it stays up
				// until onSuccess or onFailure dismisses it.
				pin = new PinWheelDialog(this);
				pin.show();
				register(number, sms_code, name, password);
			}
		} else if (v.getId() == R.id.rl_delete_account || v.getId() == R.id.btn_delete_account) {
			et_name.setText("");
		} else if (v.getId() == R.id.rl_delete_password || v.getId() == R.id.btn_delete_password) {
			et_password.setText("");
		}

	}

	/**
	 * nickname is reassigned to its encoded form, while account, sms_code and pwd are final
	 * because the anonymous callback below reads them.
	 */
	private void register(final String account, final String sms_code, String nickname, final String pwd) {
		try {
			String utf8Str = nickname;
			// The nickname is sent as Base64 of its UTF-8 bytes; Java platforms must support
			// UTF-8, so the catch branch, which would leave the raw nickname in place, is not
			// reached in practice.
			nickname = SecurityCoder.base64Encoder(utf8Str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 实例化注册参数信息
		RegistUserInfo registUserInfo = new RegistUserInfo("10000", account, sms_code, nickname, pwd, ""
				+ System.currentTimeMillis() / 1000);

		// The body built just above stamps the request in whole seconds: integer division turns
		// 12345678 ms into "12345".
		AuthHttpUtil.getInstance().sendByPOST(this, "https://service.example/mobile/user/registUser", registUserInfo,
				new AuthHttpUtil.AuthHttpCallBack() {

					@Override
					public void onSuccess(MResponseInfo mResponseInfo) {
						// The spinner is dismissed before the response is checked so it closes on
						// every branch; a null response does nothing more.
						pin.dismiss();
						if (mResponseInfo != null) {
							// Error code 1 means success, 0 means a rejected verification code,
							// and any other code only writes the server message to the log.
							if (mResponseInfo.getErrorcode() == 1) {
								// 账号和密码插入本地数据库
								insertUserToDB(account, pwd);
								ToastUtils.showToast(RegisterActivity.this, "注册成功", 1);

								Intent intent = new Intent("intent.login");
								intent.setPackage(getPackageName());
								// Removes the two-character prefix added on the phone-number
								// screen, so "86" followed by 11 digits becomes the bare 11-digit
								// number.
								String acc = account.substring(2);
								intent.putExtra("acc", acc);
								intent.putExtra("pwd", pwd);
								// setPackage limits delivery of this broadcast to receivers inside
								// this app.
								sendBroadcast(intent);

								// 销毁相关的界面
								if (WritePhoneNumberActivity.instance != null)
									WritePhoneNumberActivity.instance.finish();
								// Each earlier screen clears its static instance in onDestroy, so
								// the null checks skip screens that are already gone.
								if (RegisterWriteVerificationCodeActivity.instance != null)
									RegisterWriteVerificationCodeActivity.instance.finish();

								finish();
							} else if (mResponseInfo.getErrorcode() == 0) {
								ToastUtils.showToast(RegisterActivity.this, "验证码有误，请重新输入！", 1);

							} else {
								Log.e("request", String.valueOf(mResponseInfo.getErrormessage()));
							}
						}

					}

					@Override
					public void onFailure(int statusCode) {
						// A failed request only closes the spinner; no message is shown to the
						// user.
						pin.dismiss();
					}
				});

	}

	/**
	 * 根据用户id以及密码（服务器信息）插入本地数据库
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * 
	 */
	protected void insertUserToDB(final String username, final String password) {
		// 开启子线程
		ThreadManager.getInstance().createLongPool().execute(new Runnable() {

			@Override
			public void run() {
				// Runs on a pool thread so the database write stays off the UI thread; the account
				// is stored with the password and empty or zero values for the other User fields.
				UserInfoDao userInfoDao = DaoFactory.createDao(UserInfoDao.class);
				// 插入数据库
				userInfoDao.addUserInfo(new User(username, "", password, "", "", 0));

			}
		});

	}

}
