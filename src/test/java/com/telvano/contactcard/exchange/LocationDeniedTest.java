package com.telvano.contactcard.exchange;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.ui.exchange.ReceiveActivity;
import com.telvano.contactcard.ui.exchange.SendActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 27/28 without the location permission: the location fails (MessageEvent 10) and the send and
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
        refuseLocation(send);
        assertTrue(send.isFinishing());

        Exchange.swipeDown(main);
        ReceiveActivity receive = AppHost.next(main, ReceiveActivity.class);
        refuseLocation(receive);
        assertTrue(receive.isFinishing());
    }

    /**
     * The system's permission dialog, asked for the location, and the person's refusal (each
     * location request still open is answered to this screen; another screen's is not its own).
     */
    private static void refuseLocation(Activity screen) {
        final List<ShadowActivity.IntentForResult> asks = new ArrayList<ShadowActivity.IntentForResult>();
        AppHost.waitFor("the location asked for", () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    asks.add(next);
                }
            }
            return !asks.isEmpty();
        });
        for (ShadowActivity.IntentForResult ask : asks) {
            String[] asked = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertEquals(Arrays.asList(LOCATION), Arrays.asList(asked));
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, answer);
        }
        AppHost.idle();
    }
}
