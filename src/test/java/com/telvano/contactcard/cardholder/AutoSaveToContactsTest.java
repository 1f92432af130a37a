/*
 * Checks that a received card is written to the phone's contacts only when the auto-save setting
 * is on. The test turns the setting on through the settings screen, opens and saves a card shared
 * by another account, and waits for exactly one matching contact with its mobile. It then turns
 * the setting off, receives a second card, and checks after a short pause that no contact was
 * written. HolderPhone.install runs before the app starts so the contact writes land where the
 * checks read them.
 */
package com.telvano.contactcard.cardholder;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.HolderPhone;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.evenmore.SettingActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * With 更多 → 系统设置 → auto-save on, a card received (here a shared card opened from its
 * copied code and saved) is written to the phone's contacts too; with it off, it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSaveToContactsTest {
    @Test
    public void savesReceivedCardsToContactsOnlyWhenSwitchedOn() {
        HolderPhone.install();
        MainActivity main = AppHost.start();
        // A per-run sharer id: "other" plus the first eight characters of a fresh uuid, in
        // lowercase.
        String other = "other" + CommonUtil.uuid().substring(0, 8).toLowerCase();

        autoSave(main, true);
        // After the sharer and card uuid, the arguments are key/value pairs for the card's items:
        // 1 the name, 3 the mobile and 7 the company.
        String code = Holder.otherPhoneSharesCard(other, CommonUtil.uuid(), 1, "钱多多", 3, "13612345678", 7, "多多商贸有限公司");
        receive(main, code);
        assertNotNull(Holder.waitForCard("钱多多"));
        // Contact writes may lag behind the card save, so the count is polled. It must be exactly
        // one, not just present.
        AppHost.waitFor("the contact 钱多多", () -> HolderPhone.count("钱多多") == 1);
        assertEquals(Arrays.asList("13612345678"), HolderPhone.values("钱多多", Phone.CONTENT_ITEM_TYPE));

        autoSave(main, false);
        String code2 = Holder.otherPhoneSharesCard(other, CommonUtil.uuid(), 1, "赵少少", 3, "13687654321");
        receive(main, code2);
        assertNotNull(Holder.waitForCard("赵少少"));
        // An absence cannot be waited for, so the test settles 500 ms and then asserts zero. A
        // write slower than that pause would not be caught.
        AppHost.settle(500);
        assertEquals(0, HolderPhone.count("赵少少"));
    }

    /** 更多 → 系统设置 → the auto-save switch to the given state, then back. */
    private static void autoSave(MainActivity main, boolean on) {
        AppHost.click(main, R.id.rb_even_more);
        Holder.tapRow((ListView) main.findViewById(R.id.lv_more), "系统设置");
        SettingActivity settings = AppHost.next(main, SettingActivity.class);
        // The switch toggles on each tap, so it is tapped only when the stored preference differs
        // from the wanted state. A missing preference counts as off.
        if (on != ConfigPreUtil.getBoolean(settings, "is_autosave_contectcard", false)) {
            AppHost.click(settings, R.id.tb_setting_autosave);
        }
        // The default here is !on, so a preference that was never written fails the check for
        // either state.
        assertEquals(on, ConfigPreUtil.getBoolean(settings, "is_autosave_contectcard", !on));
        // Going back and idling returns to MainActivity, ready for the next receive.
        settings.onBackPressed();
        AppHost.idle();
    }

    /** Opens the copied code's card and saves it (保存 → 是). */
    private static void receive(MainActivity main, String code) {
        CardHolderInfoNewActivity card = Holder.openCopiedCode(main, code);
        // The multiplex text view is the 保存 button. Holder.confirm then answers the dialog tagged
        // "save".
        AppHost.click(card, R.id.tv_multiplex_text);
        Holder.confirm(card, "save");
    }
}
