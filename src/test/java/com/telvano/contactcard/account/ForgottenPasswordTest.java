/*
 * Drives one password reset from start to finish. An account first exists on the backend with an
 * old password, and the app starts offline so the login-or-register prompt appears. The network
 * comes back before the prompt is used. Each screen is taken from the one before it with
 * AppHost.next, so the order of clicks decides which activity is expected next. After the reset,
 * the same LoginActivity instance must refuse the old password and accept the new one, and the
 * stored session and the XMPP user must both match the backend's uid.
 */
package com.telvano.contactcard.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.Account;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Network;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.login.LoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.resetpassword.ForgetThePasswordActivity;
import com.telvano.contactcard.ui.resetpassword.ResetPasswordActivity;
import com.telvano.contactcard.ui.resetpassword.ResetWriteVerificationCodeActivity;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forgotten password and password login: a person registered on another phone opens the app
 * for the first time without network; the login-or-register prompt → 登录 → LoginActivity → 忘记密码？ →
 * ForgetThePasswordActivity → ResetWriteVerificationCodeActivity → ResetPasswordActivity sets a new
 * password; LoginActivity refuses the old one and logs in with the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {
    @Test
    public void resetThePasswordAndLogInWithIt() throws Exception {
        String mobile = Session.newMobile();
        // The account is created on the backend alone, with nothing stored in the app, so the app
        // sees this number only through the backend.
        Account.registeredElsewhere(mobile, "oldpass1");
        // The network is off only while the app starts, so that it starts as a first-time visitor.
        // It is turned back on before the prompt is clicked, because every later step talks to the
        // backend.
        Network.off();
        MainActivity main = AppHost.start();
        Dialog prompt = Account.loginPrompt();
        Network.on();
        AppHost.click(prompt, R.id.btn_login);
        LoginActivity login = AppHost.next(main, LoginActivity.class);

        AppHost.click(login, R.id.tv_forget_password);
        ForgetThePasswordActivity forget = AppHost.next(login, ForgetThePasswordActivity.class);
        ((EditText) forget.findViewById(R.id.et_phone)).setText(mobile);
        AppHost.click(forget, R.id.btn_phone_number_next_next_step);
        // Sending the phone number goes to the backend, so the code screen is fetched only after
        // the forget screen has started its next activity.
        AppHost.waitFor("the code screen", () -> shadowOf(forget).peekNextStartedActivity() != null);
        ResetWriteVerificationCodeActivity verify = AppHost.next(forget, ResetWriteVerificationCodeActivity.class);
        ((EditText) verify.findViewById(R.id.et_verification_code)).setText(Backend.smsCode(mobile));
        AppHost.click(verify, R.id.btn_verification_code_next_step);
        ResetPasswordActivity reset = AppHost.next(verify, ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_password)).setText("newpass2");
        ((EditText) reset.findViewById(R.id.et_password_again)).setText("newpass2");
        AppHost.click(reset, R.id.btn_confirm);
        AppHost.waitFor("the reset", reset::isFinishing);
        // Finishing the reset must also close the forget and code screens. That leaves the
        // original LoginActivity as the screen the person returns to.
        assertTrue(forget.isFinishing() && verify.isFinishing());
        // The backend must hold the new password exactly as typed.
        assertEquals("newpass2", Account.backendUser(mobile).getString("password"));

        ((EditText) login.findViewById(R.id.et_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("oldpass1");
        AppHost.click(login, R.id.btn_login);
        // The refusal is recognised only by the latest toast text. The login screen must stay open
        // afterwards.
        AppHost.waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.et_password)).setText("newpass2");
        AppHost.click(login, R.id.btn_login);
        AppHost.waitFor("the login", login::isFinishing);
        SharedPreferences p = main.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        String uid = Account.backendUser(mobile).getString("uid");
        // The session counts as the registered user's only when isTempUser is "0" and the stored
        // uid equals the backend's uid for this number.
        AppHost.waitFor("the session of " + uid, () -> "0".equals(p.getString("isTempUser", null)) && uid.equals(p.getString("uid", null)));
        AppHost.waitFor("XMPP signed in as " + uid, () -> {
            String u = XMPPHelper.getInstance().getUsername();
            // The match ignores case and needs the uid followed by '@', so a different uid that
            // merely begins the same way does not match.
            return u != null && u.toLowerCase().startsWith(uid.toLowerCase() + "@");
        });
    }
}
