package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateVersionUtils {

    /**
     * The app's versionName, sent to the server as the client version. "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
