package com.telvano.contactcard.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.WeChat;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The WeChat login from the login prompt of a card: WeChat's answer reaches WXEntryActivity while the app
 * is behind WeChat; back in front, MainActivity logs the user in through loginWxApp and opens the card.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginFromPromptTest {
    @Test
    public void weChatsAnswerLogsInAndOpensTheCard() throws Exception {
        MainActivity main = AppHost.start();
        AppHost.click(main, R.id.rb_name_card_holder);
        AppHost.waitFor("a card in the card holder", () -> Holder.firstCard(main) != null);
        AppHost.click(Holder.firstCard(main));
        Dialog prompt = AppHost.latestDialog();
        AppHost.click(prompt, R.id.iv_wx_login);
        assertEquals("您手机尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());

        // WeChat's screen is in front while the person grants the login; then it answers the app
        AppHost.cover(main);
        WXEntryActivity entry = AppHost.open(WXEntryActivity.class, WeChat.authorized("code" + System.nanoTime()));
        assertTrue(entry.isFinishing());
        AppHost.uncover(main);
        SharedPreferences p = main.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        AppHost.waitFor("the WeChat login", () -> "0".equals(p.getString("isTempUser", null)));
        JSONObject user = Backend.hook("state?uid=" + p.getString("uid", null)).getJSONArray("users").getJSONObject(0);
        assertEquals(user.getString("unionid"), p.getString("unionid", null));
        assertFalse(prompt.isShowing());
        CardHolderInfoNewActivity card = AppHost.next(main, CardHolderInfoNewActivity.class);
        assertEquals(1, card.getIntent().getIntExtra("jumpType", 0));
        assertEquals(ConfigPreUtil.getInt(main, "key_item", -1), card.getIntent().getIntExtra("id", -2));
    }
}
