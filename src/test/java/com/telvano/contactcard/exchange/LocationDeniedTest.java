package com.telvano.contactcard.exchange;

import android.Manifest;

import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.ui.exchange.ReceiveActivity;
import com.telvano.contactcard.ui.exchange.SendActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending and receiving nearby without the location permission: the location fails (MessageEvent 10) and the send and
 * receive screens ask for the permission again (Android 6 and later; the GPS and app-settings
 * dialogs are the branch for older Android); when the person refuses, the screen closes. (Under
 * Robolectric the screens' wait for a place, SystemClock.sleep, also runs their 21 s countdown out.)
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDeniedTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void withoutLocationTheScreensAskAgainAndCloseWhenRefused() throws Exception {
        MainActivity main = AppHost.start();
        Exchange.addMyCard(main, "张三", "13900001111");
        shadowOf(AppHost.app()).denyPermissions(LOCATION);

        Exchange.swipeCardUp(main);
        AppHost.waitFor("the send screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        SendActivity send = AppHost.next(main, SendActivity.class);
        Exchange.refusePermissions(send, LOCATION);
        assertTrue(send.isFinishing());

        Exchange.swipeDown(main);
        ReceiveActivity receive = AppHost.next(main, ReceiveActivity.class);
        Exchange.refusePermissions(receive, LOCATION);
        assertTrue(receive.isFinishing());
    }
}
