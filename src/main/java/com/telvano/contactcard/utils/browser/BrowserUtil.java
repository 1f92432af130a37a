/*
 * Hands a url to whatever app handles viewing it, and shows a toast instead of crashing when no
 * app can.
 */
package com.telvano.contactcard.utils.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvano.contactcard.utils.ToastUtils;

public class BrowserUtil {

    /**
     * Opens the url in the phone's browser.
     */
    public static void jumpBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // ActivityNotFoundException is the only exception caught, so a failure of any other
            // kind still reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可用的浏览器");
        }
    }
}
