/*
 * Takes the new password twice and sends it to the reset endpoint with the phone number and SMS
 * code that the verification code screen put into the intent. Both entries must be non-empty and
 * equal, and the password must have at least 6 characters, before the request goes out. On reply 1
 * the phone and code screens are finished through their static instance fields, the local user
 * record is updated through UserInfoDao, and this screen closes, so the whole flow leaves the back
 * stack. Reply 0 is read as a wrong SMS code. setView must run before init, because init works on
 * the views that setView looks up.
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
import com.telvano.contactcard.bean.ForgetPasswordResetInfo;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.dao.UserInfoDao;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.view.dialog.PinWheelDialog;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

    /**
     * Kept from onCreate so that init can read the extras.
     */
    private Intent intent;//接收上一个界面跳过来的手机号

    private EditText et_password;//输入密码
    private EditText et_password_again;//再次输入密码
    private Button btn_confirm;//确定


    /**
     * A field rather than a local variable because the success callback later writes it to the
     * database.
     */
    private String password_again;//再次输入密码
    /**
     * The prefixed number from the earlier screens, e.g. "8613800000000". It is used as-is both in
     * the request and as the key for the local update.
     */
    private String number;//接收手机号
    /**
     * The code typed on the verification code screen. The server checks it only when this screen
     * posts the reset.
     */
    private String smscode;//接收验证码
    private PinWheelDialog pin;//等待动画
    private TextView tv_mutilplex_go_back;//返回按钮
    private TextView tv_multiplex_callback;//取消按钮
    private TextView tv_multiplex_title;//标题
    private TextView tv_multiplex_text;//右侧文字
    private RelativeLayout rl_delete_password;//删除密码
    private RelativeLayout rl_delete_password_again;//删除再次输入密码
    private Button btn_delete_password;//按钮
    private Button btn_delete_password_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Read before init, which pulls the number and code out of it.
        intent = getIntent();
        setView();
        init();
    }

    /**
     * 设置界面
     * */
    private void setView() {
        tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        rl_delete_password = (RelativeLayout) findViewById(R.id.rl_delete_password);
        btn_delete_password = (Button) findViewById(R.id.btn_delete_password);
        rl_delete_password_again = (RelativeLayout) findViewById(R.id.rl_delete_password_again);
        btn_delete_password_again = (Button) findViewById(R.id.btn_delete_password_again);
    }

    /**
     * 初始化
     * */
    private void init() {
        tv_mutilplex_go_back.setVisibility(View.GONE);//隐藏回退键
        tv_multiplex_text.setVisibility(View.GONE);//隐藏下一步
        // This label finishes the screen, which returns the user to the verification code screen
        // still below it on the stack.
        tv_multiplex_callback.setText("上一步");
        tv_multiplex_title.setText("重新设置密码");
        et_password.setHint("请输入新密码");
        et_password_again.setHint("请再次输入新密码");
        tv_multiplex_callback.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        rl_delete_password.setOnClickListener(this);
        btn_delete_password.setOnClickListener(this);
        rl_delete_password_again.setOnClickListener(this);
        btn_delete_password_again.setOnClickListener(this);
        // Both password fields are limited to 20 characters and get no counter label or button,
        // only their clear layout.
        et_password.addTextChangedListener(new MTextWatcher(et_password,null, 20, rl_delete_password,null));
        et_password_again.addTextChangedListener(new MTextWatcher(et_password_again,null, 20, rl_delete_password_again,null));

        // getStringExtra gives null when an extra is absent, and that null would be sent as is.
        number = intent.getStringExtra("number");
        smscode = intent.getStringExtra("smscode");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_multiplex_callback){
            finish();
        }else if(v.getId() == R.id.btn_confirm){
            // Unlike the phone and code fields, passwords are not trimmed, so spaces count toward
            // the length and the match.
            String password = et_password.getText().toString();
            password_again = et_password_again.getText().toString();
            // Equality is tested before length, so one length check would be enough. For example
            // "abc" and "abc" pass the match and then fail because 3 < 6.
            if(TextUtils.isEmpty(password)){
                ToastUtils.showToast(this,"密码不能为空",0);
            }else if(TextUtils.isEmpty(password_again)){
                ToastUtils.showToast(this,"密码不能为空",0);
            }else if(!password.equals(password_again)){
                ToastUtils.showToast(this,"两次输入的密码不一致",0);
            }else if(password.length()<6 || password_again.length() <6){
                ToastUtils.showToast(this,"密码长度至少为6位",0);
            }else{
                pin = new PinWheelDialog(this);//实例化
                pin.show();
                // password_again is sent; by now it equals password.
                ForgetPasswordResetInfo refInfo = new ForgetPasswordResetInfo("YOUR_APP_KEY",number,smscode,password_again,System.currentTimeMillis()/1000+"");
                AuthHttpUtil.getInstance()
                        .sendByPOST(this, "https://service.example/mobile/user/forgetUser", refInfo,
                                new AuthHttpUtil.AuthHttpCallBack() {

                                    @Override
                                    public void onSuccess(MResponseInfo mResponseInfo) {
                                        pin.dismiss();
                                        if(mResponseInfo.getErrorcode() == 1){
                                            // Closing the two earlier screens means finishing this
                                            // one leaves the user on whatever screen opened the
                                            // flow.
                                            if(ForgetThePasswordActivity.instance!=null){
                                                ForgetThePasswordActivity.instance.finish();
                                            }
                                            if(ResetWriteVerificationCodeActivity.instance!=null){
                                                ResetWriteVerificationCodeActivity.instance.finish();
                                            }
                                            // The local record is keyed by the prefixed number,
                                            // matching the value sent to the server.
                                            UserInfoDao userInfoDao = new UserInfoDao(ResetPasswordActivity.this);
                                            userInfoDao.updatePwd(number,password_again);//更新到数据库
                                            ToastUtils.showToast(ResetPasswordActivity.this,"重置密码成功",0);
                                            finish();
                                        }else if(mResponseInfo.getErrorcode() == 0){
                                            // The screen stays open, so the user can go back with
                                            // the header label and retype the code.
                                            ToastUtils.showToast(ResetPasswordActivity.this,"验证码有误，请重新输入！", 1);
                                        }else{
                                            // Any other code is only logged, and the screen stays
                                            // as it is.
                                            Log.e("request",String.valueOf(mResponseInfo.getErrormessage()));
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        // Dismissed on both paths so a failed request does not
                                        // leave the dialog showing.
                                        pin.dismiss();
                                        ToastUtils.show("服务器无响应或网络异常");
                                    }
                                }
                        );
            }

        }
      else if(v.getId() == R.id.rl_delete_password || v.getId() == R.id.btn_delete_password){
            et_password.setText("");
        }else if(v.getId() == R.id.rl_delete_password_again || v.getId() == R.id.btn_delete_password_again){
            et_password_again.setText("");
        }
    }


}
