/*
 * Drives a logged-in user through making a card by hand on the add screen, then checks the result
 * in four places: the tab, the local database, the backend record and the sync log. Each screen is
 * opened from the intent its parent started, and later steps rely on the rows and screens left by
 * earlier ones, so the steps must run in order. The helpers read back what was stored: customType
 * finds the type number given to a field type by its Chinese name, value takes one item of a card
 * by type, and assertJpeg downloads a URL and checks its bytes. setOnline switches the emulated
 * network, so the second, offline card reaches the backend only after connectivity is reported
 * back.
 */
package com.telvano.contactcard.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardItemDefine;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.addcardinfo.AddCardContactModeNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardDetailedInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddScanImgActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → "+" → 手动添加 → AddCardInfoNewActivity: the fields typed in, a custom contact field
 * type made in the picker (and one deleted there after the screen turns), a field from the detailed-info picker, an avatar from the camera and a QR-code image, saved to mycards/mycarditem,
 * sync-logged and sent by createCardv2; a card made offline is queued and sent once the app is online
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateMyCardTest {
    @Test
    public void createMyCardByHand() {
        MainActivity main = AppHost.start();
        // Logging in gives the user a uid, which the backend owner check and the sync log lookups
        // below depend on.
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);

        // The add screen is opened from the intent MainActivity started for a result, so
        // returnResult can later hand its result back to main and refresh the tab.
        ShadowActivity.IntentForResult started = MyCards.openManualAdd(main);
        AddCardInfoNewActivity add = AppHost.open(AddCardInfoNewActivity.class, started.intent);
        // Basic info rows are addressed by index; row 0 is the one read back at the end as the
        // type-1 item.
        MyCards.row(add, R.id.ll_add_card_basic_info, 0).setText("林小雨");
        MyCards.row(add, R.id.ll_add_card_basic_info, 1).setText("产品经理");
        MyCards.row(add, R.id.ll_add_card_basic_info, 2).setText("星河科技有限公司");
        MyCards.row(add, R.id.ll_add_card_contact_method, 0).setText("13900001111");

        // a custom contact field type made by mistake, deleted from its long-press menu after the screen turns
        AppHost.click(add, R.id.tv_add_card_contact_method);
        // The picker is whatever activity the add screen started next, taken from that pending
        // start.
        AddCardContactModeNewActivity opened = AppHost.next(add, AddCardContactModeNewActivity.class);
        ListView first = (ListView) opened.findViewById(R.id.lv_items);
        // The last row of the list is the entry that creates a new field type; tapping it opens a
        // naming dialog, and idle lets the dialog show before latestDialog reads it.
        first.performItemClick(null, first.getAdapter().getCount() - 1, 0);
        AppHost.idle();
        AlertDialog mistake = (AlertDialog) AppHost.latestDialog();
        ((TextView) mistake.findViewById(R.id.et_add_group)).setText("网店");
        AppHost.click(mistake.getButton(AlertDialog.BUTTON_POSITIVE));
        // The long press is fired before the rotation, so its menu dialog has to survive on the
        // rotated activity, where it is found by the tag "longfunc".
        first.getOnItemLongClickListener().onItemLongClick(first, null, Holder.position(first, "网店"), 0);
        // rotate returns a new activity instance; first and opened belong to the old one, so every
        // later lookup goes through picker.
        AddCardContactModeNewActivity picker = AppHost.rotate(opened);
        Screen.tapText(Holder.fragmentDialog(picker, "longfunc"), "删除");
        ListView fields = (ListView) picker.findViewById(R.id.lv_items);
        // Holder.position gives a negative index when no row shows the text.
        assertTrue(Holder.position(fields, "网店") < 0);

        // a custom contact field type, made in the field picker and chosen there
        fields.performItemClick(null, fields.getAdapter().getCount() - 1, 0);
        AppHost.idle();
        AlertDialog name = (AlertDialog) AppHost.latestDialog();
        ((TextView) name.findViewById(R.id.et_add_group)).setText("微店");
        AppHost.click(name.getButton(AlertDialog.BUTTON_POSITIVE));
        // After a type is added, it sits just above the add entry: with n rows, the entry is n-1
        // and 微店 is n-2.
        fields.performItemClick(null, fields.getAdapter().getCount() - 2, 0);
        // The confirm button closes the picker and adds a row for the chosen type to the contact
        // section.
        AppHost.click(picker, R.id.tv_multiplex_text);
        assertTrue(picker.isFinishing());
        // The type number is read from the field type table, not from the screen.
        int custom = customType("微店");
        assertTrue("custom types are numbered from 100", custom >= 100);
        int contactRows = ((android.widget.LinearLayout) add.findViewById(R.id.ll_add_card_contact_method)).getChildCount();
        // The new row is appended last, so its index is the child count minus one.
        MyCards.row(add, R.id.ll_add_card_contact_method, contactRows - 1).setText("xinghe-shop");

        // a system field from the detailed-info picker
        AppHost.click(add, R.id.tv_add_card_detailed_info);
        AddCardDetailedInfoNewActivity details = AppHost.next(add, AddCardDetailedInfoNewActivity.class);
        ListView detailFields = (ListView) details.findViewById(R.id.lv_items);
        // The row whose tv_text_field reads 网址 is tapped; like the custom row, it is appended last
        // to the detailed section.
        Exchange.tapRow(MyCards.rowWithText(detailFields, R.id.tv_text_field, "网址"));
        AppHost.click(details, R.id.tv_multiplex_text);
        int detailRows = ((android.widget.LinearLayout) add.findViewById(R.id.ll_add_card_detailed_info)).getChildCount();
        MyCards.row(add, R.id.ll_add_card_detailed_info, detailRows - 1).setText("www.xinghe.example");

        // the avatar: camera, then crop
        AppHost.click(add, R.id.iv_add_card_head);
        // camera_camera picks the camera in the picture source dialog; answerCamera then feeds
        // back a 300x300 picture and answerCrop answers the crop step.
        AppHost.click(AppHost.latestDialog(), R.id.camera_camera);
        MyCards.answerCamera(add, MyCards.picture(300, 300, "AVATAR"));
        MyCards.answerCrop(add);

        // a QR-code image: camera, crop, uploaded at once
        AppHost.click(add, R.id.rl_add_scan_img);
        AddScanImgActivity scan = AppHost.next(add, AddScanImgActivity.class);
        AppHost.click(scan, R.id.iv_add_scan);
        AppHost.click(AppHost.latestDialog(), R.id.camera_camera);
        MyCards.answerCamera(scan, MyCards.picture(240, 240, "QR"));
        MyCards.answerCrop(scan);
        ListView scans = (ListView) scan.findViewById(R.id.lv_items);
        // The upload runs in the background; the list holds its single entry only once it
        // finishes.
        AppHost.waitFor("the QR image uploaded", () -> scans.getAdapter().getCount() == 1);
        // the camera and the crop app answer OK but write no picture: nothing is added, and the progress closes
        AppHost.settle(1000); // a new second, so a new photo file name
        AppHost.click(scan, R.id.iv_add_scan);
        AppHost.click(AppHost.latestDialog(), R.id.camera_camera);
        // An OK result with an empty Intent carries no picture; idle lets the screen start the
        // crop request before it is looked up.
        shadowOf(scan).receiveResult(MyCards.nextForResult(scan, MediaStore.ACTION_IMAGE_CAPTURE).intent, Activity.RESULT_OK, new Intent());
        AppHost.idle();
        shadowOf(scan).receiveResult(MyCards.nextForResult(scan, "com.android.camera.action.CROP").intent, Activity.RESULT_OK, new Intent());
        // The progress dialog must close even though nothing was written, and the count stays at
        // the one upload from before.
        AppHost.waitFor("the progress closed", () -> !AppHost.latestDialog().isShowing());
        assertEquals(1, scans.getAdapter().getCount());
        AppHost.click(scan, R.id.tv_multiplex_text);
        // Confirming the scan screen marks the QR image section of the add screen as added.
        assertEquals("已添加", ((TextView) add.findViewById(R.id.tv_add_scan_img_hide)).getText().toString());

        AppHost.click(add, R.id.btn_add);
        // Saving finishes the add screen only after the card is stored; returnResult then passes
        // the result to main so the tab shows it.
        AppHost.waitFor("the card saved", add::isFinishing);
        AppHost.returnResult(add, main);

        // on the tab, in the database, in the sync log and on the backend
        assertTrue(Screen.shows(main, "林小雨"));
        // Only this card is in the database, since the test made no other.
        List<MyCard> cards = MyCards.cardsInDb();
        assertEquals(1, cards.size());
        MyCard card = cards.get(0);
        assertEquals("林小雨", value(card, 1));
        assertEquals("13900001111", value(card, 3));
        assertEquals("xinghe-shop", value(card, custom));
        assertEquals("www.xinghe.example", value(card, 11));
        // The QR image is stored as a type-10000 item holding its uploaded URL.
        String qr = value(card, 10000);
        assertTrue(qr, qr.startsWith("https://"));
        assertJpeg(qr);
        String head = card.getHeadimgurl();
        assertTrue(head, head.startsWith("https://cardapp.example/mobile/card/image/"));
        assertJpeg(head);
        // createCardv2 runs in the background; backendCard returns null until the backend knows
        // the uuid.
        AppHost.waitFor("createCardv2 on the backend", () -> MyCards.backendCard(card.getUuid()) != null);
        JSONObject onServer = MyCards.backendCard(card.getUuid());
        // The owner is compared in lower case.
        assertEquals(uid.toLowerCase(), onServer.optString("owner"));
        assertEquals(head, onServer.optString("headimgurl"));
        AppHost.waitFor("the sync log", () -> MyCards.syncEntries(uid, card.getUuid()).contains("1,1"));

        // offline: saved here, the create request queued, and sent when the app is online again
        setOnline(main, false);
        ShadowActivity.IntentForResult started2 = MyCards.openManualAdd(main);
        AddCardInfoNewActivity add2 = AppHost.open(AddCardInfoNewActivity.class, started2.intent);
        MyCards.row(add2, R.id.ll_add_card_basic_info, 0).setText("林小雨二");
        AppHost.click(add2, R.id.btn_add);
        AppHost.waitFor("the offline card saved", add2::isFinishing);
        AppHost.returnResult(add2, main);
        assertEquals(2, MyCards.cardsInDb().size());
        // The test takes the second card of the list as the offline one.
        String uuid2 = MyCards.cardsInDb().get(1).getUuid();
        // Pending create requests are kept in the preference file "filename_card_uuid" under
        // "createcardv2"; the uuid being there means its request is queued.
        assertTrue(ConfigPreUtil.getStringForFile(main, "filename_card_uuid", "createcardv2", "").contains(uuid2));
        assertNull(MyCards.backendCard(uuid2));
        setOnline(main, true);
        // The queue is polled for up to 40000 ms until the uuid leaves it, and only then is the
        // backend checked.
        AppHost.waitFor("the queued card sent", () -> !ConfigPreUtil.getStringForFile(main, "filename_card_uuid",
                "createcardv2", "").contains(uuid2), 40000);
        assertNotNull(MyCards.backendCard(uuid2));
    }

    /** The host's part of a network change: the connection state and Android's broadcast. */
    private static void setOnline(MainActivity main, boolean online) {
        // The active network is set first and the broadcast sent after, so receivers reading the
        // state on CONNECTIVITY_ACTION see the new value; idle runs them.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    private static int customType(String name) {
        // Returns the first type whose Chinese name matches; with none, the AssertionError names
        // the missing type.
        for (CardItemDefine d : DaoFactory.createDao(CardItemDefineDao.class).findAllCardItemDefine()) {
            if (name.equals(d.getItemname_cn())) {
                return d.getItemtype();
            }
        }
        throw new AssertionError("no field type " + name);
    }

    /**
     * Returns the first item of the type, or null when the card has none, so assertEquals fails
     * cleanly instead of throwing.
     */
    private static String value(MyCard card, int type) {
        for (MyCardItem item : card.getCarditem()) {
            if (item.getType() == type) {
                return item.getValue();
            }
        }
        return null;
    }

    /**
     * JPEG data begins with the bytes FF D8; each byte is masked with 0xff because Java bytes are
     * signed, so the first one would otherwise compare as -1, and length over 100 rules out a
     * near-empty body.
     */
    private static void assertJpeg(String url) {
        byte[] b = MyCards.fetch(url);
        assertNotNull(b);
        assertTrue(url + " is no JPEG", b.length > 100 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
    }
}
