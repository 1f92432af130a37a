package com.telvano.contactcard.start;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SplashActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start asks for consent to the user agreement and the privacy policy (both open
 * in the app's web screen); refusing twice ends the process, and the next start asks again until
 * it is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Test
    public void refusingTwiceEndsTheAppAcceptingGoesOn() {
        AppHost.grantPermissions();
        SplashActivity splash = StartUp.launch();
        Dialog consent = AppHost.latestDialog();
        assertTrue(consent.isShowing());

        TextView text = (TextView) consent.findViewById(R.id.tip_dialog_text);
        assertEquals("https://app.example/mobile/static/client-help/license.html", openLink(splash, text, "《用户协议》"));
        assertEquals("https://app.example/mobile/static/client-help/privacy.html", openLink(splash, text, "《隐私政策》"));

        // refused once: asked again; "back" to the terms, refused twice: the process ends
        AppHost.click(consent, R.id.rl_cancel);
        Dialog again = AppHost.latestDialog();
        assertTrue(again != consent && again.isShowing() && !consent.isShowing());
        AppHost.click(again, R.id.rl_positive);
        Dialog terms = AppHost.latestDialog();
        assertNotNull(terms.findViewById(R.id.tip_dialog_text));
        AppHost.click(terms, R.id.rl_cancel);
        final Dialog last = AppHost.latestDialog();
        StartUp.ProcessExit exit = StartUp.trapExit(() -> AppHost.click(last, R.id.rl_cancel));
        assertNotNull("refusing twice ends the process", exit);
        assertEquals(0, exit.status);
        assertFalse(ConfigPreUtil.getBoolean(splash, "tip_config", false));
        assertNull("nothing started after the refusal", shadowOf(splash).getNextStartedActivity());

        // the next start asks again; accepted, it goes on to the main screen and is not asked again
        MainActivity main = AppHost.start();
        assertTrue(ConfigPreUtil.getBoolean(main, "tip_config", false));
        SplashActivity third = StartUp.launch();
        Dialog shown = AppHost.latestDialog();
        assertTrue(shown == null || !shown.isShowing() || shown.findViewById(R.id.tip_dialog_text) == null);
        assertTrue(AppHost.awaitNextActivity(third) instanceof MainActivity);
    }

    /** Taps the link with this text in the consent text; returns the page the web screen loads. */
    private static String openLink(SplashActivity splash, TextView text, String link) {
        Spanned spanned = (Spanned) text.getText();
        String s = spanned.toString();
        int at = s.indexOf(link);
        ClickableSpan[] spans = spanned.getSpans(at, at + link.length(), ClickableSpan.class);
        assertEquals(link, s.substring(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])));
        spans[0].onClick(text);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        WebViewLoginActivity web = AppHost.open(WebViewLoginActivity.class, intent);
        WebView view = (WebView) ((LinearLayout) web.findViewById(R.id.ll_webview)).getChildAt(0);
        String url = shadowOf(view).getLastLoadedUrl();
        web.findViewById(R.id.tv_webview_back).performClick();
        assertTrue(web.isFinishing());
        return url;
    }
}
