/*
 * Checks both ways of leaving the account on the profile, rl_callback and then tv_cancel_account.
 * Each must put the app back on the temporary account it started with. The temporary uid read at
 * start is the reference for every pass. Each pass logs in by SMS, waits for that login's sync to
 * reach the backend, confirms the profile's dialog, and then checks the autologin preferences, the
 * sync anchor and the XMPP user.
 */
package com.telvano.contactcard.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.Account;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 退出登录 and 注销账号 on the profile: the credentials are cleared, the temporary account is back
 * and XMPP signs in as it; the next 我的帐号 offers the login again.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void logOutAndCancelAccount() {
        MainActivity main = AppHost.start();
        SharedPreferences prefs = main.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        // tempAccountV2 is written only some time after start, and until a login the uid equals
        // it.
        AppHost.waitFor("the temporary account", () -> prefs.getString("tempAccountV2", null) != null);
        String temp = prefs.getString("tempAccountV2", null);
        assertEquals(temp, prefs.getString("uid", null));

        // The second pass starts from the state the first pass left, so it also shows that logging
        // in again after a logout works.
        for (int id : new int[]{R.id.rl_callback, R.id.tv_cancel_account}) {
            Session.loginBySms(main);
            String uid = prefs.getString("uid", null);
            assertNotEquals(temp, uid);
            // The backend's anchor, keyed by the lower-cased uid, must equal the locally stored
            // lastanchor before leaving. This way the later "0" comes from the logout, not from a
            // sync that had not yet run.
            AppHost.waitFor("the login's sync", () -> {
                JSONObject sync = Backend.hook("state?uid=" + uid).optJSONObject("sync");
                JSONObject mine = sync == null ? null : sync.optJSONObject(uid.toLowerCase());
                return mine != null && mine.optString("anchor").equals(ConfigPreUtil.getStringForFile(main, "filename_sync", "lastanchor_" + uid, null));
            });
            PersonalInformationActivity profile = Account.openProfile(main);
            AppHost.click(profile, id);
            // bt_positive confirms the dialog that the clicked row opened. The checks after it
            // expect the profile to be finishing.
            AppHost.click(AppHost.latestDialog(), R.id.bt_positive);
            assertTrue(profile.isFinishing());
            assertEquals("1", prefs.getString("isTempUser", null));
            assertEquals(temp, prefs.getString("uid", null));
            assertNull(prefs.getString("token", null));
            assertNull(prefs.getString("mobile", null));
            // The logged-out uid's anchor is reset to "0", and the anchor file is keyed by that
            // uid, not by the temporary one.
            assertEquals("0", ConfigPreUtil.getStringForFile(main, "filename_sync", "lastanchor_" + uid, null));
            AppHost.waitFor("XMPP signed in as the temporary account", () -> {
                String user = XMPPHelper.getInstance().getUsername();
                // The match ignores case and needs the temporary uid followed by '@'.
                return user != null && user.toLowerCase().startsWith(temp.toLowerCase() + "@");
            });
        }
    }
}
