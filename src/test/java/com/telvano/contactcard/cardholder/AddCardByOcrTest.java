/*
 * Adds a card from a photo of a paper card. The test writes a generated JPEG into the album folder
 * and hands it to CameraActivity as the gallery's answer. It then lets ShowPicActivity send the
 * image for recognition and waits for the add screen that opens with the recognised fields. After
 * saving, it checks the stored items, two remarks in the user's sync data, and that the photo can
 * be downloaded back unchanged. The remark checks need the photo path read from the add screen's
 * intent before it closes.
 */
package com.telvano.contactcard.cardholder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.camera.CameraActivity;
import com.telvano.contactcard.utils.camera.ShowPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 名片夹 → "+" → 拍名片识别添加 → CameraActivity (a photo of a paper card from the album) →
 * ShowPicActivity → 确定: the backend's OCR (cardOcrv2, tesseract) reads the card, the add screen
 * opens filled with it (ocrcardholder), and the saved card keeps the photo as a synced remark
 * (ocrimgurl).
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardByOcrTest {
    @Test
    public void addsACardFromAPhoto() throws Exception {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        Holder.openTab(main);
        Holder.plus(main, "拍名片识别添加");
        CameraActivity camera = AppHost.next(main, CameraActivity.class);

        // the album holds a photo of a paper card
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/card-of-bob.jpg");
        // DCIM may not exist yet in the test's storage, and the FileOutputStream below would fail
        // without its folder.
        photo.getParentFile().mkdirs();
        // The text lines drawn into the image are what recognition should read. The mobile is
        // drawn with spaces, yet the saved item is later expected without them ("13822223333").
        byte[] jpeg = MyCards.picture(1200, 690, "Bob Miller", "Purchasing Manager", "Northwind Traders Co., Ltd.",
                "Mobile: 138 2222 3333", "bob@northwind.example");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg);
        }
        AppHost.click(camera, R.id.tv_camera_album);
        // The album button starts an activity for a result. The test takes that request, drops the
        // same start from the plain started list, then answers it with the photo's file URI as the
        // gallery would.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).getNextStartedActivity(); // the gallery's part: it hands back the photo
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShowPicActivity show = AppHost.next(camera, ShowPicActivity.class);
        AppHost.click(show, R.id.capure_ok);
        // The recognition round trip has its own 120000 ms limit. The test waits until
        // ShowPicActivity has started its next activity.
        AppHost.waitFor("the OCR answer", () -> shadowOf(show).peekNextStartedActivity() != null, 120000);

        AddCardHolderInfoNewActivity add = AppHost.next(show, AddCardHolderInfoNewActivity.class);
        LinearLayout basic = (LinearLayout) add.findViewById(R.id.ll_add_card_basic_info);
        // The first child of the basic-info block holds the name field, which must already carry
        // the recognised name.
        assertEquals("Bob Miller", ((EditText) basic.getChildAt(0).findViewById(R.id.et_add)).getText().toString());
        // ocrimgurl is a path, not a full address. It is read now because the add screen finishes
        // on save, and later it is joined to the backend host and searched for in the remarks.
        String ocrImgurl = add.getIntent().getStringExtra("ocrimgurl");
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the add screen to close", add::isFinishing);

        CardHolder bob = Holder.waitForCard("Bob Miller");
        assertEquals("Purchasing Manager", Holder.item(bob, 13));
        assertEquals("13822223333", Holder.item(bob, 3));
        assertEquals("bob@northwind.example", Holder.item(bob, 6));
        // the photo is kept with the card as a remark, and the backend serves it
        AppHost.waitFor("the photo remark", () -> Holder.syncedRemarks(uid).stream()
                .anyMatch(r -> r.contains(bob.getUuid()) && r.contains(ocrImgurl)));
        try (InputStream in = new URL("https://contacts.example" + ocrImgurl).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
        // A second remark, containing 识别添加, records how the card was added.
        AppHost.waitFor("the remark of how it was added", () -> Holder.syncedRemarks(uid).stream()
                .anyMatch(r -> r.contains(bob.getUuid()) && r.contains("识别添加")));
    }
}
