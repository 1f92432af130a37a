/*
 * Drives the app through Robolectric: after an SMS login it adds two cards by hand, edits one
 * card's phone and deletes it from its detail screen, then deletes the other card from the list.
 * Each step is checked in three places: the screen, the local card store read through Holder, and
 * the backend sync log read under the user's uid. Results from the edit screen are handed back to
 * the detail screen by hand, because Robolectric does not deliver them itself.
 */
package com.telvano.contactcard.cardholder;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoEditNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A held card is edited and deleted from its detail screen (编辑 → CardHolderInfoEditNewActivity),
 * another is deleted from the list's long-press menu; the backend gets each change in the sync log.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDeleteCardTest {
    @Test
    public void editsAndDeletesHeldCards() {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        // The login has to come before this call, because the sync log is read under this uid
        // later in the test.
        String uid = CommonUtil.getUserUid(main);
        Holder.openTab(main);
        // The uuids are kept because the sync log is looked up by uid and card uuid, and a deleted
        // card can no longer be found by its name.
        String zhou = Holder.addByHand(main, "姓名", "周杰", "手机", "13911110000").getUuid();
        String sun = Holder.addByHand(main, "姓名", "孙丽", "手机", "13922220000").getUuid();

        // edit from the detail screen
        CardHolderInfoNewActivity detail = Holder.open(main, "周杰");
        AppHost.click(detail, R.id.tv_multiplex_text); // 编辑
        CardHolderInfoEditNewActivity edit = AppHost.next(detail, CardHolderInfoEditNewActivity.class);
        Holder.type(edit, "手机", "13911119999");
        AppHost.click(edit, R.id.btn_add);
        AppHost.waitFor("the edit to be saved", edit::isFinishing);
        // Passes the edit screen's result code and intent back to the detail screen under the
        // intent it started. The detail screen only refreshes and shows the new number after this.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHost.idle();
        assertTrue(Screen.find(detail.getWindow().getDecorView(), "13911119999") != null);
        CardHolder edited = Holder.card("周杰");
        assertEquals("13911119999", Holder.item(edited, 3));
        // A card added by hand and then edited once is expected to be at version 2.
        assertEquals(2, edited.getVersion());
        // The whole op string is compared, so one logged op too many or too few for this card
        // keeps the wait from ending.
        AppHost.waitFor("the edit in the sync log", () -> "12".equals(Holder.syncOps(uid, zhou)));
        assertTrue(Holder.syncedCard(uid, zhou).toString().contains("13911119999"));

        // delete from the detail screen (编辑 → 删除)
        AppHost.click(detail, R.id.tv_multiplex_text);
        CardHolderInfoEditNewActivity edit2 = AppHost.next(detail, CardHolderInfoEditNewActivity.class);
        AppHost.click(edit2, R.id.btn_delete);
        Holder.confirm(edit2, "delete");
        // Deleting from the edit screen closes both the edit screen and the detail screen that
        // opened it.
        AppHost.waitFor("the card deleted", () -> edit2.isFinishing() && detail.isFinishing());
        assertNull(Holder.card("周杰"));
        AppHost.waitFor("the delete in the sync log", () -> "123".equals(Holder.syncOps(uid, zhou)));
        assertNull(Holder.syncedCard(uid, zhou));

        // delete from the list: long-press → 删除
        Holder.longPress(main, "孙丽");
        // The long-press menu is a dialog fragment, and it is found by its tag.
        Screen.tapText(Holder.fragmentDialog(main, "LongGroupCardHolder"), "删除");
        Holder.confirm(main, "delete");
        AppHost.waitFor("the card deleted", () -> Holder.card("孙丽") == null);
        AppHost.waitFor("the delete in the sync log", () -> "13".equals(Holder.syncOps(uid, sun)));
        // The list row is checked last, after the store and the log, by searching the main
        // window's views for the name.
        AppHost.waitFor("the list without it", () -> Screen.find(main.getWindow().getDecorView(), "孙丽") == null);
    }
}
