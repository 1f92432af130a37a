/*
 * Signs in by SMS, turns on auto-save, and opens the receive screen at a random place. A peer then
 * reports itself as a sender nearby using type 103, reads the app's entry from the 104 list, and
 * sends its card with type 100. After the person taps 接收, the test checks the stored card, the two
 * exchange notes, the phone's contact names, the 101 receipt, and the sync-log records for the
 * card and its notes.
 */
package com.telvano.contactcard.exchange;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.RemarkExDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.HolderPhone;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.evenmore.SettingActivity;
import com.telvano.contactcard.ui.exchange.ReceiveActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → swipe down → ReceiveActivity reports the place (103) as a receiver, lists a
 * sender nearby (104); the sender's card (100) is taken when the person taps 接收: kept in the card
 * holder, sync-logged, noted (RemarkEx), saved to the phone's contacts (auto-save on), and the
 * sender gets the receipt (101).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyReceiveTest {
    @Test
    public void aCardFromASenderNearbyIsKept() throws Exception {
        HolderPhone.install();
        MainActivity main = AppHost.start();
        // A signed-in uid is needed because the sync records are read for that uid afterwards.
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        autoSaveOn(main);

        // Latitude falls between 20 and 50 and longitude between 80 and 120. The peer reports
        // 0.001 degrees east of the app's place, close enough to be listed.
        double lat = 20 + Math.random() * 30, lon = 80 + Math.random() * 40;
        Exchange.setPlace(lat, lon);
        Exchange.swipeDown(main);
        ReceiveActivity receive = AppHost.next(main, ReceiveActivity.class);
        // The app's own 103 report must arrive before the peer reports; otherwise the 104 list
        // could miss the app.
        Exchange.awaitPlaceReported();

        try (Exchange.Peer li = new Exchange.Peer("peer" + System.nanoTime())) {
            String liUuid = Exchange.newUuid();
            // The peer reports direct 2, while the app appears in the list with direct 1 as a
            // receiver.
            li.send(Exchange.MYPLUGIN, 103, Exchange.report("李四", liUuid, 1,
                    "latitude", lat, "longitude", lon + 0.001, "direct", 2));
            // the app is listed to 李四 as a receiver with a temporary name (no own card yet)
            JSONObject app = li.awaitJson(104).getJSONArray("user").getJSONObject(0);
            assertEquals(1, app.getInt("direct"));
            // With no own card yet, the app is listed under a nickname starting with temp_.
            assertTrue(app.getString("nickname").startsWith("temp_"));
            AppHost.waitFor("李四 listed", () -> Screen.shows(receive, "李四"));

            // The card goes to the address the app was listed under in the 104 message.
            li.send(app.getString("user"), 100, Exchange.card(li.uid, liUuid, 1, "李四", "13800002222").toString());
            AppHost.waitFor("李四's card offered", () -> Screen.shows(receive, "接收"));
            AppHost.click(Screen.find(receive, "接收"));
            // The receipt type 101 carries an empty body.
            assertEquals("", li.await(101).getBody());
            AppHost.waitFor("the card kept", () -> Screen.shows(receive, "接收成功"));
            CardHolder held = DaoFactory.createDao(CardHolderDao.class).getCardHolderByUuid(liUuid);
            assertEquals("李四", DaoFactory.createDao(CardHolderItemDao.class).getNameByCardId(held.getId()));
            // The notes are written after the card is stored, so the test waits for both of them.
            AppHost.waitFor("the exchange notes", () -> notes(liUuid).size() == 2);
            assertEquals(Arrays.asList("接收名片", "名片已自动保存到系统联系人"), notes(liUuid));
            assertTrue(contactNames().contains("李四"));
            AppHost.waitFor("the card and its notes in the sync log", () -> {
                String records = Exchange.syncRecords(uid).toString();
                // Splitting on "2: gives 3 pieces when exactly two remark records are present. The
                // held card appears under the key "0: plus its uuid.
                return records.contains("\"0:" + liUuid + "\"") && records.split("\"2:").length == 3;
            });
        }
    }

    /**
     * Collects the data text of each remark on the card, in the order the DAO returns them.
     */
    private static List<String> notes(String carduuid) {
        List<String> notes = new ArrayList<String>();
        for (RemarkEx r : DaoFactory.createDao(RemarkExDao.class).getRemarkExAllByCarduuid(carduuid)) {
            notes.add(r.getData());
        }
        return notes;
    }

    /** The names in the phone's contacts. */
    private static List<String> contactNames() {
        List<String> names = new ArrayList<String>();
        // Selects only structured-name data rows; column 0 is the display name.
        Cursor c = AppHost.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{StructuredName.DISPLAY_NAME},
                ContactsContract.Data.MIMETYPE + "=?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        // The cursor is closed once all rows have been read.
        c.close();
        return names;
    }

    /** 更多 → 系统设置 → 自动保存 on. */
    private static void autoSaveOn(MainActivity main) {
        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);
        // getChildAt(1) needs the list to be laid out already; the click passes position 1 and id
        // 1.
        more.performItemClick(more.getChildAt(1), 1, 1);
        // Idling lets the click start SettingActivity before AppHost.next looks for it.
        AppHost.idle();
        SettingActivity settings = AppHost.next(main, SettingActivity.class);
        AppHost.click(settings, R.id.tb_setting_autosave);
        // The test waits until the preference is really saved, not just until the toggle is
        // tapped.
        AppHost.waitFor("auto-save on", () -> ConfigPreUtil.getBoolean(main, "is_autosave_contectcard", false));
        // Finishing the settings screen brings the flow back to MainActivity.
        settings.finish();
    }
}
