package com.telvano.contactcard.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SplashActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * Job 9: the main screen's start-page service asks the backend for the start page, downloads its
 * picture to cache.jpg when its up_time changed, and the next start's splash shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPageRefreshTest {
    @Test
    public void newStartPageIsDownloadedAndShownAtTheNextStart() {
        String uptime = String.valueOf(System.currentTimeMillis() / 1000);
        Backend.hook("startpage?url=" + Backend.enc("/mobile/static/startpage/start-" + uptime + ".jpg")
                + "&uptime=" + uptime + "&color=" + Backend.enc("#c0392b"));
        MainActivity main = AppHost.start();
        File cache = new File(DirectoryContances.SD_CARD_START_PAGE_PATH, "cache.jpg");
        AppHost.waitFor("the start page downloaded", () -> uptime.equals(ConfigPreUtil.getString(main, "up_time", "0")));
        Bitmap downloaded = BitmapFactory.decodeFile(cache.getPath());
        assertEquals(720, downloaded.getWidth());
        assertEquals(1280, downloaded.getHeight());

        SplashActivity splash = StartUp.launch();
        Drawable shown = ((ImageView) splash.findViewById(R.id.imageView1)).getDrawable();
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        assertEquals(720, bitmap.getWidth());
        assertEquals(downloaded.getPixel(360, 640), bitmap.getPixel(360, 640));
    }
}
