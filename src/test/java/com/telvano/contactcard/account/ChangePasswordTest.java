/*
 * Registers a fresh mobile number on the backend with a known password, logs in by SMS and goes
 * from the profile to the change-password screen. A wrong current password must bring the refusal
 * toast and leave the screen open. The right one must close the screen and leave the new password
 * stored on the backend for that number.
 */
package com.telvano.contactcard.account;

import android.widget.EditText;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.Account;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.information.ChangePasswordActivity;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The profile's 修改密码 row → ChangePasswordActivity (setPassword). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Test
    public void changeThePassword() throws Exception {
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
        // The check ends after the click returns, so the test waits for the exact toast text.
        AppHost.waitFor("the refusal", () -> "请输入正确的密码！".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the refusal, so the same fields can be corrected and
        // submitted again.
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.et_password)).setText("oldpass1");
        AppHost.click(change, R.id.btn_confirm);
        AppHost.waitFor("the new password", change::isFinishing);
        // Reads the backend's own record, so the change must have reached the server, not only the
        // screen.
        assertEquals("newpass2", Account.backendUser(mobile).getString("password"));
    }
}
