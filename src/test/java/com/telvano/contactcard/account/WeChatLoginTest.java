package com.telvano.contactcard.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.WeChat;
import com.telvano.contactcard.ui.login.LoginV2Activity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat login from LoginV2Activity: without WeChat the app says so; WeChat's answer (a SendAuth.Resp with a
 * code) reaches WXEntryActivity and loginWxApp logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    @Test
    public void weChatsAnswerLogsTheUserIn() throws Exception {
        MainActivity main = AppHost.start();
        LoginV2Activity login = Session.openLogin(main);
        AppHost.cover(main);
        AppHost.click(login, R.id.iv_wx_login);
        assertEquals("您手机尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());

        // an answer that WeChat could not send closes the entry screen, leaving the login
        WXEntryActivity failed = AppHost.open(WXEntryActivity.class, WeChat.answer(BaseResp.ErrCode.ERR_SENT_FAILED, null));
        assertTrue(failed.isFinishing());
        assertFalse(login.isFinishing());

        // WeChat's screen is in front while the person grants the login; then it answers the app
        AppHost.cover(login);
        WXEntryActivity entry = AppHost.open(WXEntryActivity.class, WeChat.authorized("code" + System.nanoTime()));
        assertTrue(entry.isFinishing());
        AppHost.uncover(login);
        AppHost.waitFor("the WeChat login", login::isFinishing);
        AppHost.uncover(main);
        SharedPreferences p = main.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        String uid = p.getString("uid", null);
        assertEquals("0", p.getString("isTempUser", null));
        JSONObject user = Backend.hook("state?uid=" + uid).getJSONArray("users").getJSONObject(0);
        assertFalse(user.optString("unionid").isEmpty());
        assertEquals(user.getString("unionid"), p.getString("unionid", null));
        // logged in once, by LoginV2Activity alone: MainActivity neither logs in again nor opens a card
        assertEquals(1, user.getJSONArray("tokens").length());
        assertEquals(p.getString("token", null), user.getJSONArray("tokens").getString(0));
        assertNull(shadowOf(main).getNextStartedActivity());
        AppHost.waitFor("XMPP signed in as " + uid, () -> {
            String u = XMPPHelper.getInstance().getUsername();
            return u != null && u.toLowerCase().startsWith(uid.toLowerCase() + "@");
        });
    }
}
