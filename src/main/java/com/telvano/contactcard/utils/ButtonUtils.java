package com.telvano.contactcard.utils;

/**
 * Filters repeated taps: a second tap on the same view within the interval is reported as a fast
 * double click, so the caller can ignore it.
 */
public class ButtonUtils {
    private static final long DIFF = 500;
    private static long lastClickTime;
    private static int lastViewId = -1;

    public static synchronized boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (lastViewId == viewId && timeD >= 0 && timeD < DIFF) {
            return true;
        }
        lastClickTime = time;
        lastViewId = viewId;
        return false;
    }
}
