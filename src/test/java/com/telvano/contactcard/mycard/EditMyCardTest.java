/*
 * Makes one card for a logged-in user and takes it through the detail and edit screens twice,
 * first to change the mobile and avatar, then to delete it. Each screen is opened by hand from the
 * intent its parent started for a result, and returnResult passes a finished screen's result up,
 * so the order of open, finish and returnResult is what carries a change to the detail screen and
 * on to MainActivity. openDetail records the request it used in the static lastDetailRequest,
 * which the test copies right after each call. mobileOf reads a card's type-3 item, the one
 * holding the mobile number here.
 */
package com.telvano.contactcard.mycard;

import android.view.View;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.card.CardInfoEditNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → the card's edit icon → CardHolderInfoNewActivity (jumpType 6) → 编辑 →
 * CardInfoEditNewActivity: the change (a mobile and a new avatar) is saved, sync-logged and sent by updateCardv2 and shown again;
 * 删除 removes the card (sync log "1,3") and, through result 212 to MainActivity, from the tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMyCardTest {
    @Test
    public void viewEditAndDeleteMyCard() {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        AppHost.click(main, R.id.rb_me);
        MyCard card = Exchange.addMyCard(main, "周明轩", "13911112222");
        // The detail screen is opened only once the backend holds the card.
        AppHost.waitFor("createCardv2", () -> MyCards.backendCard(card.getUuid()) != null);

        // the detail screen shows the card
        CardHolderInfoNewActivity detail = openDetail(main);
        ShadowActivity.IntentForResult fromMain = lastDetailRequest;
        // The detail screen fills in asynchronously, so the name is polled.
        AppHost.waitFor("the card shown", () -> "周明轩".equals(text(detail, R.id.tv_name)));
        assertTrue(Screen.shows(detail, "13911112222"));

        // 编辑: the mobile changed and saved
        AppHost.click(detail, R.id.tv_multiplex_text);
        // 编辑 starts the edit screen for a result from the detail activity.
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        CardInfoEditNewActivity edit = AppHost.open(CardInfoEditNewActivity.class, toEdit.intent);
        // MyCards.field finds the input showing the old number.
        MyCards.field(edit, "13911112222").setText("13933334444");
        AppHost.click(edit, R.id.iv_add_card_head);
        AppHost.click(AppHost.latestDialog(), R.id.camera_camera);
        MyCards.answerCamera(edit, MyCards.picture(300, 300, "NEW HEAD"));
        MyCards.answerCrop(edit);
        AppHost.click(edit, R.id.tv_multiplex_text);
        // Holder.confirm answers the save confirmation; the screen finishes once the save is done.
        Holder.confirm(edit, "save");
        AppHost.waitFor("the change saved", edit::isFinishing);
        // the card handed back holds the saved items only, not the old ones as well
        MyCard back = (MyCard) shadowOf(edit).getResultIntent().getSerializableExtra("myCard");
        assertEquals(MyCards.cardsInDb().get(0).getCarditem().size(), back.getCarditem().size());
        // Passing the edit result to the detail screen makes it show the changed card.
        AppHost.returnResult(edit, detail);
        AppHost.waitFor("the change shown", () -> Screen.shows(detail, "13933334444"));
        assertEquals("13933334444", mobileOf(MyCards.cardsInDb().get(0)));
        String head = MyCards.cardsInDb().get(0).getHeadimgurl();
        assertTrue(head, head.startsWith("https://cardapp.example/mobile/card/image/"));
        byte[] picture = MyCards.fetch(head);
        assertTrue(head + " is no JPEG", (picture[0] & 0xff) == 0xff && (picture[1] & 0xff) == 0xd8);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_head).getVisibility());
        AppHost.waitFor("updateCardv2", () -> head.equals(MyCards.backendCard(card.getUuid()).optString("headimgurl")));
        // The change is logged as "1,2" for this uuid.
        AppHost.waitFor("the sync log of the change", () -> MyCards.syncEntries(uid, card.getUuid()).contains("1,2"));
        AppHost.idle();
        // After idle, the tab in MainActivity shows the new number too.
        assertTrue(Screen.shows(main, "13933334444"));
        AppHost.click(detail, R.id.tv_multiplex_go_back);
        AppHost.returnResult(detail, main);

        // 删除: gone from the database, the sync log and the tab
        CardHolderInfoNewActivity detail2 = openDetail(main);
        ShadowActivity.IntentForResult fromMain2 = lastDetailRequest;
        // The second round goes the same way to the edit screen, this time to delete.
        AppHost.click(detail2, R.id.tv_multiplex_text);
        ShadowActivity.IntentForResult toEdit2 = shadowOf(detail2).getNextStartedActivityForResult();
        CardInfoEditNewActivity edit2 = AppHost.open(CardInfoEditNewActivity.class, toEdit2.intent);
        AppHost.click(edit2, R.id.btn_delete);
        Holder.confirm(edit2, "delete");
        AppHost.waitFor("the card deleted", edit2::isFinishing);
        AppHost.returnResult(edit2, detail2);
        // The detail screen finishes on its own when it gets the delete result from the edit
        // screen.
        assertTrue(detail2.isFinishing());
        // MainActivity handles the result and drops the card; with no cards left the tab shows its
        // add page text.
        AppHost.returnResult(detail2, main);
        assertTrue(MyCards.cardsInDb().isEmpty());
        assertFalse(Screen.shows(main, "周明轩"));
        assertTrue(Screen.shows(main, "＋ 添加名片"));
        AppHost.waitFor("the sync log of the delete", () -> MyCards.syncEntries(uid, card.getUuid()).contains("1,3"));
    }

    /**
     * Overwritten by each openDetail call.
     */
    private static ShadowActivity.IntentForResult lastDetailRequest;

    /** 我的 → the edit icon of the card shown: MainActivity starts the detail for result 112. */
    private static CardHolderInfoNewActivity openDetail(MainActivity main) {
        AppHost.click(main, R.id.rb_me);
        AppHost.passTime(1000); // the edit icon ignores a second tap within a short time
        AppHost.click(main, R.id.iv_edit);
        // The request is checked for code 112 and jumpType 6 before the detail screen is opened
        // from it.
        lastDetailRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(112, lastDetailRequest.requestCode);
        assertEquals(6, lastDetailRequest.intent.getIntExtra("jumpType", 0));
        return AppHost.open(CardHolderInfoNewActivity.class, lastDetailRequest.intent);
    }

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first type-3 value, or null when the card has none.
     */
    private static String mobileOf(MyCard card) {
        for (com.telvano.contactcard.bean.MyCardItem item : card.getCarditem()) {
            if (item.getType() == 3) {
                return item.getValue();
            }
        }
        return null;
    }
}
