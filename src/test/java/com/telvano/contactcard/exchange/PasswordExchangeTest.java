/*
 * Waits for the temporary account created at start to sign in to XMPP, and checks that the backend
 * marks it temporary. It adds an own card and goes to the code screen, where 7777 is refused and a
 * random code accepted. Two peers then report the same code with type 106. 李四 asks first and the
 * person agrees, so the app answers with its card. The person then asks 王五, who answers with his
 * card. Afterwards only 王五 is recorded as a receiver, and leaving the screen is announced to him.
 */
package com.telvano.contactcard.exchange;

import android.widget.EditText;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardReceiver;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.MyCardReceiversDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.exchange.EvenMoreExchangeCardModeActivity;
import com.telvano.contactcard.ui.exchange.ExchangeCardActivity;
import com.telvano.contactcard.ui.exchange.PasswordExchangeAcitvity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The temporary account the app registers at its start signs in to
 * XMPP; two users who enter the same 4-digit code are listed to each other and swap cards.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordExchangeTest {
    @Test
    public void usersWithTheSameCodeAreListedToEachOtherAndSwapCards() throws Exception {
        MainActivity main = AppHost.start();
        // The uid must not be empty and the XMPP username must start with it lowercased plus "@"
        // before anything is sent.
        AppHost.waitFor("XMPP signed in as the temporary account", () -> {
            String uid = CommonUtil.getUserUid(main);
            String user = XMPPHelper.getInstance().getUsername();
            return !uid.isEmpty() && user != null && user.startsWith(uid.toLowerCase() + "@");
        });
        // The test expects checkUserIsRegist to return "1" for the temporary account.
        assertEquals("1", CommonUtil.checkUserIsRegist(main));
        String uid = CommonUtil.getUserUid(main);
        // The backend's state hook lists the uid's account with temp set to true.
        assertTrue(Backend.hook("state?uid=" + uid).getJSONArray("users").getJSONObject(0).getBoolean("temp"));
        MyCard mine = Exchange.addMyCard(main, "张三", "13900001111");

        AppHost.click(main, R.id.tv_add_even_more);
        EvenMoreExchangeCardModeActivity more = AppHost.next(main, EvenMoreExchangeCardModeActivity.class);
        AppHost.click(more, R.id.rl_two_dimension_code);
        PasswordExchangeAcitvity pw = AppHost.next(more, PasswordExchangeAcitvity.class);
        enter(pw, "7777");
        AppHost.waitFor("the simple code refused", () -> "密码过于简单".equals(ShadowToast.getTextOfLatestToast()));
        // No exchange screen is started for a refused code.
        assertNull(shadowOf(pw).peekNextStartedActivity());
        // The code falls between 2000 and 8999; for example, Math.random() 0.5 gives 2000 + 3500 =
        // 5500.
        String code = String.valueOf(2000 + (int) (Math.random() * 7000));
        enter(pw, code);
        AppHost.waitFor("the exchange screen", () -> shadowOf(pw).peekNextStartedActivity() != null);
        ExchangeCardActivity ex = AppHost.next(pw, ExchangeCardActivity.class);
        // The app's announcement of the code is awaited, so that the peers' reports can be matched
        // against it.
        Exchange.awaitAnnounced(code);

        try (Exchange.Peer li = new Exchange.Peer("peer" + System.nanoTime());
             Exchange.Peer wang = new Exchange.Peer("peer" + System.nanoTime())) {
            // 李四 enters the same code: each side lists the other
            String liUuid = Exchange.newUuid();
            // A 106 report carries the code under "password", the same code the app entered.
            li.send(Exchange.MYPLUGIN, 106, Exchange.report("李四", liUuid, 1, "password", code));
            // awaitListed returns the app's address from a 107 list that names the own card's
            // uuid.
            String app = li.awaitListed(107, mine.getUuid());
            AppHost.waitFor("李四 listed", () -> Screen.shows(ex, "李四"));

            // 李四 asks (100 with his card); the person agrees: the app keeps his card and answers with its own (101)
            li.send(app, 100, Exchange.card(li.uid, liUuid, 1, "李四", "13800002222").toString());
            AppHost.waitFor("李四's request shown", () -> Screen.shows(ex, "同意"));
            AppHost.click(Screen.find(ex, "同意"));
            JSONObject answer = li.awaitJson(101);
            assertEquals(mine.getUuid(), answer.getString("uuid"));
            AppHost.waitFor("李四's card kept", () -> held(liUuid) != null);

            // 王五 enters the code too; the person asks him (100 with my card), he answers with his (101)
            String wangUuid = Exchange.newUuid();
            wang.send(Exchange.MYPLUGIN, 106, Exchange.report("王五", wangUuid, 1, "password", code));
            // Both peers see the app under the same address.
            assertEquals(app, wang.awaitListed(107, mine.getUuid()));
            AppHost.waitFor("王五 listed", () -> Screen.shows(ex, "王五"));
            // 交换 sends a 100 message with the own card to 王五, whose 101 answer carries his card.
            AppHost.click(Screen.find(ex, "交换"));
            JSONObject request = wang.awaitJson(100);
            assertEquals(mine.getUuid(), request.getString("uuid"));
            wang.send(app, 101, Exchange.card(wang.uid, wangUuid, 1, "王五", "13800003333").toString());
            AppHost.waitFor("王五's card kept", () -> held(wangUuid) != null);
            List<MyCardReceiver> receivers = DaoFactory.createDao(MyCardReceiversDao.class).getReceiversByMyCardId(mine.getId());
            // Only 王五, whom the person asked, is recorded as a receiver; answering 李四's request
            // leaves no receiver row.
            assertEquals(1, receivers.size());
            assertEquals(wang.uid + "@ubuntu", receivers.get(0).getJid());

            // leaving the screen tells the others (108 → 107 status 2)
            ex.onBackPressed();
            AppHost.idle();
            assertEquals(2, wang.awaitJson(107).getInt("status"));
        }
    }

    /**
     * Reads the held card fresh from the database, so the waits see the app's writes.
     */
    private static CardHolder held(String uuid) {
        return DaoFactory.createDao(CardHolderDao.class).getCardHolderByUuid(uuid);
    }

    /** Types the code into the four boxes and taps 开始. */
    private static void enter(PasswordExchangeAcitvity pw, String code) {
        // The code must have exactly four characters, one digit for each box, in order.
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        for (int i = 0; i < 4; i++) {
            ((EditText) pw.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        // Tapping begin submits whatever the four boxes hold.
        AppHost.click(pw, R.id.begin);
    }
}
