/*
 * Makes the backend announce a start page stamped with the current second, then lets the main
 * screen's service fetch it. The stored up_time is used as the sign that the download is finished,
 * and cache.jpg must then match the served bytes exactly. A later splash launch must then decode
 * its picture from that same file.
 */
package com.telvano.contactcard.start;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SplashActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's start-page service asks the backend for the start page, downloads its
 * picture to cache.jpg when its up_time changed, and the next start's splash shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPageRefreshTest {
    @Test
    public void newStartPageIsDownloadedAndShownAtTheNextStart() throws Exception {
        // Seconds since the epoch give a new up_time on each run, so it differs from one stored by
        // an earlier run.
        String uptime = String.valueOf(System.currentTimeMillis() / 1000);
        String picture = "/mobile/static/startpage/start-" + uptime + ".jpg";
        // The path and the colour contain '/' and '#', so they are passed through Backend.enc
        // before going into the query.
        Backend.hook("startpage?url=" + Backend.enc(picture) + "&uptime=" + uptime + "&color=" + Backend.enc("#c0392b"));
        MainActivity main = AppHost.start();
        File cache = new File(DirectoryContances.SD_CARD_START_PAGE_PATH, "cache.jpg");
        // The service stores up_time once it has fetched the picture. It is read with default "0",
        // so a match with the hooked value means the fetch is done.
        AppHost.waitFor("the start page downloaded", () -> uptime.equals(ConfigPreUtil.getString(main, "up_time", "0")));
        // The expected bytes come from fetching the same path from the service directly.
        assertArrayEquals(MyCards.fetch("https://service.example" + picture), Files.readAllBytes(cache.toPath()));

        SplashActivity splash = StartUp.launch();
        Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        // Robolectric's bitmap shadow records the path a bitmap was decoded from, so equality
        // shows the splash read cache.jpg.
        assertEquals(cache.getPath(), shadowOf(shown).getCreatedFromPath());
    }
}
