/*
 * Checks sending my card to a typed mobile number, including the SEND_SMS permission path. A
 * second user is signed in with that number. A single tap must therefore both open an SMS composer
 * with a share link to my card and deliver a 109 message addressed to "86" plus the number. The
 * first tap happens with the permission denied and must only raise the refusal toast. The composer
 * is looked for only after the permission is granted and the button is tapped again.
 */
package com.telvano.contactcard.exchange;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.Sync;
import com.telvano.contactcard.ui.exchange.EvenMoreExchangeCardModeActivity;
import com.telvano.contactcard.ui.exchange.SendToNumberActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → "+" → 发至号码: the person types a mobile number; the SMS composer opens with a
 * link to the card (setWxCardSharev2), and the user with that number gets the card over XMPP (109).
 */
@RunWith(RobolectricTestRunner.class)
public class SendToNumberTest {
    @Test
    public void theNumberGetsATextAndItsUserTheCard() throws Exception {
        MainActivity main = AppHost.start();
        MyCard mine = Exchange.addMyCard(main, "张三", "13900001111");
        String wangMobile = Session.newMobile();
        // The peer's uid comes from signing in with wangMobile, which ties the XMPP receiver to
        // the number typed below.
        try (Exchange.Peer wang = new Exchange.Peer(Sync.OtherPhone.login(wangMobile).uid)) {
            wang.send(Exchange.REMOTECARD, 110, "{\"message\":\"hello\"}");

            AppHost.click(main, R.id.tv_add_even_more);
            EvenMoreExchangeCardModeActivity more = AppHost.next(main, EvenMoreExchangeCardModeActivity.class);
            AppHost.click(more, R.id.rl_send_to_number);
            SendToNumberActivity send = AppHost.next(more, SendToNumberActivity.class);
            ((EditText) send.findViewById(R.id.et_phone)).setText(wangMobile);
            // the text-message permission refused: nothing is sent, and once it is granted the
            // next tap sends
            shadowOf(AppHost.app()).denyPermissions(Manifest.permission.SEND_SMS);
            AppHost.click(send, R.id.btn_phone_number_next_next_step);
            AppHost.passTime(600);
            // Refuses the permission at the screen's request; the toast checked next must follow
            // from that refusal.
            Exchange.refusePermissions(send, Manifest.permission.SEND_SMS);
            assertEquals("短信权限已被禁止！", ShadowToast.getTextOfLatestToast());
            shadowOf(AppHost.app()).grantPermissions(Manifest.permission.SEND_SMS);
            // The same button again, now that the permission is held; only this tap is expected to
            // start the composer.
            AppHost.click(send, R.id.btn_phone_number_next_next_step);
            AppHost.passTime(600);

            AppHost.waitFor("the SMS composer", () -> shadowOf(send).peekNextStartedActivity() != null);
            Intent composer = shadowOf(send).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, composer.getAction());
            assertEquals("smsto:" + wangMobile, composer.getDataString());
            String body = composer.getStringExtra("sms_body");
            assertTrue(body, body.startsWith("张三向你发送一张名片,查看请点击 https://cards.example/mobile/card/share/"));
            // sharedCardOf reads the card id out of the link, so the text must point at my card's
            // uuid and not merely have the right prefix.
            assertEquals(mine.getUuid(), Exchange.sharedCardOf(body));

            JSONObject sent = wang.awaitJson(109);
            assertEquals(mine.getUuid(), sent.getJSONObject("card").getString("uuid"));
            // The number is addressed with the 86 prefix, the same form the receiving test uses
            // when it builds touser.
            assertEquals("86" + wangMobile, sent.getString("touser"));
        }
    }
}
