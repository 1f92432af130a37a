package com.telvano.contactcard.sync;

import android.content.Context;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.Sync;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A user who logged in on an earlier run starts the app: the stored token is checked by
 * refreshLogin (the backend's user data comes back: 更多 shows the name given on the other phone) and
 * the cards added elsewhere since the last sync come down (getSyncLogExv2 from the stored anchor).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSyncTest {
    @Test
    public void startRefreshesTheSessionAndSyncs() throws Exception {
        Context app = AppHost.app();
        final String mobile = Session.newMobile();
        Sync.OtherPhone other = Sync.OtherPhone.login(mobile);
        final String seen = other.addHeldCard("旧同步");

        // the earlier run on this phone: the SMS login stored the token and user, and pulled the data
        Sync.OtherPhone earlier = Sync.OtherPhone.login(mobile);
        app.getSharedPreferences("autologin", Context.MODE_PRIVATE).edit().putString("token", earlier.token)
                .putString("isTempUser", "0").putString("uid", earlier.uid).putString("mobile", "86" + mobile)
                .putString("nickname", "").commit();
        final boolean[] pulled = new boolean[1];
        new SyncUtils(app).getSyncData(earlier.uid, new SyncUtils.EndSyncRun() {
            @Override
            public void successSyncRun(int errorcode, String errormessage, String lastanthor) {
                pulled[0] = true;
            }

            @Override
            public void fialSyncRun(int errorcode, String errormessage) {
                throw new AssertionError("the earlier run's sync failed: " + errormessage);
            }
        });
        AppHost.waitFor("the earlier run's sync", () -> pulled[0]);
        assertEquals("旧同步", Sync.heldCards().get(seen));

        // meanwhile on the other phone
        other.rename("林同步");
        final String fresh = other.addHeldCard("新同步");

        MainActivity main = AppHost.start();
        AppHost.waitFor("the card added elsewhere", () -> Sync.heldCards().containsKey(fresh));
        assertEquals("新同步", Sync.heldCards().get(fresh));
        assertEquals("旧同步", Sync.heldCards().get(seen));
        assertEquals(Sync.serverSync(earlier.uid).optString("anchor"), Sync.anchor());
        AppHost.click(main, R.id.rb_name_card_holder);
        ListView holder = (ListView) main.findViewById(R.id.lv_all_contact);
        AppHost.waitFor("the card holder list", () -> Holder.position(holder, "新同步") >= 0);
        assertTrue(Holder.position(holder, "旧同步") >= 0);

        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);
        AppHost.waitFor("the user's name from the backend", () -> Screen.find(more, "林同步") != null);
    }
}
