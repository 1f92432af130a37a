/*
 * Follows a first-time visitor from the offline start prompt through registration to a logged-in
 * session. tv_register opens LoginActivity, which itself starts WritePhoneNumberActivity without a
 * click, so both are taken in turn. After RegisterActivity submits, the whole chain of screens
 * must finish. The backend's user, the local UserInfoDao row, the autologin preferences, the XMPP
 * user, the 更多 list and the backend's sync record for the uid must all agree.
 */
package com.telvano.contactcard.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.UserInfoDao;
import com.telvano.contactcard.testing.Account;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Network;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.login.LoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.register.RegisterActivity;
import com.telvano.contactcard.ui.register.RegisterWriteVerificationCodeActivity;
import com.telvano.contactcard.ui.register.WritePhoneNumberActivity;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration: a visitor (first start without network) gets MainActivity's login-or-register
 * prompt from LoginDialogService; 注册账号 → WritePhoneNumberActivity → RegisterWriteVerificationCodeActivity →
 * RegisterActivity registers the number with a password, and LoginActivity logs in with it: 更多 shows the
 * user and the cards sync.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Test
    public void aVisitorRegistersAndIsLoggedIn() throws Exception {
        // Starting offline makes MainActivity show the login-or-register prompt; the network
        // returns before the prompt is used.
        Network.off();
        MainActivity main = AppHost.start();
        Dialog prompt = Account.loginPrompt();
        Network.on();
        AppHost.click(prompt, R.id.tv_register);
        LoginActivity login = AppHost.next(main, LoginActivity.class);
        // No click comes between these two calls, so the phone-number screen must already have
        // been started by the login screen.
        WritePhoneNumberActivity phone = AppHost.next(login, WritePhoneNumberActivity.class);
        String mobile = Session.newMobile();
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        AppHost.click(phone, R.id.btn_phone_number_next_next_step);
        // Sending the number goes to the backend, so the code screen is fetched only once the
        // phone screen has started it.
        AppHost.waitFor("the code screen", () -> shadowOf(phone).peekNextStartedActivity() != null);
        RegisterWriteVerificationCodeActivity verify = AppHost.next(phone, RegisterWriteVerificationCodeActivity.class);
        ((EditText) verify.findViewById(R.id.et_verification_code)).setText(Backend.smsCode(mobile));
        AppHost.click(verify, R.id.btn_verification_code_next_step);
        RegisterActivity register = AppHost.next(verify, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_name)).setText("周立");
        ((EditText) register.findViewById(R.id.et_password)).setText("secret12");
        AppHost.click(register, R.id.btn_register);

        // The test waits on the first screen of the chain, then checks that the three later ones
        // finished as well.
        AppHost.waitFor("the login", login::isFinishing);
        assertTrue(register.isFinishing() && verify.isFinishing() && phone.isFinishing());
        JSONObject user = Account.backendUser(mobile);
        // The backend holds the password exactly as typed.
        assertEquals("secret12", user.getString("password"));
        // Locally the account is stored with the 86 prefix, while the backend holds the bare
        // number.
        assertTrue(new UserInfoDao(main).isExistByAccount("86" + mobile));
        SharedPreferences p = main.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        String uid = user.getString("uid");
        AppHost.waitFor("the session of " + uid, () -> "0".equals(p.getString("isTempUser", null)) && uid.equals(p.getString("uid", null)));
        // The stored token must appear in the text of the backend's token list for this user.
        assertTrue(Account.backendUser(mobile).getJSONArray("tokens").toString().contains(p.getString("token", "-")));
        AppHost.waitFor("XMPP signed in as " + uid, () -> {
            String u = XMPPHelper.getInstance().getUsername();
            return u != null && u.toLowerCase().startsWith(uid.toLowerCase() + "@");
        });

        // 更多 shows the user, and the login's sync ran for the user's uid
        AppHost.click(main, R.id.rb_even_more);
        // The registered name must be the first row, position 0, of the 更多 list.
        assertEquals(0, Holder.position((ListView) main.findViewById(R.id.lv_more), "周立"));
        AppHost.waitFor("the sync", () -> {
            JSONObject sync = Backend.hook("state?uid=" + uid).optJSONObject("sync");
            // The sync record is keyed by the lower-cased uid. Only its presence is checked here,
            // not its anchor.
            return sync != null && sync.optJSONObject(uid.toLowerCase()) != null;
        });
    }
}
