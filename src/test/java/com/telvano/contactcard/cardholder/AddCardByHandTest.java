/*
 * Adds a card by hand through the running app after an SMS login, with a head photo taken by
 * camera and cropped. It then checks the result in three places: the stored card's items, the head
 * image fetched back over HTTP from the address the card holds, and the user's sync log on the
 * backend. The add screen has to finish before the card is looked up. The sync log is polled
 * because it can arrive after the save.
 */
package com.telvano.contactcard.cardholder;


import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 名片夹 → "+" → 手动添加, with a head photo: stored with its items, sync-logged, head uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AddCardByHandTest {
    @Test
    public void addsACardByHand() throws Exception {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        Holder.openTab(main);

        Holder.plus(main, "手动添加");
        AddCardHolderInfoNewActivity add = AppHost.next(main, AddCardHolderInfoNewActivity.class);
        Holder.type(add, "姓名", "韩梅梅");
        Holder.type(add, "职位", "采购经理");
        Holder.type(add, "单位", "远山贸易有限公司");
        Holder.type(add, "手机", "13800001111");
        Holder.type(add, "邮箱", "meimei@yuanshan.example");
        // the head: camera, then the crop app
        AppHost.click(add, R.id.iv_add_card_head);
        Screen.tapText(AppHost.latestDialog(), "拍照");
        // The picture bytes are kept so the downloaded head can be compared with them byte for
        // byte. The camera answer is given before the crop answer, in the order the add screen
        // asks for them.
        byte[] head = MyCards.picture(300, 300, "HEAD");
        MyCards.answerCamera(add, head);
        MyCards.answerCrop(add);
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the add screen to close", add::isFinishing);

        CardHolder card = Holder.waitForCard("韩梅梅");
        // Holder.item reads a card item by numeric key. The asserted values pair 13 with the
        // position, 7 with the company, 3 with the mobile and 6 with the mail.
        assertEquals("采购经理", Holder.item(card, 13));
        assertEquals("远山贸易有限公司", Holder.item(card, 7));
        assertEquals("13800001111", Holder.item(card, 3));
        assertEquals("meimei@yuanshan.example", Holder.item(card, 6));
        // the head is served back at the stored address
        String headUrl = card.getHeadimgurl();
        // The pattern requires https, a host of lowercase letters, dots and hyphens, the
        // /mobile/card/image/ path and a .jpg ending. The address itself is the failure message.
        assertTrue(headUrl, headUrl.matches("https://[a-z.-]+/mobile/card/image/.+\\.jpg"));
        try (InputStream in = new URL(headUrl).openStream()) {
            assertArrayEquals(head, in.readAllBytes());
        }
        // the backend got the sync log entry "uuid,0,1,<card>"
        AppHost.waitFor("the sync log", () -> Holder.syncedCard(uid, card.getUuid()) != null);
        // "1" is the operation the log records for an added card, as opposed to "13" for a delete
        // in BatchOperationsTest.
        assertEquals("1", Holder.syncOps(uid, card.getUuid()));
        JSONObject synced = Holder.syncedCard(uid, card.getUuid());
        assertTrue(synced.toString(), synced.toString().contains("韩梅梅") && synced.toString().contains("13800001111"));
        assertEquals(headUrl, synced.getString("headimgurl"));
        // the list shows it
        assertNotNull(Screen.find(main.getWindow().getDecorView(), "韩梅梅"));
    }
}
