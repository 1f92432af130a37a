/*
 * Shows the number the SMS code went to, takes a 6-character code, and passes the number and code
 * on to the reset screen. The code is not checked against the server here; that happens in the
 * reset request. A 60-second MyCount timer starts with the screen. While it counts, the resend
 * label is disabled and shows the seconds left. When it ends, the label reads "获取验证码" and becomes
 * clickable again. A resend goes through ForgetThePasswordActivity.instance.sendPost. The static
 * instance lets the reset screen finish this one, and onDestroy cancels the timer so it stops
 * updating views.
 */
package com.telvano.contactcard.ui.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ToastUtils;

/**
 * 填写验证码Activity
 */
public class ResetWriteVerificationCodeActivity extends Activity implements View.OnClickListener {

    private Button btn_verification_code_next_step;//下一步按钮
    private EditText et_verification_code;//验证码输入框
    private TextView tv_multiplex_callback;//上一步
    private TextView tv_multiplex_title;//标题
    private TextView tv_multiplex_text;
    private TextView tv_num_count_backwards;//验证码获取
    private TextView tv_mutilplex_go_back;//返回按钮
    private Intent intent;//接收上一个界面跳过来的数据
    private String number;//接收跳过来的手机号
    private TextView tv_sended;//已发送验证码到手机
    private TextView count;//还可以输入6个数字
    /**
     * Stays null until init starts the first timer. A resend replaces it with a new timer.
     */
    private MyCount mc;//验证码请求等待时间
    private Button but_delete;//删除按钮
    private RelativeLayout rl_delete;//删除按钮布局

    /**
     * Read by the reset screen so it can finish this screen after a successful reset.
     */
    public static ResetWriteVerificationCodeActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_verification_code);//设置内容界面
        instance = this;
        intent = getIntent();//获取intent
        setView();
        init();
    }

    private void setView() {
        but_delete = (Button) findViewById(R.id.but_delete);
        tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
        tv_num_count_backwards = (TextView) findViewById(R.id.tv_num_count_backwards);
        btn_verification_code_next_step = (Button) findViewById(R.id.btn_verification_code_next_step);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        tv_sended = (TextView) findViewById(R.id.tv_sended);
        count = (TextView) findViewById(R.id.count);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
    }

    /**
     * 初始化
     */
    private void init() {
        // Already carries the "86" prefix, e.g. "8613800000000", and is shown that way in the sent
        // message.
        number = intent.getStringExtra("number");//接收手机号
        tv_mutilplex_go_back.setVisibility(View.GONE);//设置不可见
        tv_multiplex_text.setVisibility(View.GONE);//设置不可见
        tv_multiplex_callback.setText("上一步");
        tv_multiplex_title.setText("填写验证码");
        tv_sended.setText("已发送验证码到手机" + number);

        // On a fresh onCreate mc is always null, so the countdown starts as soon as the screen
        // opens.
        if (mc == null) {
            // 60000 ms in 1000 ms steps gives roughly one label update per second for a minute.
            mc = new MyCount(60000, 1000);
            mc.start();
        }

        tv_multiplex_callback.setOnClickListener(this);
        btn_verification_code_next_step.setOnClickListener(this);
        tv_num_count_backwards.setOnClickListener(this);//发送验证码，点击重新获取验证码
        rl_delete.setOnClickListener(this);
        but_delete.setOnClickListener(this);//删除
        count.setText("还可以输入6个数字");
        // The limit of 6 matches the length that verification accepts.
        et_verification_code.addTextChangedListener(new MTextWatcher(et_verification_code, count, 6, rl_delete, btn_verification_code_next_step));
    }

    @Override
    public void onBackPressed() {
        finish();//完成
    }

    @Override
    protected void onDestroy() {
        if (mc != null) {
            // Cancelling keeps onTick and onFinish from changing the label of a screen that has
            // been destroyed.
            mc.cancel();
        }
        // Cleared only if it still points to this object, so a newer copy of this screen keeps its
        // own reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_multiplex_callback) {//上一步
            finish();
        } else if (v.getId() == R.id.btn_verification_code_next_step) {//下一步按钮
            // Trimmed before checking, so spaces do not count toward the 6 characters.
            String etStr = et_verification_code.getText().toString().trim();//输入的验证码
            int State = verification(etStr);//验证是否空
            switch (State) {
                //进入下一个界面
                case 0:
                    Intent reset_pwd_Intent = new Intent(ResetWriteVerificationCodeActivity.this, ResetPasswordActivity.class);
                    reset_pwd_Intent.putExtra("number", number);//传进去的电话号码
                    reset_pwd_Intent.putExtra("smscode", etStr);//传进去的验证码参数
                    startActivity(reset_pwd_Intent);
                    break;
                case 1:
                    ToastUtils.showToast(this, "验证码不能为空", 0);
                    break;
                case 2:
                    ToastUtils.showToast(this, "验证码格式不正确", 0);
                    // Only a wrong-length code clears the field; an empty one simply leaves it
                    // empty.
                    et_verification_code.setText("");
                    break;
            }
        } else if (v.getId() == R.id.tv_num_count_backwards) {//发送验证码
            if (mc != null) {
                // While the timer runs the label reads "重新获取(n)", so only the exact text set by
                // onFinish lets a resend through. The two strings must stay identical.
                if (tv_num_count_backwards.getText().equals("获取验证码")) {
                    mc = null;
                    // The finished timer is replaced by a new one, which restarts the 60-second
                    // lockout.
                    mc = new MyCount(60000, 1000);
                    mc.start();
                    // The timer has already restarted at this point, even if the phone screen is
                    // gone and no request can be sent.
                    if (ForgetThePasswordActivity.instance != null) {
                        // The resend goes through the phone screen's sendPost with the already
                        // prefixed number, so no second 86 is added. That screen's dialog and
                        // reply handling run again, and a code 1 reply comes back to this
                        // screen, which is on top.
                        ForgetThePasswordActivity.instance.sendPost(number);
                        ToastUtils.showToast(this, "正在请求验证码", 1);
                    } else {
                        ToastUtils.show("出错啦，请返回上一步！");
                    }
                }
            } else if (mc == null) {
                mc = new MyCount(60000, 1000);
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
     * 验证码验证
     * 0 通过  1验证码为空  2 长度不正确
     */
    public int verification(String etStr) {
        // Only the length is tested: "" gives 1, "12345" gives 2 and "123456" gives 0. Non-digit
        // characters are not rejected here.
        int State;
        if (etStr.length() == 0) {
            State = 1;
        } else if (etStr.length() != 6) {
            State = 2;
        } else {
            State = 0;//符合
        }
        return State;
    }

    /**
     * 验证码等待时间
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This exact text is what onClick compares against before allowing a resend.
            tv_num_count_backwards.setText("获取验证码");
            tv_num_count_backwards.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, which keeps the label unclickable for the whole countdown.
            tv_num_count_backwards.setClickable(false);
            // Integer division turns 59500 ms into "重新获取(59)", and anything under 1000 ms shows 0.
            if (millisUntilFinished != 0)
                tv_num_count_backwards.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            else
                tv_num_count_backwards.setText("重新获取(0)");
        }
    }
}
