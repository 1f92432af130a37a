/*
 * Binds a phone number to the account, or replaces the existing one. A UserInfo arrives from the
 * intent, and its mobile decides the screen's mode: an empty mobile gives "bind", anything else
 * shows a masked number and "modify". The user first asks for an SMS code through getSmsCode.
 * Success there starts a 60-second countdown that disables the code button. The number and a
 * 6-digit code are then submitted through resetMobile. Both requests send the 11-digit input with
 * "86" in front. A successful reset writes that value to the UserInfo and the "autologin"
 * preferences, and returns the UserInfo with RESULT_OK. The scc timer field is shared by
 * getSmsCode, the timer's own onFinish and onDestroy.
 */
package com.telvano.contactcard.ui.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.ResetMobileSmscodeV2;
import com.telvano.contactcard.bean.bean_v2.req.ResetMobileV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.DialogUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.MTextWatcher;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

public class ModifyTheCellPhoneNumberActivity extends Activity implements View.OnClickListener {
    private TextView tv_mutilplex_go_back;//重用布局标题栏左边文字内控件
    private TextView tv_multiplex_callback;//重用布局标题栏左边箭头内控件
    private TextView tv_multiplex_title;//重用布局标题栏标题内控件
    private TextView tv_multiplex_text;//重用布局标题栏右边操作文字内控件
    private TextView tv_number_input;//原来手机号码
    private TextView tv_count;//手机输入框显示长度（用分隔符分开后）
    private Button but_delete;//删除输入手机号的按钮
    private RelativeLayout rl_delete;//删除输入手机号的按钮（扩大点击区域）
    private EditText et_phone;//手机号输入框
    private EditText et_rwcode;//验证码
    private Button btn_rwcode;//获取验证码按钮
    private Bundle bundle;
    /**
     * Holds the running countdown, or null. onFinish and onDestroy set it back to null, so the
     * next successful code request builds a new timer.
     */
    private SmsCountCount scc;
    private Button btn_phone_number_next_next_step;//完成按钮
    private UserInfo userinfo;//用户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_phone_number);
        bundle = getIntent().getExtras();
        // Read under the key "userinfo". init later calls getMobile on it directly.
        userinfo = (UserInfo) bundle.getSerializable("userinfo");
        if (userinfo != null) {
            LogUtil.i("---从个人信息得到userinfo，userinfo.toString() = "+userinfo.toString());
        } else {
            LogUtil.i("---从个人信息得到userinfo，userinfo.toString() = null");
        }
        init();
    }


    private void init() {
        tv_number_input = (TextView) findViewById(R.id.tv_number_input);
        tv_mutilplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_rwcode = (EditText) findViewById(R.id.et_rwcode);
        tv_count = (TextView) findViewById(R.id.tv_count);
        btn_rwcode = (Button) findViewById(R.id.btn_rwcode);
        btn_rwcode.setOnClickListener(this);

        tv_mutilplex_go_back.setVisibility(View.GONE);
        tv_multiplex_text.setVisibility(View.GONE);
        tv_multiplex_callback.setText("取消");
        // The count view starts hidden. The watcher added below is given this view, the
        // 11-character limit, the delete area and the submit button, so what it does with them
        // after typing is set in MTextWatcher.
        tv_count.setVisibility(View.GONE);
        tv_multiplex_callback.setOnClickListener(this);

        btn_phone_number_next_next_step = (Button) findViewById(R.id.btn_phone_number_next_next_step);//完成按钮
        btn_phone_number_next_next_step.setOnClickListener(this);

        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        but_delete = (Button) findViewById(R.id.but_delete);
        rl_delete.setOnClickListener(this);
        rl_delete.setVisibility(View.GONE);//默认不显示删除电话号码的叉号

        String phone = userinfo.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            // The pattern keeps the first five and last four of thirteen consecutive digits. The
            // stored form "86" plus 11 digits, such as "8613812345678", becomes "86138****5678". A
            // string without such a run is shown unchanged.
            String phonehide = phone.replaceAll("(\\d{5})\\d{4}(\\d{4})", "$1****$2");
            tv_number_input.setText("原手机号："+phonehide);
            tv_multiplex_title.setText("修改手机号");
            btn_phone_number_next_next_step.setText("修改");
        } else {
            tv_number_input.setText("");
            tv_multiplex_title.setText("绑定手机");
            //完成按钮默认为“绑定”
            btn_phone_number_next_next_step.setText("绑定");
        }

        et_phone.addTextChangedListener(new MTextWatcher(et_phone, tv_count, 11, rl_delete, btn_phone_number_next_next_step));
        //手机输入框右边圆形叉号
        but_delete.setOnClickListener(this);

        View view_shadow = findViewById(R.id.view_shadow);
        ShadowUtils.setShadowBottom(this, view_shadow);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_multiplex_callback) {
            finish();
        } else if (v.getId() == R.id.btn_phone_number_next_next_step) {
            final String mob = et_phone.getText().toString().trim();
            final String code = et_rwcode.getText().toString().trim();
            // Both fields are trimmed and then checked in order: empty phone, empty code, phone
            // length, code length. For example, "123" with code "123456" fails at the phone-length
            // check.
            if (mob.length() == 0) {
                ToastUtils.showToast(this, "手机号不能为空", 0);
            } else if (code.length() == 0) {
                ToastUtils.showToast(this, "验证码不能为空", 0);
            } else if (mob.length() != 11) {
                ToastUtils.showToast(this, "请输入正确的手机号", 0);
            } else if (code.length() != 6) {
                ToastUtils.showToast(this, "验证码不正确", 0);
            } else {
                resetMobile(mob,code);
            }
        } else if (v.getId() == R.id.btn_rwcode) {
            // Requesting a code checks only the phone field. The code field is not looked at.
            String mob = et_phone.getText().toString().trim();
            if (mob.length() == 0) {
                ToastUtils.show("手机号不能为空");
            } else if (mob.length() != 11) {
                ToastUtils.show("请输入正确的手机号");
            } else {
                getSmsCode(mob);
            }
        } else if (v.getId() == R.id.rl_delete) {
            // Both the enlarged tap area and the inner cross clear the phone field.
            et_phone.setText("");
        } else if (v.getId() == R.id.but_delete) {
            et_phone.setText("");
        }
    }

    /**
     * 更改手机号
     * @param mob
     * @param code
     */
    private void resetMobile(String mob, String code) {
        //完整手机号
        final String mobfinal = "86" + mob;
        //显示转动圈
        DialogUtils.getInstance().showLoadingDialog(this, 500);
        //得到用户uid
        String uid = CommonUtil.getUserUid(this);
        //请求参数
        ResetMobileV2 resetMobileV2 = new ResetMobileV2("10000",
                uid, mobfinal, code, CommonUtil.systemTime());
        //网络请求
        HttpUtilsV2.getInstance().yzcApiReq(this,
                "https://cardapp.example/mobile/user/resetMobilev2", resetMobileV2,
                new HttpUtilsV2.HttpCallBack() {
                    // Only errorcode 1 changes any state. Every branch hides the loading dialog.
                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        if (mPostBasic != null) {
                            int errorcode = mPostBasic.getErrorcode();
                            String errormessage = mPostBasic.getErrormessage();
                            Log.i("TAG", "---errorcode = "+errorcode+",errormessage = "+errormessage);
                            // The value saved is the prefixed mobfinal, for example "13812345678"
                            // becomes "8613812345678". That 13-digit form is what the masking
                            // pattern in init expects the next time this screen opens.
                            if (errorcode == 1) {
                                //更新手机号
                                userinfo.setMobile(mobfinal);
                                //本地保存手机号
                                //获取本地保存的信息
                                SharedPreferences preferences = ModifyTheCellPhoneNumberActivity.this.getSharedPreferences("autologin", Context.MODE_PRIVATE);
                                //获取编辑器
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("mobile", mobfinal);
                                // commit writes the preference synchronously before the result is
                                // set.
                                editor.commit();

                                if (userinfo != null) {
                                    LogUtil.i("---手机更新成功，userinfo.toString() = "+userinfo.toString());
                                } else {
                                    LogUtil.i("---手机更新成功，userinfo.toString() = null");
                                }
                                Intent data = new Intent();
                                Bundle bundle = new Bundle();
                                // Returned to the caller under "userx", which is not the same as
                                // the "userinfo" key this screen was started with.
                                bundle.putSerializable("userx",userinfo);
                                data.putExtras(bundle);
                                setResult(RESULT_OK, data);

                                //销毁转动圈、结束当前activity
                                DialogUtils.getInstance().hideLoadingDialog();
                                // The dialog is hidden before finish, so it is not left showing
                                // over a finished activity.
                                finish();
                            } else {
                                // Any other errorcode shows the server's own message and keeps the
                                // screen open so the user can retry.
                                ToastUtils.show(errormessage);
                                DialogUtils.getInstance().hideLoadingDialog();
                            }
                        } else {
                            // A null response only hides the dialog and shows no message.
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


    private void getSmsCode(String mob) {
        // The same "86" prefix as resetMobile is added, so the code is requested for the number
        // that will be submitted.
        final String mobfinal = "86" + mob;
        DialogUtils.getInstance().showLoadingDialog(this, 500);
        ResetMobileSmscodeV2 resetMobileSmscodeV2 = new ResetMobileSmscodeV2("10000",
                mobfinal, CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(this,
                "https://cardapp.example/mobile/user/resetMobileSmsCode", resetMobileSmscodeV2,
                new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        if (mPostBasic != null) {
                            int errorcode = mPostBasic.getErrorcode();
                            String errormessage = mPostBasic.getErrormessage();
                            if (errorcode == 1) {
                                // The countdown starts only after the server accepts the request:
                                // 60000 ms in 1000 ms ticks. An existing timer is restarted with
                                // start, which begins again from the full duration.
                                if (scc == null) {
                                    scc = new SmsCountCount(60000, 1000);
                                    scc.start();
                                } else {
                                    scc.start();
                                }
                                DialogUtils.getInstance().hideLoadingDialog();
                            }else{
                                ToastUtils.show(errormessage);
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

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the timer from firing onTick or onFinish against this activity's
        // views after it is destroyed.
        if (scc != null) {
            scc.cancel();
            scc = null;
        }
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can reach btn_rwcode, getResources and the scc field of the
     * enclosing activity.
     */
    class SmsCountCount extends CountDownTimer {
        public SmsCountCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is clickable again with its original label, blue
            // text and blue background.
            btn_rwcode.setText("点击获取");
            btn_rwcode.setClickable(true);
            btn_rwcode.setTextColor(Color.parseColor("#FF56ABE4"));
            // View.setBackground exists only from API 16. Older platforms use
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= 16) {
                btn_rwcode.setBackground(getResources().getDrawable(R.drawable.share_smscode_blue));
            } else {
                btn_rwcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_smscode_blue));
            }
            cancel();
            // Clearing the field means the next successful request creates a fresh timer instead
            // of reusing this one.
            scc = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick reapplies the disabled, grey state, so the button stays locked for the
            // whole countdown.
            btn_rwcode.setClickable(false);
            btn_rwcode.setTextColor(Color.parseColor("#FFB0B1B1"));
            if (Build.VERSION.SDK_INT >= 16) {
                btn_rwcode.setBackground(getResources().getDrawable(R.drawable.share_smscode_gray));
            } else {
                btn_rwcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_smscode_gray));
            }

            // The seconds shown come from integer division: 59400 ms shows 59, and anything under
            // 1000 ms shows 0. A value of 0 produces the same 0 label through the other branch.
            if (millisUntilFinished != 0) {
                btn_rwcode.setText("已发送(" + millisUntilFinished / 1000 + ")");
            } else {
                btn_rwcode.setText("已发送(" + 0 + ")");
            }
        }
    }
}
