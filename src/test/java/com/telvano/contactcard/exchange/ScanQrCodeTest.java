package com.telvano.contactcard.exchange;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.CameraHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.qrcode.CaptureActivity;
import com.telvano.contactcard.ui.qrcode.CaptureSettingActivity;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three scanners the app offers, each shown a code by the camera: 名片夹 "+" → 扫一扫
 * keeps a scanned card in the card holder; 发现 → 扫一扫 opens a scanned address in the app's
 * browser; 我的 → 添加名片 → 扫名片二维码 makes a scanned card one of my own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraHost.class)
public class ScanQrCodeTest {
    @Test
    public void eachScannerTakesWhatTheCameraSees() throws Exception {
        MainActivity main = AppHost.start();

        // 名片夹 "+" → 扫一扫: someone's card goes into the card holder and opens
        AppHost.click(main, R.id.rb_name_card_holder);
        AppHost.click(main, R.id.tv_add_card);
        AppHost.click(AppHost.latestDialog(), R.id.scan);
        CaptureSettingActivity holderScan = AppHost.next(main, CaptureSettingActivity.class);
        String liUuid = Exchange.newUuid();
        Intent opened = scan(holderScan, Exchange.qrOfCard("peer-li", liUuid, "李四", "13800002222"));
        assertEquals(CardHolderInfoNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(DaoFactory.createDao(CardHolderDao.class).getIdByUuid(liUuid), opened.getIntExtra("id", -1));

        // 发现 → 扫一扫: an address opens in the app's browser
        AppHost.click(main, R.id.rb_discovery);
        ListView discover = (ListView) main.findViewById(R.id.lv_discover);
        discover.performItemClick(discover.getChildAt(1), 1, 1);
        CaptureSettingActivity discoverScan = AppHost.next(main, CaptureSettingActivity.class);
        opened = scan(discoverScan, QrcodeUtils.getInstance().createQRCode("https://share.example/event/42", 300));
        assertEquals(WebViewLoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://share.example/event/42", opened.getStringExtra("loginUrl"));

        // 我的 → 添加名片 → 扫名片二维码: the scanned card is filled into the add screen and saved as mine
        AppHost.click(main, R.id.rb_me);
        AppHost.click(main, R.id.btn_add_card_even_more);
        AppHost.click(AppHost.latestDialog(), R.id.scan);
        CaptureActivity myScan = AppHost.next(main, CaptureActivity.class);
        scanInto(myScan, Exchange.qrOfCard("", Exchange.newUuid(), "王五", "13800003333"));
        ShadowActivity.IntentForResult add = Exchange.startedForResult(myScan, AddCardInfoNewActivity.class);
        AddCardInfoNewActivity addScreen = AppHost.open(AddCardInfoNewActivity.class, add.intent);
        AppHost.click(addScreen, R.id.btn_add);
        AppHost.waitFor("the scanned card saved", addScreen::isFinishing);
        shadowOf(myScan).receiveResult(add.intent, shadowOf(addScreen).getResultCode(), shadowOf(addScreen).getResultIntent());
        AppHost.idle();
        List<MyCard> mine = DaoFactory.createDao(MyCardsDao.class).getAllMyCardWithItems();
        assertEquals(1, mine.size());
        assertEquals("王五", mine.get(0).getCarditem().get(0).getValue());
        assertEquals("13800003333", mine.get(0).getCarditem().get(1).getValue());
    }

    /** The camera shows the scanner a picture; returns the screen the scanner opens. */
    private static Intent scan(Activity scanner, android.graphics.Bitmap picture) {
        scanInto(scanner, picture);
        AppHost.waitFor("the scanner's answer", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        return shadowOf(scanner).getNextStartedActivity();
    }

    private static void scanInto(Activity scanner, android.graphics.Bitmap picture) {
        while (shadowOf(scanner).getNextStartedActivityForResult() != null) {
            // starts before this scan
        }
        while (shadowOf(scanner).getNextStartedActivity() != null) {
            // the same
        }
        CameraHost.surfaceCreated((SurfaceView) scanner.findViewById(R.id.capture_preview));
        CameraHost.show(picture);
        AppHost.waitFor("the code read", () -> shadowOf(scanner).peekNextStartedActivity() != null
                || shadowOf(scanner).peekNextStartedActivityForResult() != null);
    }
}
