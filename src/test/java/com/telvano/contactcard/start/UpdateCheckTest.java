/*
 * Swaps the backend's appversion for a newer 2.0, starts the main screen and checks the update
 * dialog's text. Pressing the dialog's positive button must start a browser view of the download
 * url. The backend is then set to 1.0 and a new start must show no new dialog. The values saved at
 * the beginning are put back in the finally block, so later tests see the backend as it was.
 */
package com.telvano.contactcard.start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * At the main screen's start the app asks the backend for the latest version: a newer one
 * offers the update (which opens its download page in the browser), the same one offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void newerVersionOffersTheUpdateSameVersionNone() {
        // The current appversion is kept so the finally block can put it back.
        JSONObject was = Backend.hook("appversion").optJSONObject("appversion");
        // nanoTime makes the url unique, so a matching intent can only come from this run's
        // dialog.
        String url = "https://download.example/contactcard/cc-" + System.nanoTime() + ".apk";
        Backend.hook("appversion?version=2.0&message=" + Backend.enc("更快的名片识别") + "&url=" + Backend.enc(url));
        try {
            MainActivity main = AppHost.start();
            // The latest-dialog getter stays null until some AlertDialog has been shown.
            AppHost.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            String message = shadowOf(offer).getMessage().toString();
            assertTrue(message, message.contains("发现新版本：2.0") && message.contains("更快的名片识别"));
            AppHost.click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
            // The click queues the browser intent, and getNextStartedActivity takes it from the
            // main screen's queue.
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(url, browser.getDataString());

            // the backend's latest is the version running: the next start offers nothing
            Backend.hook("appversion?version=1.0");
            // The launch must still reach a next screen.
            assertNotNull(AppHost.awaitNextActivity(StartUp.launch()));
            AppHost.settle(3000);
            // After three seconds of settling, the latest dialog is still the same object as the
            // offer, so the second start showed no AlertDialog.
            assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // This runs even when an assertion fails, so a 2.0 hook never leaks into other tests.
            Backend.hook("appversion?version=" + Backend.enc(was.optString("version")) + "&message="
                    + Backend.enc(was.optString("message")) + "&url=" + Backend.enc(was.optString("url")));
        }
    }
}
