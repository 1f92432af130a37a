/*
 * Implements the first registration screen, where the user enters an 11-digit phone number. A
 * valid entry shows a spinner, gets a "86" prefix, and is passed to the account service, which is
 * expected to request an SMS code. The service's reply comes back as an in-app broadcast to the
 * inner receiver, which closes the spinner and either opens the code-entry screen or shows an
 * error toast. The prefixed number is kept in a field shared between the click handler and the
 * receiver, and a static instance field lets the final registration screen close this one.
 */
package com.telvano.contactcard.ui.register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telvano.contactcard.view.dialog.PinWheelDialog;

/**
 * 注册填写手机号页面
 */
public class WritePhoneNumberActivity extends Activity implements View.OnClickListener {

	private TextView tv_mutilplex_go_back;
	private TextView tv_multiplex_callback;
	private TextView tv_multiplex_title;
	private TextView tv_multiplex_text;
	private Button btn_phone_number_next_next_step;
	private EditText et_phone;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so replies are handled only while this
	 * screen exists.
	 */
	private MyReceiver myReceiver;
	private String etStr;
	/**
	 * Holds the live screen for RegisterActivity and serves as the Context for the service intent
	 * and toasts; cleared in onDestroy.
	 */
	public static WritePhoneNumberActivity instance = null;
	//手机号位数
	private int phone_number_count = 11;
	private Button but_delete;
	private TextView count;
	private RelativeLayout rl_delete;
	private PinWheelDialog pin;

	// 创建广播接收器对象
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The spinner is closed first so it goes away whatever status arrives.
			pin.dismiss();
			// A missing "data" extra gives -1, which matches no branch and leaves the screen
			// unchanged.
			int status = intent.getIntExtra("data", -1);
			String message = intent.getStringExtra("message");
			if (status == 1) {
				Intent intent0 = new Intent(instance, RegisterWriteVerificationCodeActivity.class);
				intent0.putExtra("number", etStr);
				// SINGLE_TOP means a repeated success reuses the code-entry screen if it is
				// already on top, not stacking a copy.
				intent0.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent0);
			} else if (status == 2) {
				ToastUtils.show("服务器无响应或网络异常");
			} else if (status == 0) {
				ToastUtils.showToast(instance, message, 0);
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_phone_number);

		// 创建对象
		myReceiver = new MyReceiver();
		// Assigned before the receiver is registered and before any click, because both paths use
		// it as their Context.
		instance = this;
		// 注册广播
		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 a flag is required; RECEIVER_NOT_EXPORTED stops broadcasts from other
			// apps reaching this receiver.
			registerReceiver(myReceiver, new IntentFilter("telvano.contactcard.register"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, new IntentFilter("telvano.contactcard.register"));
		}

		init();

	}

	private void init() {

		but_delete = (Button) findViewById(R.id.but_delete);
		count = (TextView) findViewById(R.id.count);
		tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
		et_phone = (EditText) findViewById(R.id.et_phone);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		tv_mutilplex_go_back.setVisibility(View.GONE);
		tv_multiplex_text.setVisibility(View.GONE);
		tv_multiplex_callback.setText("取消");
		tv_multiplex_title.setText("填写手机号");
		rl_delete.setOnClickListener(this);
		tv_multiplex_callback.setOnClickListener(this);
		btn_phone_number_next_next_step = (Button) findViewById(R.id.btn_phone_number_next_next_step);
		btn_phone_number_next_next_step.setOnClickListener(this);
		count.setText("还可以输入" + phone_number_count + "个数字");
		et_phone.addTextChangedListener(new MTextWatcher(et_phone, count, phone_number_count, rl_delete,
				btn_phone_number_next_next_step));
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
	public void onClick(View v) {
		if (v.getId() == R.id.tv_multiplex_callback) {
			finish();
		} else if (v.getId() == R.id.btn_phone_number_next_next_step) {
			// Stored in the field so the receiver can later pass the same number to the next
			// screen.
			etStr = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(etStr)) {
				ToastUtils.showToast(this, "手机号不能为空", 0);
			} else {
				// Length is checked on the trimmed text, so "1380000000" (10 characters) is
				// rejected before any request.
				if (etStr.length() != 11) {
					ToastUtils.showToast(this, "请输入正确手机号码", 0);
				} else {
					pin = new PinWheelDialog(this);
					pin.show();
					try {
						// 开启服务
						Intent i = new Intent(instance, AccountService.class);
						// Prefix added after validation: an 11-digit entry becomes a 13-character
						// value, which the receiver forwards and RegisterActivity later shortens
						// by two characters.
						etStr = "86" + etStr;
						i.putExtra("mobile", etStr);
						// API 26 and later require startForegroundService here, as on the
						// code-entry screen.
						if (Build.VERSION.SDK_INT >= 26) {
							instance.startForegroundService(i);
						} else {
							instance.startService(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (v.getId() == R.id.rl_delete) {
			et_phone.setText("");
		} else if (v.getId() == R.id.but_delete) {
			et_phone.setText("");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除注册
		try {
			// Wrapped in try so a failing unregister cannot stop onDestroy from clearing the
			// static instance.
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared only if still this object, so a newer screen's reference is kept.
		if (instance == this) {
			instance = null;
		}
	}

}
