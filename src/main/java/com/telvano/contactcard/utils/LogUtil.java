package com.telvano.contactcard.utils;

import android.util.Log;

/**
 * The app's logger: every message goes to logcat under one tag.
 */
public class LogUtil {
    private static final String TAG = "ContactCard";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
