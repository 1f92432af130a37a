package com.telvano.contactcard.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SimplePageActivity;
import com.telvano.contactcard.ui.main.SplashActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The guide pages show on the first start, also after the screen turns, not on the next start of
 * the same version, and again after the version changed.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidePagesTest {
    @Test
    public void guideOnTheFirstStartOnlyPerVersion() {
        AppHost.grantPermissions();
        SplashActivity splash = StartUp.launch();
        AppHost.click(AppHost.latestDialog(), R.id.rl_positive);
        Activity first = AppHost.awaitNextActivity(splash);
        assertTrue("the first start shows the guide, not " + first, first instanceof SimplePageActivity);
        assertEquals(4, ((ViewPager) first.findViewById(R.id.fl_fragment)).getAdapter().getCount());
        assertEquals("1.0", ConfigPreUtil.getStringForFile(first, "filename_simple_page", "key_simle_page_version", ""));
        // the screen turns on the guide: its pages come back, and the last one still leaves it
        SimplePageActivity turned = AppHost.rotate((SimplePageActivity) first);
        assertTrue(AppHost.throughGuide(turned) instanceof MainActivity);

        Activity second = AppHost.awaitNextActivity(StartUp.launch());
        assertTrue("the same version starts on the main screen, not " + second, second instanceof MainActivity);

        // as an older version would have left it: the guide shows again
        ConfigPreUtil.setStringForFile(second, "filename_simple_page", "key_simle_page_version", "0.9");
        Activity updated = AppHost.awaitNextActivity(StartUp.launch());
        assertTrue("a new version shows the guide, not " + updated, updated instanceof SimplePageActivity);
    }
}
