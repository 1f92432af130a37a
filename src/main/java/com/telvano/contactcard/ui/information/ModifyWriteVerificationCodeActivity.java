/*
 * Lets the user confirm a change of account mobile number by entering a six-digit SMS verification
 * code. onCreate reads the User and the new number from the launching Intent, binds the views,
 * then starts a 60-second MyCount countdown on the resend label. The confirm button checks the
 * code length, then POSTs a ResetMobileBean through AuthHttpUtil while a PinWheelDialog is shown.
 * On success, the new number is written to the User, the "autologin" preferences and the
 * UserInfoDao table, and a change broadcast is sent. Then PersonalInformationActivity and this
 * screen are closed.
 */
package com.telvano.contactcard.ui.information;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.ResetMobileBean;
import com.telvano.contactcard.bean.User;
import com.telvano.contactcard.dao.UserInfoDao;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

/**
 * 修改号码的时候，验证码验证
 */
public class ModifyWriteVerificationCodeActivity extends Activity implements OnClickListener {
	private TextView tv_mutilplex_go_back;//多路复用进入的返回键布局
	private TextView tv_multiplex_callback;//多路复用返回的布局
	private TextView tv_multiplex_title;//多路复用标题
	private TextView tv_multiplex_text;//多路复用title后面的文字
	private TextView tv_num_count_backwards;//倒计时布局
	private Button btn_verification_code_next_step;//确定按钮
	private EditText et_verification_code;//验证码输入框
	private TextView tv_sended;//已经发送验证码到手机上
	private RelativeLayout rl_delete;//点击清除输入框
	private Intent intent;
	private TextView count;//还可以输入个数字布局
	private Button but_delete;//右边delete按钮
	/**
	 * The single countdown instance; onDestroy cancels it so no tick writes to the label after the
	 * activity is gone.
	 */
	private MyCount mc;
	/**
	 * Read from the "number" extra in init; it is shown in the sent message, sent as the new
	 * mobile and saved as the account on success.
	 */
	private String number;//手机号
	private PinWheelDialog dialog;
	private Bundle bundle;
	/**
	 * Taken from the "userInfo" extra; its account is overwritten with number only after the
	 * server confirms the change.
	 */
	private User userInfo;//用户信息
	private String code;//验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_verification_code);
		intent = getIntent();
		bundle = intent.getExtras();
		//可以使用getSerializable 获取
		userInfo = (User) bundle.getSerializable("userInfo");
		// setView must run before init, because init dereferences every view field that setView
		// assigns.
		setView();
		init();

	}

	/**
	 * 初始化布局
	 */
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

	/**
	 * 数据逻辑结构
	 */
	private void init() {
		number=intent.getStringExtra("number");
		tv_mutilplex_go_back.setVisibility(View.GONE);
		tv_multiplex_text.setVisibility(View.GONE);
		tv_multiplex_callback.setText("上一步");
		tv_multiplex_title.setText("填写验证码");
		btn_verification_code_next_step.setText("确定");
		tv_sended.setText("已发送验证码到手机" + number);
		// The null check keeps a second timer from starting if init runs again while one already
		// exists.
		if (mc == null) {
			// 60000 ms total with a 1000 ms interval gives about one label update per second for a
			// minute.
			mc = new MyCount(60000, 1000);
			mc.start();
		}
		tv_multiplex_callback.setOnClickListener(this);
		btn_verification_code_next_step.setOnClickListener(this);
		tv_num_count_backwards.setOnClickListener(this);
		rl_delete.setOnClickListener(this);
		count.setText("还可以输入6个数字");
		// The watcher is given the field, the remaining-count label, the limit 6, the clear area
		// and the confirm button.
		et_verification_code.addTextChangedListener(new MTextWatcher(et_verification_code, count, 6, rl_delete, btn_verification_code_next_step));
		but_delete.setOnClickListener(this);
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
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_multiplex_callback) {
			finish();
		} else if (v.getId() == R.id.btn_verification_code_next_step) {
			String etStr = et_verification_code.getText().toString().trim();
			// An empty code and a code of the wrong length get different toasts; only the
			// wrong-length case also clears the field.
			if (etStr.length() == 0) {
				ToastUtils.showToast(ModifyWriteVerificationCodeActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
			}
			else if (etStr.length() != 6) {
				ToastUtils.showToast(ModifyWriteVerificationCodeActivity.this, "验证码格式不正确", Toast.LENGTH_SHORT);
				et_verification_code.setText("");
			}
			else {
				// The spinner is dismissed in both onSuccess and onFailure, so each request path
				// closes it.
				dialog = new PinWheelDialog(this);
				dialog.show();
				// The last argument is the current Unix time in whole seconds, converted to a
				// string.
				final ResetMobileBean resetMobileBean=new ResetMobileBean("10000",userInfo.getAccount(),number,etStr,System.currentTimeMillis()/1000+"");
				AuthHttpUtil.getInstance().sendByPOST(this, "https://api.example/mobile/user/resetMobile", resetMobileBean, new AuthHttpUtil.AuthHttpCallBack() {
					@Override
					public void onSuccess(MResponseInfo mResponseInfo) {
						dialog.dismiss();
						if (mResponseInfo != null) {
							// Errorcode 1 means the number was changed, 0 means a wrong code, and
							// any other value only logs the error message. A null response
							// dismisses the spinner and does nothing else.
							if(mResponseInfo.getErrorcode()==1){
								ToastUtils.show("修改号码成功！");
								userInfo.setAccount(number);
								// Storing the new number under "account" in "autologin" makes
								// later auto-login use it instead of the old number.
								SharedPreferences preferences = getSharedPreferences("autologin", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("account", number);
								editor.commit();
								// 修改数据库中的用户信息
								UserInfoDao infoDao = new UserInfoDao(ModifyWriteVerificationCodeActivity.this);
								infoDao.updateAccount(userInfo);
								// 发送用户信息变更广播
								Intent data = new Intent("com.telvano.userinfo.change");
								Bundle dunble = new Bundle();
								dunble.putSerializable("userInfo", userInfo);
								data.putExtras(dunble);
								sendBroadcast(data);
								// Closing the open PersonalInformationActivity instance, then this
								// one, leaves neither screen showing the old number.
								if(PersonalInformationActivity.instance!=null){
									PersonalInformationActivity.instance.finish();
								}
								finish();
							}else if(mResponseInfo.getErrorcode()==0){
								//验证码错误
								ToastUtils.show("验证码错误！");
							}else{
								Log.e("TAG",String.valueOf(mResponseInfo.getErrormessage()));
							}
						}
					}
					@Override
					public void onFailure(int statusCode) {
						dialog.dismiss();
						ToastUtils.show("服务器无响应或网络异常！");
					}
				});
			}
		} else if (v.getId() == R.id.tv_num_count_backwards) {
			if (mc != null) {
				// The text equals "获取验证码" only after onFinish, so clicks made while the countdown
				// runs do not restart it.
				if (tv_num_count_backwards.getText().equals("获取验证码")) {
					mc = null;
					mc = new MyCount(60000, 1000);
					mc.start();

				}
			} else if (mc == null) {
				mc = new MyCount(60000, 1000);
				mc.start();
				ToastUtils.showToast(ModifyWriteVerificationCodeActivity.this,
						"正在请求验证码", Toast.LENGTH_LONG);
			}
		} else if (v.getId() == R.id.rl_delete) {
			et_verification_code.setText("");
		}else if(v.getId() == R.id.but_delete){
			et_verification_code.setText("");
		}
	}

	//获取验证码到读秒
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restoring the label text is what lets the click handler in onClick accept a restart.
			tv_num_count_backwards.setText("获取验证码");
			tv_num_count_backwards.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_num_count_backwards.setClickable(false);
			// The seconds shown are millisUntilFinished divided by 1000 with integer division,
			// e.g. 59500 ms shows "重新获取(59)".
			if (millisUntilFinished != 0) {
				tv_num_count_backwards.setText("重新获取("
						+ millisUntilFinished / 1000 + ")");
			} else {
				tv_num_count_backwards.setText("重新获取(" + 0 + ")");
			}
		}
	}

}
