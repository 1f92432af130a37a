/*
 * Implements the verification-code entry screen of registration. It shows the number the code was
 * sent to, runs a 60-second countdown that disables the resend label, and accepts only a
 * 6-character code before passing number and code on to the nickname and password screen. When the
 * countdown ends, tapping the label restarts the timer and asks the account service to send a new
 * code. A static instance field lets the final registration screen close this one after success.
 */
package com.telvano.contactcard.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.service.AccountService;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;

//注册输入验证码
public class RegisterWriteVerificationCodeActivity extends Activity implements View.OnClickListener {

	private TextView tv_mutilplex_go_back;
	private TextView tv_multiplex_callback;
	private TextView tv_multiplex_title;
	private TextView tv_multiplex_text;
	private TextView tv_num_count_backwards;
	private Button btn_verification_code_next_step;
	private EditText et_verification_code;
	private Intent intent;
	private String number;
	private TextView tv_sended;
	private MyCount mc;
	/**
	 * Set in onCreate and cleared in onDestroy; RegisterActivity reads it to finish this screen,
	 * and the resend path uses it as the Context for starting the service.
	 */
	public static RegisterWriteVerificationCodeActivity instance = null;
	private Button but_delete;
	private TextView count;
	private RelativeLayout rl_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_verification_code);
		// Assigned before setView and init so the static reference is ready as soon as the screen
		// exists.
		instance = this;
		intent = getIntent();
		setView();
		init();

	}

	private void setView() {
		but_delete = (Button) findViewById(R.id.but_delete);
		count = (TextView) findViewById(R.id.count);
		tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
		tv_num_count_backwards = (TextView) findViewById(R.id.tv_num_count_backwards);
		btn_verification_code_next_step = (Button) findViewById(R.id.btn_verification_code_next_step);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		tv_sended = (TextView) findViewById(R.id.tv_sended);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);

	}

	private void init() {
		//验证码发送成功的手机号
		number = intent.getStringExtra("number");
		tv_mutilplex_go_back.setVisibility(View.GONE);
		tv_multiplex_text.setVisibility(View.GONE);
		tv_multiplex_callback.setText("上一步");
		tv_multiplex_title.setText("填写验证码");
		tv_sended.setText("已发送验证码到手机" + number);
		// mc is still null on a fresh instance, so the countdown starts once per creation: 60 000
		// ms, ticking every 1 000 ms.
		if (mc == null) {
			mc = new MyCount(60 * 1000, 1000);
			mc.start();
		}
		tv_multiplex_callback.setOnClickListener(this);
		btn_verification_code_next_step.setOnClickListener(this);
		tv_num_count_backwards.setOnClickListener(this);
		rl_delete.setOnClickListener(this);
		count.setText("还可以输入6个数字");
		et_verification_code.addTextChangedListener(new MTextWatcher(et_verification_code, count, 6, rl_delete,
				btn_verification_code_next_step));
		but_delete.setOnClickListener(this);
		//阴影
		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mc != null) {
			mc.cancel();
		}
		// Cleared only when it still points at this object, so destroying an old instance cannot
		// erase the reference held by a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_multiplex_callback) {
			finish();
		} else if (v.getId() == R.id.btn_verification_code_next_step) {
			// Trimmed first, so a code typed with surrounding spaces is still measured as 6
			// characters.
			String etStr = et_verification_code.getText().toString().trim();
			switch (verification(etStr)) {
			//跳转到设置昵称界面
			case 0:
				// Passes along the number received from the previous screen, still prefixed,
				// together with the entered code.
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("number", number);
				intent.putExtra("sms_code", etStr);
				startActivity(intent);
				break;
			case 1:
				ToastUtils.showToast(this, "验证码不能为空", 0);
				break;
			case 2:
				ToastUtils.showToast(this, "验证码格式不正确", 0);
				et_verification_code.setText("");
				break;
			default:
				break;
			}

		} else if (v.getId() == R.id.tv_num_count_backwards) {
			if (mc != null) {
				//验证码失效才能重新获取
				if (tv_num_count_backwards.getText().equals("获取验证码")) {
					mc = null;
					mc = new MyCount(60 * 1000, 1000);
					mc.start();
					ToastUtils.showToast(this, "正在请求验证码", 1);
					///开启后台服务
					Intent i = new Intent(instance, AccountService.class);
					i.putExtra("mobile", number);
					// Android 8.0 (API 26) and later require startForegroundService for starting a
					// service from here.
					if (Build.VERSION.SDK_INT >= 26) {
						instance.startForegroundService(i);
					} else {
						instance.startService(i);
					}
				}

			} else if (mc == null) {
				mc = new MyCount(60 * 1000, 1000);
				mc.start();
				ToastUtils.showToast(this, "正在请求验证码", 1);
			}

		} else if (v.getId() == R.id.rl_delete) {
			et_verification_code.setText("");
		} else if (v.getId() == R.id.but_delete) {
			et_verification_code.setText("");
		}

	}

	/**
	 * Drives the resend label: each tick shows the seconds left and keeps it unclickable, and
	 * onFinish switches it back to the fetch text and re-enables clicks.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_num_count_backwards.setText("获取验证码");
			//设置可以点击
			tv_num_count_backwards.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_num_count_backwards.setClickable(false);
			// Integer division rounds down, so 59 400 ms left shows 59.
			if (millisUntilFinished != 0)
				tv_num_count_backwards.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			else
				tv_num_count_backwards.setText("重新获取(" + 0 + ")");
		}

	}

	// 检验用户输入的验证码
	public int verification(String etStr) {

		// Only length is checked: 0 for exactly 6 characters, 1 for empty, 2 for any other length,
		// so "12345" gives 2 and the field is cleared.
		int flag;
		//判断长度
		if (etStr.length() == 0) {
			flag = 1;
		} else if (etStr.length() != 6) {
			flag = 2;
		} else {
			flag = 0;
		}
		return flag;

	}

}
