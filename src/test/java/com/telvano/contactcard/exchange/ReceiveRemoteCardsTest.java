package com.telvano.contactcard.exchange;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.RemoteReceiveDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.BinderHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.exchange.RemoteExchangeReceiveActivity;
import com.telvano.contactcard.ui.exchange.web.RemoteExchangeSaveCardWebView;
import com.telvano.contactcard.ui.exchange.web.RemoteExchangeUpdateCardActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.view.badgeview.BGABadgeLinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cards sent to my number while I was away (109, held by exchange@remotecard) arrive when
 * I sign in (110), badge 名片夹 and its 新的名片 row, and in RemoteExchangeReceiveActivity a new
 * one is saved, a newer one of a card I hold updates it, a saved one opens, and one is deleted; the
 * saved one still reads as saved when the list is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BinderHost.class)
public class ReceiveRemoteCardsTest {
    @Test
    public void heldCardsArriveAndAreSavedUpdatedViewedAndDeleted() throws Exception {
        MainActivity main = AppHost.start();
        String mobile = Session.newMobile();
        String liUuid = Exchange.newUuid(), wangUuid = Exchange.newUuid();
        Exchange.holdCard("peer-wang", wangUuid, "王五", "13800003333");
        try (Exchange.Peer li = new Exchange.Peer("peer" + System.nanoTime())) {
            // two users send me their cards by my number before I sign in
            li.send(Exchange.REMOTECARD, 109, remoteCard(li, "李四", Exchange.card(li.uid, liUuid, 1, "李四", "13800002222"), "86" + mobile));
            li.send(Exchange.REMOTECARD, 109, remoteCard(li, "王五", Exchange.card("peer-wang", wangUuid, 2, "王五", "13800004444"), "86" + mobile));
            AppHost.waitFor("the cards held", () -> Exchange.pendingFor("m:" + mobile) == 2);
        }
        Session.loginBySms(main, mobile);
        AppHost.waitFor("the cards arrived", () -> main.getMessages().size() == 2);
        assertTrue(main.rbNameCardHolder.getBadgeViewHelper().isShowBadge());
        AppHost.click(main, R.id.rb_name_card_holder);
        BGABadgeLinearLayout newCards = (BGABadgeLinearLayout) main.findViewById(R.id.ll_item_friend);
        assertTrue(newCards.getBadgeViewHelper().isShowBadge());

        AppHost.click((View) newCards.getParent());
        RemoteExchangeReceiveActivity inbox = AppHost.next(main, RemoteExchangeReceiveActivity.class);
        AppHost.waitFor("the list", () -> Screen.shows(inbox, "李四") && Screen.shows(inbox, "王五"));
        assertTrue(Screen.shows(inbox, "请求向你发送名片"));
        assertTrue(Screen.shows(inbox, "请求向你更新名片"));

        // save 李四's new card
        Exchange.tapRow(Screen.find(inbox, "李四"));
        AppHost.waitFor("the save screen", () -> shadowOf(inbox).peekNextStartedActivity() != null);
        RemoteExchangeSaveCardWebView save = AppHost.next(inbox, RemoteExchangeSaveCardWebView.class);
        AppHost.click(save, R.id.tv_edit);
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        AppHost.waitFor("李四's card kept", () -> held(liUuid) != null);
        assertEquals("李四", DaoFactory.createDao(CardHolderItemDao.class).getNameByCardId(held(liUuid).getId()));
        AppHost.waitFor("李四's row saved", () -> Screen.shows(inbox, "已保存"));

        // update 王五's card, which I hold in an older version
        Exchange.tapRow(Screen.find(inbox, "王五"));
        AppHost.waitFor("the update screen", () -> shadowOf(inbox).peekNextStartedActivity() != null);
        RemoteExchangeUpdateCardActivity update = AppHost.next(inbox, RemoteExchangeUpdateCardActivity.class);
        AppHost.click(update, R.id.tv_multiplex_text);
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        // the card's row is written before its items: wait for both
        AppHost.waitFor("王五's card updated", () -> held(wangUuid).getVersion() == 2
                && "13800004444".equals(DaoFactory.createDao(CardHolderItemDao.class).getPhoneByCardId(held(wangUuid).getId())));
        AppHost.waitFor("王五's row updated", () -> Screen.shows(inbox, "已更新"));

        // view the saved one
        Exchange.tapRow(Screen.find(inbox, "李四"));
        AppHost.waitFor("the card opened", () -> shadowOf(inbox).peekNextStartedActivity() != null);
        Intent view = shadowOf(inbox).getNextStartedActivity();
        assertEquals(CardHolderInfoNewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(held(liUuid).getId(), view.getIntExtra("id", 0));
        assertEquals(5, view.getIntExtra("jumpType", 0));

        // delete 王五's record: a long press, then 删除 in the context menu
        View row = Screen.find(inbox, "王五");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ((ListView) row.getParent()).showContextMenuForChild(row);
        AppHost.idle();
        shadowOf((AlertDialog) AppHost.latestDialog()).clickOnItem(0);
        AppHost.idle();
        assertFalse(Screen.shows(inbox, "王五"));
        assertTrue(Screen.shows(inbox, "已保存"));
        AppHost.waitFor("the record deleted", () -> DaoFactory.createDao(RemoteReceiveDao.class).findTheCardWithStatus().size() == 1);

        // opened again, 李四's row still reads as a saved card
        inbox.finish();
        AppHost.click((View) newCards.getParent());
        RemoteExchangeReceiveActivity again = AppHost.next(main, RemoteExchangeReceiveActivity.class);
        AppHost.waitFor("the list", () -> Screen.shows(again, "李四"));
        assertTrue(Screen.shows(again, "请求向你发送名片") && Screen.shows(again, "已保存"));
    }

    private static CardHolder held(String uuid) {
        return DaoFactory.createDao(CardHolderDao.class).getCardHolderByUuid(uuid);
    }

    /** A 109 body as the app's remote send makes it. */
    private static String remoteCard(Exchange.Peer from, String nickname, JSONObject card, String touser) throws Exception {
        return new JSONObject().put("nickname", nickname).put("headurl", "").put("fromuser", from.jid().toLowerCase())
                .put("touser", touser).put("card", card).toString();
    }
}
