package com.telvano.contactcard.start;

import android.content.Intent;

import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.service.StratpageService;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;

/**
 * The start-page service's rule: with the backend's up_time already stored the picture is
 * fetched again only when cache.jpg is gone, never over a cached one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPageRulesTest {
    @Test
    public void sameUpTimeFetchesOnlyAMissingPicture() throws Exception {
        String uptime = "r" + System.nanoTime();
        Backend.hook("startpage?url=" + Backend.enc("/mobile/static/startpage/start-" + uptime + ".jpg") + "&uptime=" + uptime);
        ConfigPreUtil.setString(AppHost.app(), "up_time", uptime);
        File cache = new File(DirectoryContances.SD_CARD_START_PAGE_PATH, "cache.jpg");

        runService();
        // the download writes straight into cache.jpg: it is whole once its length stops growing
        AppHost.waitFor("the missing picture fetched", () -> {
            long length = cache.length();
            AppHost.settle(300);
            return length > 1000 && length == cache.length();
        });

        byte[] cached = "an older start page".getBytes("UTF-8");
        Files.write(cache.toPath(), cached);
        runService();
        AppHost.settle(3000);
        assertArrayEquals("a cached picture of the same up_time stays", cached, Files.readAllBytes(cache.toPath()));
    }

    private static void runService() {
        Robolectric.buildService(StratpageService.class, new Intent(AppHost.app(), StratpageService.class))
                .create().startCommand(0, 1);
    }
}
