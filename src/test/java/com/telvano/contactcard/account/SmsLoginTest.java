/*
 * Logs in by SMS on LoginV2Activity, first with a code one off from the real one and then with the
 * real one. The wrong code must leave the screen open and the app on the temporary account. The
 * right code must finish the screen and leave the preferences, the backend's user and token list,
 * the XMPP user and the sync anchor in agreement.
 */
package com.telvano.contactcard.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.login.LoginV2Activity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 更多 → 我的帐号 → LoginV2Activity, the SMS code the backend sent logs the user in. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    @Test
    public void theSentCodeLogsInAndAWrongOneIsRefused() throws Exception {
        MainActivity main = AppHost.start();
        String mobile = Session.newMobile();
        LoginV2Activity login = Session.openLogin(main);
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        AppHost.click(login, R.id.btn_rwcode);
        String[] code = new String[1];
        // A lambda cannot assign a local variable, so the code the backend sent is kept in a
        // one-element array.
        AppHost.waitFor("the SMS code", () -> (code[0] = Backend.smsCode(mobile)) != null);

        // Adds one modulo a million and pads to six digits, so the wrong code always differs from
        // the real one. For example, 123456 gives 123457, 000041 gives 000042, and 999999 wraps to
        // 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code[0]) + 1) % 1000000);
        ((EditText) login.findViewById(R.id.et_rwcode)).setText(wrong);
        AppHost.click(login, R.id.btn_login);
        AppHost.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After the refusal the app is still on the temporary account.
        assertEquals("1", prefs(main).getString("isTempUser", null));

        ((EditText) login.findViewById(R.id.et_rwcode)).setText(code[0]);
        AppHost.click(login, R.id.btn_login);
        AppHost.waitFor("the login", login::isFinishing);
        SharedPreferences p = prefs(main);
        String uid = p.getString("uid", null);
        assertEquals("0", p.getString("isTempUser", null));
        // The preferences keep the number with the 86 prefix; the backend, checked below, keeps
        // the bare number.
        assertEquals("86" + mobile, p.getString("mobile", null));
        assertNotNull(p.getString("token", null));
        JSONObject user = Backend.hook("state?uid=" + uid).getJSONArray("users").getJSONObject(0);
        assertEquals(mobile, user.getString("mobile"));
        // The stored token must appear in the text of the backend's token list for this user.
        assertTrue(user.getJSONArray("tokens").toString().contains(p.getString("token", null)));
        AppHost.waitFor("XMPP signed in as " + uid, () -> {
            String u = XMPPHelper.getInstance().getUsername();
            return u != null && u.toLowerCase().startsWith(uid.toLowerCase() + "@");
        });
        // the full sync: the anchor the backend holds for the user is the one the app stored
        AppHost.waitFor("the sync", () -> {
            JSONObject sync = Backend.hook("state?uid=" + uid).optJSONObject("sync");
            // The record is keyed by the lower-cased uid and may be missing at first, so both
            // lookups allow null.
            JSONObject s = sync == null ? null : sync.optJSONObject(uid.toLowerCase());
            return s != null && s.optString("anchor").equals(ConfigPreUtil.getStringForFile(main, "filename_sync", "lastanchor_" + uid, null));
        });
    }

    /**
     * Every check in this test reads the same private autologin preferences file.
     */
    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("autologin", Context.MODE_PRIVATE);
    }
}
