package com.telvano.contactcard.sync;

import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.Sync;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cloud sync: cards added, edited and deleted on one phone (held cards with their synced remarks,
 * deleted from the edit screen and from the list; my own card) reach the backend's log through
 * setSyncLogExv2 and come down to a second phone of the same user through getSyncLogExv2 when it
 * starts; a change made while behind is refused (-1), the missed log applied and the change sent again;
 * with nothing new (-3) nothing changes; with an anchor the backend does not know (-1) the full data is
 * pulled (getSyncDataExv2) and merged.
 * <p>
 * The second phone is this app with that phone's own data: the card tables and anchor the app held
 * right after the login's sync (when both phones were in step) are put back in place of this phone's,
 * and the app runs what it runs when MainActivity comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Test
    public void changesOnOnePhoneComeDownToTheOther() throws Exception {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        final String uid = CommonUtil.getUserUid(main);
        AppHost.waitFor("the login's sync", () -> !"0".equals(Sync.anchor()));
        final String lucy = Sync.uuidOf(Sync.heldCards(), "露西");
        Sync.Device secondPhone = Sync.Device.save();

        // this phone: a held card added by hand (its remark is synced with it), then edited; the sample
        // card deleted from its edit screen; a card with a remark deleted from the list; my own card
        // added, then edited
        Sync.addHeldCard(main, "王同步");
        final String wang = Sync.uuidOf(Sync.heldCards(), "王同步");
        waitServer(uid, "the new held card", r -> r.containsKey("0:" + wang) && remarkOf(r, wang) != null);
        Sync.editHeldCard(main, "王同步", "经理");
        waitServer(uid, "the edit", r -> "经理".equals(Sync.itemIn(r.get("0:" + wang), 13)));
        Sync.deleteHeldCardFromEdit(main, "露西");
        waitServer(uid, "the delete", r -> !r.containsKey("0:" + lucy));
        Sync.addHeldCard(main, "李删除");
        final String li = Sync.uuidOf(Sync.heldCards(), "李删除");
        waitServer(uid, "the card to delete", r -> remarkOf(r, li) != null);
        final String liRemark = remarkOf(Sync.serverRecords(uid), li);
        Sync.deleteHeldCard(main, "李删除");
        waitServer(uid, "the delete with its remark", r -> !r.containsKey("0:" + li) && !r.containsKey("2:" + liRemark));
        Exchange.addMyCard(main, "我自己", "13800000002");
        final String me = Sync.uuidOf(Sync.myCards(), "我自己");
        waitServer(uid, "my new card", r -> r.containsKey("1:" + me));
        Sync.editMyCard(main, "我自己", "总监");
        waitServer(uid, "my card's edit", r -> "总监".equals(Sync.itemIn(r.get("1:" + me), 13)));

        Map<String, JSONObject> server = Sync.serverRecords(uid);
        String remark = remarkOf(server, wang);
        assertEquals("手动添加", server.get("2:" + remark).optString("data"));
        assertEquals("我自己", Sync.nameIn(server.get("1:" + me)));
        assertEquals(Arrays.asList("0,1," + lucy, "0,1," + wang, "2,1," + remark, "0,2," + wang, "0,3," + lucy,
                "0,1," + li, "2,1," + liRemark, "0,3," + li, "2,3," + liRemark, "1,1," + me, "1,2," + me), Sync.serverLog(uid));

        // the second phone starts: what was logged since its anchor comes down
        secondPhone.restore();
        assertEquals(Collections.singletonMap(lucy, "露西"), Sync.heldCards());
        Sync.launchSync(main);
        assertEquals(Collections.singletonMap(wang, "王同步"), Sync.heldCards());
        assertEquals("经理", Sync.heldItem(wang, 13));
        assertEquals(Collections.singletonMap(wang, Collections.singletonList("手动添加")), Sync.remarks());
        assertEquals(Collections.singletonMap(me, "我自己"), Sync.myCards());
        assertEquals("总监", Sync.myItem(me, 13));
        assertEquals(Sync.serverSync(uid).optString("anchor"), Sync.anchor());
        AppHost.click(main, R.id.rb_name_card_holder);
        ListView holder = (ListView) main.findViewById(R.id.lv_all_contact);
        assertTrue(Holder.position(holder, "王同步") >= 0);
        assertEquals(-1, Holder.position(holder, "露西"));

        // a change on the second phone while it is behind: the backend refuses its anchor (-1), the phone
        // applies what it missed and sends its change again
        secondPhone.restore();
        Sync.addHeldCard(main, "周落后");
        final String zhou = Sync.uuidOf(Sync.heldCards(), "周落后");
        // with its remark: both are sent, so the anchor moves twice
        waitServer(uid, "the card added while behind", r -> r.containsKey("0:" + zhou) && remarkOf(r, zhou) != null);
        AppHost.waitFor("the missed changes applied", () -> Sync.heldCards().containsKey(wang));
        assertEquals(new TreeSet<String>(Arrays.asList(wang, zhou)), Sync.heldCards().keySet());
        assertEquals(Collections.singletonMap(me, "我自己"), Sync.myCards());
        AppHost.waitFor("the anchor after the resend", () -> Sync.serverSync(uid).optString("anchor").equals(Sync.anchor()));

        // nothing new (-3): starting again changes nothing
        String anchor = Sync.anchor();
        List<Object> before = Arrays.asList(Sync.heldCards(), Sync.myCards(), Sync.remarks());
        Sync.launchSync(main);
        assertEquals(before, Arrays.asList(Sync.heldCards(), Sync.myCards(), Sync.remarks()));
        assertEquals(anchor, Sync.anchor());

        // an anchor the backend never gave (-1): the full data comes down and is merged; the card only
        // this phone still holds goes up again
        secondPhone.restore("1");
        Sync.launchSync(main);
        assertEquals("王同步", Sync.heldCards().get(wang));
        assertEquals("露西", Sync.heldCards().get(lucy));
        assertEquals(Collections.singletonMap(me, "我自己"), Sync.myCards());
        assertEquals(Collections.singletonList("手动添加"), Sync.remarks().get(wang));
        assertTrue(Sync.serverRecords(uid).containsKey("0:" + lucy));
        assertEquals(Sync.serverSync(uid).optString("anchor"), Sync.anchor());
    }

    /** The uuid of the synced remark the backend holds for a card, or null. */
    static String remarkOf(Map<String, JSONObject> records, String carduuid) {
        for (Map.Entry<String, JSONObject> e : records.entrySet()) {
            if (e.getKey().startsWith("2:") && carduuid.equals(e.getValue().optString("carduuid"))) {
                return e.getKey().substring(2);
            }
        }
        return null;
    }

    interface RecordsCheck {
        boolean holds(Map<String, JSONObject> records);
    }

    static void waitServer(final String uid, String what, final RecordsCheck check) {
        AppHost.waitFor(what + " on the backend", () -> check.holds(Sync.serverRecords(uid)));
    }
}
