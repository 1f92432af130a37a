package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.telvano.contactcard.ui.main.MApplication;

import java.io.File;
import java.util.UUID;

/**
 * Shared helpers: the login state and the user kept in the "autologin" preferences, ids and
 * times for requests, network state, the UI thread, sizes and files.
 */
public class CommonUtil {

    /** The preferences file the login screens write the account into. */
    private static final String AUTO_LOGIN = "autologin";

    private static SharedPreferences getAutoLogin(Context context) {
        return context.getSharedPreferences(AUTO_LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * The login state, as stored under "isTempUser": "" nothing registered yet, "1" a temporary
     * account, "0" logged in with a phone number or WeChat.
     */
    public static String checkUserIsRegist(Context context) {
        return getAutoLogin(context).getString("isTempUser", "");
    }

    /** The uid of the current account (temporary or logged in); "" when there is none. */
    public static String getUserUid(Context context) {
        return getAutoLogin(context).getString("uid", "");
    }

    /** The login token; "" when not logged in. */
    public static String getToken(Context context) {
        return getAutoLogin(context).getString("token", "");
    }

    /** The mobile number of the logged-in user; "" when none is bound. */
    public static String getUserMob(Context context) {
        return getAutoLogin(context).getString("mobile", "");
    }

    /** The current time in milliseconds, as sent in requests and used as the next sync anchor. */
    public static String systemTime() {
        return System.currentTimeMillis() + "";
    }

    /** A new random id of 32 hex digits. */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Runs the task on the UI thread: at once when called there, otherwise posted to the main
     * handler of MApplication (a main-looper handler when MApplication has not started).
     */
    public static void runOnUiThead(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler handler = MApplication.getMainHandler();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(runnable);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** A dimension resource in pixels. */
    public static int getDimension(int id) {
        return (int) MApplication.getContext().getResources().getDimension(id);
    }

    public static String getVerSionName(Context context) {
        return UpdateVersionUtils.getVerName(context);
    }

    /** Opens the system settings page of this app (to grant a refused permission). */
    public static void goAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Whether the text is an e-mail address. */
    public static boolean orEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Deletes everything inside the directory; the directory itself stays. */
    public static void deleteFileByDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFileByDir(file);
            }
            file.delete();
        }
    }
}
