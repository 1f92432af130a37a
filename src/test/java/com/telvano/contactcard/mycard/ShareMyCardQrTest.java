/*
 * Taps the scan icon for a card just made, waits for the dialog's QR image, saves it and follows
 * the saved file back to the server. decode reads the saved picture's pixels with ZXing's
 * QRCodeReader to get the link; the code at the link's end is looked up in the backend state for
 * this user and must point to the card's uuid, and the page at the link must show the name.
 */
package com.telvano.contactcard.mycard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 我的 → the scan icon: setWxCardSharev2 gives the share link of the card shown, QrcodeUtils
 * shows it as a QR code, and the picture saved from the dialog decodes back to that link, whose page
 * shows the card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareMyCardQrTest {
    @Test
    public void shareMyCardAsQrCode() throws Exception {
        MainActivity main = AppHost.start();
        MyCard card = Exchange.addMyCard(main, "许清然", "13955556666");

        AppHost.click(main, R.id.iv_my_scan);
        // The link comes from setWxCardSharev2 first, so the dialog's iv_qrcode gets its drawable
        // only later; the check polls for it.
        AppHost.waitFor("the QR code shown", () -> {
            Dialog d = AppHost.latestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.iv_qrcode) != null
                    && ((ImageView) d.findViewById(R.id.iv_qrcode)).getDrawable() != null;
        });
        Dialog dialog = AppHost.latestDialog();
        AppHost.click(dialog, R.id.btn_savescan);
        // The saved path is reported only in the toast; the text after the prefix is taken as the
        // file path.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("二维码已保存到"));
        File saved = new File(toast.substring("二维码已保存到".length()));
        assertTrue(saved.getPath(), saved.getPath().startsWith(DirectoryContances.SB_CARD_CONTACTCARD_PATH) && saved.isFile());

        String link = decode(BitmapFactory.decodeFile(saved.getPath()));
        assertTrue(link, link.startsWith("https://cardshare.example/mobile/card/share/"));
        // The code is the text after the last '/', so ".../share/abc" gives "abc".
        String code = link.substring(link.lastIndexOf('/') + 1);
        // The backend state is asked for the lower-case uid, and its shares are keyed by code.
        JSONObject share = Backend.hook("state?uid=" + CommonUtil.getUserUid(main).toLowerCase()).getJSONObject("shares").getJSONObject(code);
        assertEquals(card.getUuid(), share.getString("uuid"));
        String page = new String(MyCards.fetch(link), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("许清然"));
    }

    /**
     * Pixels are copied row by row with a stride of the width, turned into luminance, binarized
     * and decoded; decode throws when it finds no code, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        assertNotNull(bitmap);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
