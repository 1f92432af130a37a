/*
 * Collects the phone number for a password reset and asks the server to send an SMS code to it.
 * The number is trimmed and must be 11 characters long before it is sent with a "86" prefix. A
 * reply of 1 opens the verification code screen with that prefixed number. A reply of 0 shows a
 * not-registered toast, and 999 or -1 are only logged. The static instance lets the later screens
 * in the flow call sendPost to resend a code, and lets the reset screen finish this one once the
 * reset succeeds.
 */
package com.telvano.contactcard.ui.resetpassword;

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
import com.telvano.contactcard.bean.ForgetPasswordInfo;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

/**
 * 忘记密码
 * 填写手机号码Activity
 */
public class ForgetThePasswordActivity extends Activity implements View.OnClickListener {

    private Button btn_phone_number_next_next_step;//下一步按钮
    private TextView tv_multiplex_callback;//取消按钮
    private TextView tv_mutilplex_go_back;//返回按钮
    private TextView tv_multiplex_title;//标题——忘记密码
    private TextView tv_multiplex_text;//下一步
    private TextView tv_number_input;//输入注册的手机号码
    private EditText et_phone;//手机号码输入框
    /**
     * Refilled from the field on each tap of the next button, after trimming.
     */
    private String etStr;//输入框内容
    private TextView count;//还可以输入11个数字
    private Button but_delete;//删除按钮
    private RelativeLayout rl_delete;//删除按钮布局

    /**
     * 创建加载一个等待动画
     * */
    private PinWheelDialog pin;

    /**
     * Set in onCreate and read by the verification code screen (to resend through sendPost) and by
     * the reset screen (to finish this screen after success).
     */
    public static ForgetThePasswordActivity instance = null;//实例化本对象
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_phone_number);
        instance = this;
        // init runs after setContentView because every findViewById inside it needs the inflated
        // layout.
        init();
    }
    /**
     * 初始化
     * */
    private void init() {
        but_delete = (Button) findViewById(R.id.but_delete);
        tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_number_input = (TextView) findViewById(R.id.tv_number_input);
        btn_phone_number_next_next_step = (Button) findViewById(R.id.btn_phone_number_next_next_step);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        // Only the cancel label stays in the shared header; the back and right-hand labels are
        // hidden.
        tv_mutilplex_go_back.setVisibility(View.GONE);//返回按钮隐藏
        tv_multiplex_text.setVisibility(View.GONE);//下一步按钮隐藏
        tv_multiplex_callback.setText("取消");//取消按钮
        tv_multiplex_title.setText("忘记密码");//标题
        tv_number_input.setText("输入注册的手机号码");//输入提示
        et_phone.setHint("输入手机号码");//提示文字
        count = (TextView) findViewById(R.id.count);
        tv_multiplex_callback.setOnClickListener(this);
        btn_phone_number_next_next_step.setOnClickListener(this);
        count.setText("还可以输入11个数字");
        // The watcher gets the field, the counter label, the 11-digit limit, the clear layout and
        // the next button to work on.
        et_phone.addTextChangedListener(new MTextWatcher(et_phone,count, 11, rl_delete,btn_phone_number_next_next_step));
        but_delete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        //取消
        if(v.getId() == R.id.tv_multiplex_callback) {
            finish();
        } else if(v.getId() == R.id.btn_phone_number_next_next_step){
            // Trimming first means leading or trailing spaces neither count toward the 11 nor
            // reach the server.
            etStr = et_phone.getText().toString().trim();
            if(TextUtils.isEmpty(etStr)){
                ToastUtils.showToast(this,"手机号不能为空",0);
            }else if (etStr.length()!=11){
                ToastUtils.showToast(this,"请输入正确的手机号",0);
            }else{
                // The dialog is kept in a field so both callbacks in sendPost can dismiss it.
                pin = new PinWheelDialog(instance);//等待动画
                pin.show();
                // The country code is prefixed here, so "13800000000" is sent as "8613800000000",
                // and that prefixed form is what later screens receive as "number".
                sendPost("86" +etStr);
            }

        }else if (v.getId() == R.id.rl_delete){
            et_phone.setText("");
        }else if (v.getId() == R.id.but_delete){
            et_phone.setText("");
        }

    }
    /**
     * Builds the request from the app key, the number exactly as given and a seconds timestamp,
     * then posts it. Callers must pass an already prefixed number because no prefix is added here.
     */
    public void sendPost(final String etStr) {
        // The timestamp is whole seconds as a string, e.g. 12345678 ms becomes "12345".
        ForgetPasswordInfo forgetPasswordInfo = new ForgetPasswordInfo("YOUR_APP_KEY",etStr,System.currentTimeMillis()/1000+"");
        AuthHttpUtil.getInstance().sendByPOST(this, "https://service.example/mobile/user/forgetSmsCode", forgetPasswordInfo,
                new AuthHttpUtil.AuthHttpCallBack() {

                    @Override
                    public void onSuccess(MResponseInfo mResponseInfo) {
                        // Dismissed before the reply is inspected, so every reply, including a
                        // null one, closes the dialog.
                        pin.dismiss();
                        Log.i("responseinfo","" + mResponseInfo);
                        Log.e("TAG", "onSuccess" + Thread.currentThread()
                                .getId());//这里可以打印出本线程的ID
                        // A null reply only closes the dialog; the user sees no message.
                        if (mResponseInfo != null) {
                            if (mResponseInfo.getErrorcode() == 1) {
                                Intent mIntent = new Intent(instance,ResetWriteVerificationCodeActivity.class);
                                mIntent.putExtra("number", etStr);
                                // SINGLE_TOP keeps a resend from stacking a second code screen
                                // when that screen is already on top.
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mIntent);
                            }else if (mResponseInfo.getErrorcode() == 0){
                                ToastUtils.showToast(ForgetThePasswordActivity.this,"该手机号还未注册过",0);
                            }else if (mResponseInfo.getErrorcode() == 999){
                                Log.e("forgetrequest", String.valueOf(mResponseInfo.getErrormessage()));
                            }else if (mResponseInfo.getErrorcode() == -1){
                                Log.e("forgetrequest",String.valueOf(mResponseInfo.getErrormessage()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        pin.dismiss();
                        // This toast call takes no Activity, unlike the ones above.
                        ToastUtils.show("服务器无响应或网络异常");
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel label and simply closes this screen.
        finish();
    }
}
