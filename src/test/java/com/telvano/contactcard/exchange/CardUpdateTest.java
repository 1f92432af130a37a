/*
 * Drives the running app through a peer XMPP account that owns a card the app holds. The peer
 * sends three type-102 updates: one at a version the app treats as not newer, one for a uuid the
 * app does not hold, and one at version 2 with a changed name, phone and an added type-7 item.
 * Only the last may change the stored items and the card holder list.
 */
package com.telvano.contactcard.exchange;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The owner of a card I hold pushes its new version (102, as RemoteUpdateActivity sends
 * it to the card's receivers); the card holder takes it when the version is newer, and not
 * otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class CardUpdateTest {
    @Test
    public void aNewerVersionFromItsOwnerReplacesTheHeldCard() throws Exception {
        // Peer is closed by try-with-resources. Its name includes nanoTime so each run uses a new
        // account.
        try (Exchange.Peer wang = new Exchange.Peer("peer" + System.nanoTime())) {
            String uuid = Exchange.newUuid();
            int id = Exchange.holdCard(wang.uid, uuid, "王五", "13800003333");
            MainActivity main = AppHost.start();
            AppHost.click(main, R.id.rb_name_card_holder);
            AppHost.waitFor("王五 in the card holder", () -> Screen.shows(main, "王五"));
            // Messages sent before the app's XMPP login would not reach it, so the test waits
            // until the username starts with the lowercased uid plus "@".
            AppHost.waitFor("XMPP signed in", () -> XMPPHelper.getInstance().getUsername() != null
                    && XMPPHelper.getInstance().getUsername().startsWith(CommonUtil.getUserUid(main).toLowerCase() + "@"));
            String to = CommonUtil.getUserUid(main).toLowerCase() + "@ubuntu";

            // not newer: dropped
            wang.send(to, 102, Exchange.card(wang.uid, uuid, 1, "王五X", "13800009999").toString());
            // a card I do not hold (any more): dropped too, and later updates still come through
            wang.send(to, 102, Exchange.card(wang.uid, Exchange.newUuid(), 3, "赵六", "13800006666").toString());
            // newer: taken
            JSONObject newer = Exchange.card(wang.uid, uuid, 2, "王伍", "13800005555");
            // The extra type-7 item lets the final list check cover a field the held card did not
            // have before.
            newer.getJSONArray("carditem").put(new JSONObject().put("type", 7).put("typedescription", "单位").put("value", "星河科技"));
            wang.send(to, 102, newer.toString());
            // The wait keys on the stored version, which only a taken update raises to 2.
            AppHost.waitFor("the new version", () -> held(uuid).getVersion() == 2);
            assertEquals("王伍", DaoFactory.createDao(CardHolderItemDao.class).getNameByCardId(id));
            assertEquals("13800005555", DaoFactory.createDao(CardHolderItemDao.class).getPhoneByCardId(id));
            AppHost.waitFor("the list shows it", () -> Screen.shows(main, "王伍") && Screen.shows(main, "星河科技"));
        }
    }

    /**
     * Reads the held card fresh from the database each time, so waitFor sees changes made by the
     * app.
     */
    private static CardHolder held(String uuid) {
        return DaoFactory.createDao(CardHolderDao.class).getCardHolderByUuid(uuid);
    }
}
