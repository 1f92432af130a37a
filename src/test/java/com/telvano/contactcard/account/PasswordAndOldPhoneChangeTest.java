package com.telvano.contactcard.account;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.Account;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.information.ChangePasswordActivity;
import com.telvano.contactcard.ui.information.ModifyTheCellPhoneNumberActivity;
import com.telvano.contactcard.ui.information.ModifyWriteVerificationCodeActivity;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 18: the profile's 修改密码 row → ChangePasswordActivity (setPassword), and the old change-phone code
 * screen: on 修改手机号, once the code was sent, 修改 without the code typed → ModifyWriteVerificationCodeActivity
 * (resetMobile).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndOldPhoneChangeTest {
    @Test
    public void changeThePasswordAndThePhone() throws Exception {
        String mobile = Session.newMobile();
        Account.registeredElsewhere(mobile, "oldpass1");
        MainActivity main = AppHost.start();
        Session.loginBySms(main, mobile);
        PersonalInformationActivity profile = Account.openProfile(main);

        AppHost.click(profile, R.id.rl_change_password);
        ChangePasswordActivity change = AppHost.next(profile, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.et_password)).setText("wrong111");
        ((EditText) change.findViewById(R.id.et_newpassword)).setText("newpass2");
        ((EditText) change.findViewById(R.id.et_newpassword_again)).setText("newpass2");
        AppHost.click(change, R.id.btn_confirm);
        AppHost.waitFor("the refusal", () -> "请输入正确的密码！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.et_password)).setText("oldpass1");
        AppHost.click(change, R.id.btn_confirm);
        AppHost.waitFor("the new password", change::isFinishing);
        assertEquals("newpass2", Account.backendUser(mobile).getString("password"));

        AppHost.click(profile, R.id.rl_phone);
        ModifyTheCellPhoneNumberActivity phone = AppHost.next(profile, ModifyTheCellPhoneNumberActivity.class);
        String newMobile = Session.newMobile();
        ((EditText) phone.findViewById(R.id.et_phone)).setText(newMobile);
        AppHost.click(phone, R.id.btn_rwcode);
        TextView send = (TextView) phone.findViewById(R.id.btn_rwcode);
        AppHost.waitFor("the code sent", () -> send.getText().toString().startsWith("已发送"));
        AppHost.click(phone, R.id.btn_phone_number_next_next_step);
        ModifyWriteVerificationCodeActivity code = AppHost.next(phone, ModifyWriteVerificationCodeActivity.class);
        assertEquals("已发送验证码到手机86" + newMobile, ((TextView) code.findViewById(R.id.tv_sended)).getText().toString());
        ((EditText) code.findViewById(R.id.et_verification_code)).setText(Backend.smsCode(newMobile));
        AppHost.click(code, R.id.btn_verification_code_next_step);
        AppHost.waitFor("the phone changed", code::isFinishing);
        assertTrue(profile.isFinishing());
        assertEquals(newMobile, Backend.hook("state?uid=" + main.getSharedPreferences("autologin", Context.MODE_PRIVATE)
                .getString("uid", null)).getJSONArray("users").getJSONObject(0).getString("mobile"));
        assertEquals("86" + newMobile, main.getSharedPreferences("autologin", Context.MODE_PRIVATE).getString("account", null));
    }
}
