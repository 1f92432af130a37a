/*
 * Drives the QR exchange end to end on a Robolectric main screen, with the camera shadowed by
 * CameraHost. After my card is added, the bitmap on the QR screen is decoded back to text. That
 * text must carry the scheme prefix, my card's uuid and my name. A second user's card is then
 * rendered as a code and fed to the scanner through CameraHost. The test checks both the
 * card-holder record stored for it and the detail screen the scanner starts.
 */
package com.telvano.contactcard.exchange;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.CameraHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.exchange.EvenMoreExchangeCardModeActivity;
import com.telvano.contactcard.ui.exchange.VerificationCodeExchangeActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.qrcode.CaptureActivity;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → "+" → 二维码交换 shows my card as a QR code; its scan button opens CaptureActivity,
 * which reads the other user's code from the camera and keeps that card in the card holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraHost.class)
public class QrExchangeTest {
    @Test
    public void myCardIsShownAsACodeAndTheOtherUsersCodeIsKept() throws Exception {
        MainActivity main = AppHost.start();
        MyCard mine = Exchange.addMyCard(main, "张三", "13900001111");

        AppHost.click(main, R.id.tv_add_even_more);
        EvenMoreExchangeCardModeActivity more = AppHost.next(main, EvenMoreExchangeCardModeActivity.class);
        AppHost.click(more, R.id.rl_password);
        VerificationCodeExchangeActivity qr = AppHost.next(more, VerificationCodeExchangeActivity.class);
        // The drawable must be a BitmapDrawable. Decoding the very bitmap on screen checks what a
        // camera would read, not just what the activity meant to encode.
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        String text = QrcodeUtils.getInstance().decode(shown);
        assertTrue(text.startsWith("qrcard://"));
        assertTrue(text.contains(mine.getUuid()));
        assertTrue(text.contains("张三"));

        AppHost.click(qr, R.id.iv_scan);
        CaptureActivity capture = AppHost.next(qr, CaptureActivity.class);
        // The preview surface is reported as created before any picture is shown, the same order a
        // real camera preview follows.
        CameraHost.surfaceCreated((SurfaceView) capture.findViewById(R.id.capture_preview));
        String liUuid = Exchange.newUuid();
        CameraHost.show(Exchange.qrOfCard("peer-li", liUuid, "李四", "13800002222"));
        // peek leaves the queued intent in place, so the getNext call below still receives it.
        AppHost.waitFor("the card opened", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent detail = shadowOf(capture).getNextStartedActivity();
        // The lookup uses the uuid put into the scanned code; if the scanner did not store the
        // card, held is null and the next line throws instead of failing an assertion.
        CardHolder held = DaoFactory.createDao(CardHolderDao.class).getCardHolderByUuid(liUuid);
        assertEquals("李四", DaoFactory.createDao(CardHolderItemDao.class).getNameByCardId(held.getId()));
        assertEquals(CardHolderInfoNewActivity.class.getName(), detail.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing id or jumpType extra fails the check
        // rather than being skipped.
        assertEquals(held.getId(), detail.getIntExtra("id", 0));
        assertEquals(5, detail.getIntExtra("jumpType", 0));
    }
}
