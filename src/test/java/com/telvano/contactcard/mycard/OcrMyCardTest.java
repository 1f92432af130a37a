/*
 * Makes a card from a photo: an image is written to external storage, picked through
 * CameraActivity's album, confirmed in ShowPicActivity, and the add screen that MainActivity then
 * starts for request 124 is checked for the values read from it. Saving it must put the card on
 * the tab, with the mobile as a type-3 item.
 */
package com.telvano.contactcard.mycard;

import android.net.Uri;
import android.os.Environment;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.camera.CameraActivity;
import com.telvano.contactcard.utils.camera.ShowPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → "+" → 拍自己名片 → CameraActivity → (the album's picture of my paper card) →
 * ShowPicActivity → 确定: the backend's cardOcrv2 reads it with tesseract and the add screen opens
 * filled with what it read; saved, the card is on the tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrMyCardTest {
    @Test
    public void createMyCardFromPhoto() throws Exception {
        MainActivity main = AppHost.start();
        // camera_phone picks the photo route in the add dialog; idle lets CameraActivity start.
        AppHost.click(MyCards.openAddPicker(main), R.id.camera_phone);
        AppHost.idle();
        CameraActivity camera = AppHost.next(main, CameraActivity.class);

        // the album holds a photo of my paper card
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/paper-card.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        // The card's text lines are passed to MyCards.picture; they are what the reading step must
        // return.
        out.write(MyCards.picture(1200, 700, "Alice Walker", "Sales Manager", "Acme Trading Co., Ltd.",
                "Mobile: 139 1234 5678", "alice@acme-trading.com"));
        out.close();
        AppHost.click(camera, R.id.tv_camera_album);
        // answerGallery hands back the file URI as the album's pick.
        MyCards.answerGallery(camera, Uri.fromFile(photo));
        ShowPicActivity show = AppHost.next(camera, ShowPicActivity.class);
        AppHost.click(show, R.id.capure_ok);

        // The reading is done by the backend, so the wait allows up to 120000 ms; ShowPicActivity
        // finishes when the answer arrives.
        AppHost.waitFor("the OCR answer", show::isFinishing, 120000);
        // The add screen is started from main, not from the preview, with request code 124.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(124, started.requestCode);
        AddCardInfoNewActivity add = AppHost.open(AddCardInfoNewActivity.class, started.intent);
        assertEquals("Alice Walker", MyCards.row(add, R.id.ll_add_card_basic_info, 0).getText().toString());
        MyCards.field(add, "Sales Manager");
        // The number printed as "139 1234 5678" is expected with its spaces removed.
        MyCards.field(add, "13912345678");
        MyCards.field(add, "alice@acme-trading.com");

        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the card saved", add::isFinishing);
        AppHost.returnResult(add, main);
        assertTrue(Screen.shows(main, "Alice Walker"));
        MyCard card = MyCards.cardsInDb().get(0);
        // The flag turns true if any type-3 item holds the number, whatever its position.
        boolean mobile = false;
        for (MyCardItem item : card.getCarditem()) {
            mobile |= item.getType() == 3 && item.getValue().equals("13912345678");
        }
        assertTrue(mobile);
    }
}
