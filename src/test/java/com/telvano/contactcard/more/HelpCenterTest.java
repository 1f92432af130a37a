/*
 * Opens the help screen from row 6 of the 更多 list, waits for its WebView to be given an address,
 * and checks that the address is UrlConstants.URL_HELP_CENTER. It then fetches that same address
 * over HttpURLConnection, apart from the WebView, to check that the backend answers with an HTML
 * page.
 */
package com.telvano.contactcard.more;

import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.ui.evenmore.HelpCenterActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 更多 → 使用指引: the help centre's page, which the backend serves, opens in the screen's WebView. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {
    @Test
    public void helpCentre() throws Exception {
        MainActivity main = AppHost.start();
        final HelpCenterActivity help = More.openMore(main, 6, HelpCenterActivity.class);
        // getLastLoadedUrl stays null until the screen calls loadUrl, so the test polls here
        // instead of asserting as soon as the screen opens.
        AppHost.waitFor("the help page", () -> shadowOf(More.webView(help)).getLastLoadedUrl() != null);
        String url = shadowOf(More.webView(help)).getLastLoadedUrl();
        assertEquals(UrlConstants.URL_HELP_CENTER, url);

        // what the WebView asks for is there: the backend answers that address with the help page
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        InputStream in = c.getInputStream();
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token; an empty body would throw NoSuchElementException instead.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The tag is accepted in either case, and the page text is the failure message.
        assertTrue(page, page.contains("<html") || page.contains("<HTML"));
    }
}
