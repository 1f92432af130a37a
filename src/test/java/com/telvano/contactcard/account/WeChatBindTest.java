/*
 * Binds WeChat to a user logged in by SMS, then unbinds it from the profile's WeChat row. With no
 * WeChat app present, the bind click only shows the not-installed toast. The test then delivers
 * WeChat's authorised answer itself, by opening WXEntryActivity while WxBindActivity is covered.
 * After each step, the backend's unionid, the stored unionid and the row text are checked.
 */
package com.telvano.contactcard.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.Account;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.WeChat;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.information.WxBindActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The profile's 微信 row binds WeChat (appBindWx) with WeChat's answer and unbinds it (unBindWx). */
@RunWith(RobolectricTestRunner.class)
public class WeChatBindTest {
    @Test
    public void bindAndUnbindWeChat() {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        AppHost.destroyFinished(); // Android's part: the finished login screen is gone, it takes no WeChat answer
        SharedPreferences prefs = main.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        PersonalInformationActivity profile = Account.openProfile(main);
        AppHost.cover(main);
        TextView wx = (TextView) profile.findViewById(R.id.tv_wx_info);
        // Before binding, the WeChat row reads 去设置.
        assertEquals("去设置", wx.getText().toString());

        AppHost.click(profile, R.id.rl_wx);
        WxBindActivity bind = AppHost.next(profile, WxBindActivity.class);
        AppHost.click(bind, R.id.btn_wx_bind);
        assertEquals("您手机尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());
        // WxBindActivity is covered while the answer arrives and uncovered afterwards, as when
        // WeChat's own screen is in front.
        AppHost.cover(bind);
        // System.nanoTime gives the authorisation code a value not used before in this run.
        AppHost.open(WXEntryActivity.class, WeChat.authorized("code" + System.nanoTime()));
        AppHost.uncover(bind);
        AppHost.waitFor("the binding", bind::isFinishing);
        AppHost.returnResult(bind, profile);
        JSONObject user = user(uid);
        assertFalse(user.optString("unionid").isEmpty());
        assertEquals(user.optString("unionid"), prefs.getString("unionid", null));
        // Once bound, the profile row shows the WeChat nickname the backend holds for the user.
        assertEquals(user.optString("wxnickname"), wx.getText().toString());

        AppHost.click(profile, R.id.rl_wx);
        WxBindActivity unbind = AppHost.next(profile, WxBindActivity.class);
        assertEquals(user.optString("wxnickname"), ((TextView) unbind.findViewById(R.id.tv_wx_info)).getText().toString());
        AppHost.click(unbind, R.id.rl_callback);
        // btn_ok confirms the unbinding in the dialog that rl_callback opened.
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        AppHost.waitFor("the unbinding", unbind::isFinishing);
        AppHost.returnResult(unbind, profile);
        // Unbinding leaves the unionid as an empty string, both on the backend and in the
        // preferences, rather than removing it.
        assertEquals("", user(uid).optString("unionid"));
        assertEquals("", prefs.getString("unionid", null));
        assertEquals("去设置", wx.getText().toString());
    }

    /**
     * Reads the user record for the uid from the state hook; it returns null when the users array
     * is empty.
     */
    private static JSONObject user(String uid) {
        return Backend.hook("state?uid=" + uid).optJSONArray("users").optJSONObject(0);
    }
}
