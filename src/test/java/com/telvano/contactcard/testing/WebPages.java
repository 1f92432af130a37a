package com.telvano.contactcard.testing;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The WebView engine's record of what an app had it load (pages and javascript: calls), in order;
 * Robolectric's own shadow keeps only the last. Use with {@code @Config(shadows = WebPages.class)}.
 */
@Implements(WebView.class)
public class WebPages extends ShadowWebView {
    public static final List<String> LOADED = new CopyOnWriteArrayList<String>();

    @Override
    @Implementation
    protected void loadUrl(String url) {
        LOADED.add(url);
        super.loadUrl(url);
    }

    /** The first loaded URL that starts so, or null. */
    public static String startingWith(String prefix) {
        for (String url : LOADED) {
            if (url.startsWith(prefix)) {
                return url;
            }
        }
        return null;
    }
}
