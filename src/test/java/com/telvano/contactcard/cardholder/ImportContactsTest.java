/*
 * Seeds the phone's contact store with four people before the app starts, logs in, and imports
 * three of them through the more tab. It then checks the stored cards and the backend sync log.
 * The fourth contact is never tapped, so it must not become a card.
 */
package com.telvano.contactcard.cardholder;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.HolderPhone;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.evenmore.ImportSysContactsActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 更多 → 导入名片 → 确定 → the chosen phone contacts become held cards, reported to the sync log. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactsTest {
    @Test
    public void importsPhoneContacts() {
        HolderPhone.install();
        // The dashed number is expected back as 13811112233, so the dashes are stripped on import.
        HolderPhone.add("卫东", Phone.CONTENT_ITEM_TYPE, "138-1111-2233", Email.CONTENT_ITEM_TYPE, "weidong@mail.example");
        HolderPhone.add("柳青", Phone.CONTENT_ITEM_TYPE, "13922334455");
        // A Latin name with accents is imported and then found by the same name.
        HolderPhone.add("José Núñez", Phone.CONTENT_ITEM_TYPE, "13611112222");
        HolderPhone.add("不导入", Phone.CONTENT_ITEM_TYPE, "13700000000");
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);

        AppHost.click(main, R.id.rb_even_more);
        Holder.tapRow((ListView) main.findViewById(R.id.lv_more), "导入名片");
        // bt_positive confirms the prompt shown before the import screen opens.
        AppHost.click(AppHost.latestDialog(), R.id.bt_positive);
        ImportSysContactsActivity importing = AppHost.next(main, ImportSysContactsActivity.class);
        // The list is looked up inside the wait, since it may not exist until the contacts have
        // loaded.
        AppHost.waitFor("the phone's contacts", () -> importing.findViewById(R.id.lv_syscont) != null
                && Holder.position((ListView) importing.findViewById(R.id.lv_syscont), "柳青") >= 0);
        ListView contacts = (ListView) importing.findViewById(R.id.lv_syscont);
        Holder.tapRow(contacts, "卫东");
        Holder.tapRow(contacts, "柳青");
        Holder.tapRow(contacts, "José Núñez");
        AppHost.click(importing, R.id.tv_import);
        AppHost.waitFor("the import", importing::isFinishing);

        // waitForCard holds until the first card is stored. The other cards are then read at once
        // with Holder.card.
        CardHolder wei = Holder.waitForCard("卫东");
        assertEquals("13811112233", Holder.item(wei, 3));
        assertEquals("weidong@mail.example", Holder.item(wei, 6));
        assertEquals("13922334455", Holder.item(Holder.card("柳青"), 3));
        assertEquals("13611112222", Holder.item(Holder.card("José Núñez"), 3));
        assertNull(Holder.card("不导入"));
        // The sync log is read under the logged-in uid and the card's uuid. The test first waits
        // for the entry to appear, then checks its content for the stripped number.
        AppHost.waitFor("the import in the sync log", () -> Holder.syncedCard(uid, wei.getUuid()) != null);
        assertTrue(Holder.syncedCard(uid, wei.getUuid()).toString().contains("13811112233"));
    }
}
