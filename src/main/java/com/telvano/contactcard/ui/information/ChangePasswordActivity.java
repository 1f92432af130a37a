/*
 * Lets the signed-in user change their password. The activity reads a User from the launching
 * intent, wires the header and the three clear buttons, and checks the old, new and repeated
 * passwords on confirm. Only input that passes every check is posted to the server, with a loading
 * dialog shown. When the response's errorcode is 1, the new password is written to the User, to
 * the "autologin" preferences and to UserInfoDao, and the User goes back to the caller with
 * RESULT_OK. Every other outcome shows a toast and leaves the screen open.
 */
package com.telvano.contactcard.ui.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.ChangePasswordBean;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.User;
import com.telvano.contactcard.dao.UserInfoDao;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private Bundle bundle;
	/**
	 * Taken from the launching intent's extras under "userInfo". Its account is sent as the
	 * mobile, and it is updated and returned when the change succeeds.
	 */
	private User userInfo;
	private TextView tv_mutilplex_go_back;
	private TextView tv_multiplex_callback;
	private TextView tv_multiplex_title;
	private TextView tv_multiplex_text;
	private EditText et_password;
	private EditText et_newpassword;
	private EditText et_newpassword_again;
	private Button btn_confirm;
	private Button btn_delete_password;
	private Button btn_delete_newpassword;
	private Button btn_delete_newpassword_again;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		bundle = getIntent().getExtras();
		userInfo = (User) bundle.getSerializable("userInfo");
		// setView must run before init, because init calls methods on the views that setView looks
		// up.
		setView();
		init();
	}

	private void init() {
		// The shared title bar is reused here. The left text view is hidden, and the callback view
		// acts as the back control, labelled with the personal-information screen's name.
		tv_mutilplex_go_back.setVisibility(View.GONE);
		tv_multiplex_callback.setText("个人信息");
		tv_multiplex_title.setText("修改密码");
		tv_multiplex_text.setVisibility(View.GONE);
		tv_multiplex_callback.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_delete_newpassword.setOnClickListener(this);
		btn_delete_newpassword_again.setOnClickListener(this);
		btn_delete_password.setOnClickListener(this);
	}

	private void setView() {
		tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
		et_password = (EditText) findViewById(R.id.et_password);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_newpassword_again = (EditText) findViewById(R.id.et_newpassword_again);
		btn_delete_password = (Button) findViewById(R.id.btn_delete_password);
		btn_delete_newpassword = (Button) findViewById(R.id.btn_delete_newpassword);
		btn_delete_newpassword_again = (Button) findViewById(R.id.btn_delete_newpassword_again);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_multiplex_callback) {
			finish();
		} else if (v.getId() == R.id.btn_delete_password) {
			et_password.setText("");
		} else if (v.getId() == R.id.btn_delete_newpassword) {
			et_newpassword.setText("");
		} else if (v.getId() == R.id.btn_delete_newpassword_again) {
			et_newpassword_again.setText("");
		} else if (v.getId() == R.id.btn_confirm) {
			confirm();
		}
	}

	private void confirm() {
		final String password = et_password.getText().toString();
		final String newpassword = et_newpassword.getText().toString();
		final String newpassword_again = et_newpassword_again.getText()
				.toString();
		final String mobile = userInfo.getAccount();
		// The checks run in order and only the first failure shows a toast. The length check comes
		// after the match check, so a matching pair "abcde"/"abcde" is rejected only at the
		// six-character minimum.
		if (TextUtils.isEmpty(password)) {
			ToastUtils.show("密码不能为空！");
		} else if (TextUtils.isEmpty(newpassword)) {
			ToastUtils.show("新密码不能为空！");
		} else if (TextUtils.isEmpty(newpassword_again)) {
			ToastUtils.show("新密码不能为空！");
		} else if (!newpassword.equals(newpassword_again)) {
			ToastUtils.show("两次新密码不相符！");
		} else if (newpassword.length()<6) {
			ToastUtils.show("密码长度至少为6位！");
		}else{
			final PinWheelDialog pin = new PinWheelDialog(this);
			pin.show();
			// The timestamp is in whole seconds. For example, 1700000000123 ms divided by 1000
			// gives 1700000000, and appending it to "" turns it into a String.
			ChangePasswordBean changePasswordBean = new ChangePasswordBean(
					"10000", mobile, password, newpassword, System.currentTimeMillis()/1000 + "");
			AuthHttpUtil.getInstance().sendByPOST(this,
					"https://cardapp.example/mobile/user/setPassword", changePasswordBean,
					new AuthHttpUtil.AuthHttpCallBack() {
						@Override
						public void onSuccess(MResponseInfo mResponseInfo) {
							// The dialog is dismissed before any branch, so it closes whatever the
							// response holds.
							pin.dismiss();
							if (mResponseInfo != null) {
								if (mResponseInfo.getErrorcode()==1) {
									ToastUtils.show("修改密码成功！");
									// Three copies of the password are updated: the in-memory
									// User, the "password" key in "autologin" (commit writes it
									// synchronously), and the local store via dao.updatePwd keyed
									// by the account.
									userInfo.setPwd(newpassword);
									SharedPreferences preferences = getSharedPreferences("autologin", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("password", newpassword);
									editor.commit();
									UserInfoDao dao = new UserInfoDao(ChangePasswordActivity.this);
									dao.updatePwd(mobile,newpassword);

									Intent data = new Intent();
									Bundle bundle = new Bundle();
									// The result extra key is "userz", which is not the same as
									// the "userInfo" key this screen was started with.
									bundle.putSerializable("userz",userInfo);
									data.putExtras(bundle);
									setResult(RESULT_OK, data);

									finish();
								}else if(mResponseInfo.getErrorcode()==0){
									ToastUtils.show("请输入正确的密码！");
								}else{
									ToastUtils.show("修改密码失败！");
									Log.e("TAG", String.valueOf(mResponseInfo.getErrormessage()));
								}

							} else {
								// A null response shows the same message as a network failure.
								ToastUtils.show("服务器无响应或网络异常");
							}
						}
						@Override
						public void onFailure(int statusCode) {
							pin.dismiss();
							ToastUtils.show("服务器无响应或网络异常");
						}
					});
		}
	}
	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller gets Activity's default
		// RESULT_CANCELED.
		finish();
	}
}
