/*
 * Adds an own card and opens the send screen by swiping it up at a random place. A peer reports
 * itself as a receiver about 100 m away and waits to be listed. The person taps 发送, and the peer
 * gets the card, answers with an empty receipt, and later sees the app leave.
 */
package com.telvano.contactcard.exchange;

import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardReceiver;
import com.telvano.contactcard.dao.MyCardReceiversDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.exchange.SendActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → the card is swiped up → SendActivity reports the place (103), lists a receiver
 * nearby (104), sends the card (100) to the one the person taps, shows the receipt (101), records
 * the receiver, and says it leaves (105).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbySendTest {
    @Test
    public void theCardGoesToAReceiverNearby() throws Exception {
        MainActivity main = AppHost.start();
        MyCard mine = Exchange.addMyCard(main, "张三", "13900001111");
        double lat = 20 + Math.random() * 30, lon = 80 + Math.random() * 40;
        Exchange.setPlace(lat, lon);
        Exchange.swipeCardUp(main);
        // The swipe starts SendActivity asynchronously, so the test waits for the started intent
        // before taking it.
        AppHost.waitFor("the send screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        SendActivity send = AppHost.next(main, SendActivity.class);
        Exchange.awaitPlaceReported();

        try (Exchange.Peer li = new Exchange.Peer("peer" + System.nanoTime())) {
            // 李四 waits to receive 100 m away
            li.send(Exchange.MYPLUGIN, 103, Exchange.report("李四", Exchange.newUuid(), 1,
                    "latitude", lat + 0.0009, "longitude", lon, "direct", 1));
            // Returns the app's address once a 104 list names the own card's uuid.
            String app = li.awaitListed(104, mine.getUuid());
            AppHost.waitFor("李四 listed", () -> Screen.shows(send, "李四"));
            AppHost.click(Screen.find(send, "发送"));
            JSONObject card = li.awaitJson(100);
            assertEquals(mine.getUuid(), card.getString("uuid"));
            assertEquals("张三", card.getJSONArray("carditem").getJSONObject(0).getString("value"));
            // An empty 101 body is the receipt.
            li.send(app, 101, "");
            AppHost.waitFor("the receipt shown", () -> Screen.shows(send, "对方已接收名片"));
            List<MyCardReceiver> receivers = DaoFactory.createDao(MyCardReceiversDao.class).getReceiversByMyCardId(mine.getId());
            assertEquals(1, receivers.size());
            // The receiver is stored by the peer's uid plus "@ubuntu".
            assertEquals(li.uid + "@ubuntu", receivers.get(0).getJid());

            // Leaving the screen sends 105, which the peer sees as a 104 message with status 2 for
            // the own card.
            send.onBackPressed();
            AppHost.idle();
            JSONObject gone = li.awaitJson(104);
            assertEquals(2, gone.getInt("status"));
            assertEquals(mine.getUuid(), gone.getJSONArray("user").getJSONObject(0).getString("uuid"));
        }
    }
}
