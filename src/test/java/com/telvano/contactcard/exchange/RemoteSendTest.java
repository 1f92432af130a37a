/*
 * Checks that remote sending routes each picked contact by whether they use the app. Two contacts
 * are held: one under the peer's uid, and one under "#" with a fresh mobile number. After both are
 * picked and the send is confirmed, the peer must receive a 109 message carrying my card. The app
 * must then open its SMS screen for the other contact. Its composer intent has to address that
 * number and carry a share link that leads back to my card's uuid.
 */
package com.telvano.contactcard.exchange;

import android.content.Intent;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.cardholder.secondary.SecondaryOperation;
import com.telvano.contactcard.ui.exchange.EvenMoreExchangeCardModeActivity;
import com.telvano.contactcard.ui.exchange.RemoteExchangeActivity;
import com.telvano.contactcard.ui.exchange.RemoteSendGroupCardHolderNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → "+" → 远程发送 → 未分组 → the person picks two held contacts and sends: the one
 * who uses the app gets the card over XMPP (109 through exchange@remotecard), the one who does not
 * gets an SMS with a share link the backend made (setWxCardSharev2).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSendTest {
    @Test
    public void heldContactsGetTheCardByXmppOrSms() throws Exception {
        MainActivity main = AppHost.start();
        MyCard mine = Exchange.addMyCard(main, "张三", "13900001111");
        // The peer stays open for the whole test so it can still receive the 109;
        // try-with-resources closes it even when an assertion fails.
        try (Exchange.Peer li = new Exchange.Peer("peer" + System.nanoTime())) {
            li.send(Exchange.REMOTECARD, 110, "{\"message\":\"hello\"}");
            Exchange.holdCard(li.uid, Exchange.newUuid(), "李四", "13800002222");
            String wangPhone = Session.newMobile();
            Exchange.holdCard("#", Exchange.newUuid(), "王五", wangPhone);

            AppHost.click(main, R.id.tv_add_even_more);
            EvenMoreExchangeCardModeActivity more = AppHost.next(main, EvenMoreExchangeCardModeActivity.class);
            AppHost.click(more, R.id.rl_long_distance_sendcard);
            RemoteExchangeActivity remote = AppHost.next(more, RemoteExchangeActivity.class);
            // Waiting on the exact group label covers the asynchronous loading of the groups, and
            // the row is then found by that same text.
            AppHost.waitFor("the groups", () -> Screen.shows(remote, "未分组 (3)"));
            Exchange.tapRow(Screen.find(remote, "未分组 (3)"));
            RemoteSendGroupCardHolderNewActivity pick = AppHost.next(remote, RemoteSendGroupCardHolderNewActivity.class);
            AppHost.waitFor("the contacts", () -> Screen.shows(pick, "王五"));
            Exchange.tapRow(Screen.find(pick, "李四"));
            Exchange.tapRow(Screen.find(pick, "王五"));
            // The send button's label carries the count of picked contacts, so finding "发送(2)"
            // also confirms that both taps selected a row.
            AppHost.click(Screen.find(pick, "发送(2)"));
            AppHost.click(AppHost.latestDialog(), R.id.btn_ok);

            // 李四 uses the app: the card comes to him through exchange@remotecard
            JSONObject sent = li.awaitJson(109);
            assertEquals(mine.getUuid(), sent.getJSONObject("card").getString("uuid"));
            assertEquals("张三", sent.getString("nickname"));
            // startsWith tolerates anything after the username in fromuser. Both sides are
            // lowercased, as the 109 bodies built elsewhere in these tests also lowercase the
            // sender's jid.
            assertTrue(sent.getString("fromuser").startsWith(XMPPHelper.getInstance().getUsername().toLowerCase()));

            // 王五 does not: the person sends him a text with the link to the card
            AppHost.waitFor("the SMS screen", () -> shadowOf(pick).peekNextStartedActivity() != null);
            SecondaryOperation sms = AppHost.next(pick, SecondaryOperation.class);
            AppHost.waitFor("王五's number", () -> Screen.shows(sms, wangPhone));
            Exchange.tapRow(Screen.find(sms, wangPhone));
            AppHost.click(Screen.find(sms, "发送"));
            // Advances the app's clock before looking for the composer, so that work the screen
            // schedules for later gets to run.
            AppHost.passTime(600);
            AppHost.waitFor("the SMS composer", () -> shadowOf(sms).peekNextStartedActivity() != null);
            Intent composer = shadowOf(sms).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, composer.getAction());
            assertEquals("smsto:" + wangPhone, composer.getDataString());
            String body = composer.getStringExtra("sms_body");
            // The body is passed as the failure message, so a mismatch shows the whole text.
            assertTrue(body, body.startsWith("张三向你发送一张名片,查看请点击 https://app-host.example/mobile/card/share/"));
            assertEquals(mine.getUuid(), Exchange.sharedCardOf(body));
        }
    }
}
