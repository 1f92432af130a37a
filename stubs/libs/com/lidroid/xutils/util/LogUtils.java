/*
 * Stand-in for the xUtils LogUtils class (not the real library): writes the app's messages to
 * android.util.Log, tagged with the simple name of the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void i(String content) {
        Log.i(callerTag(), content);
    }

    private static String callerTag() {
        // [0] is callerTag, [1] is the LogUtils method, [2] is the app code that logged.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
