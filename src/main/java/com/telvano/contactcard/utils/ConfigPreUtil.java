/*
 * Static helpers that read and write single typed values in Android SharedPreferences. The setters
 * and getters without a file parameter all use the "config" store. The ForFile variants use a
 * store named by the caller, and getAccount uses the separate "autologin" store. The class holds
 * no state: each call looks the store up again by name, and each write goes through commit(),
 * whose success flag is dropped. A getter returns its default when the key is absent.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ConfigPreUtil 配置sp管理类
 */
public class ConfigPreUtil {
    public static final String DEFVALUE_STRING = "";
    /**
     * Store name shared by every setter and getter that takes no file name.
     */
    public static final String NAME = "config";
    public static final String ACCOUNT = "account";
    public static final String TEMPACCOUNT = "tempAccount";
    public static final String IS_SHOW_YZX_DOT = "is_show_yzx_dot";
    public static final String YZX_UPDATETIME = "yzxUpdatetime";
    /**
     * Separate store read only by getAccount; FormatUtils.getAccount opens the same store by its
     * literal name, so both read the same values.
     */
    private static final String AUTO_LOGIN = "autologin";

    public static final String TIP_CONFIG="tip_config";


    /**
     * Reads from the "autologin" store, not "config", so a value written with setString under the
     * same key is not seen here.
     */
    public static String getAccount(Context ctx,String key,String defValue){
        SharedPreferences preferences = ctx.getSharedPreferences(AUTO_LOGIN, Context.MODE_PRIVATE);
        String account = preferences.getString(key, defValue);
        return account;
    }


    /**
     * Reading a key that was stored under another type throws ClassCastException instead of
     * returning defValue.
     */
    public static boolean getBoolean(Context ctx,String key,boolean defValue){
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(Context ctx, String key, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        // commit() writes synchronously, blocking the calling thread until the store is saved.
        sp.edit().putBoolean(key, value).commit();
    }

    public static void setInt(Context ctx, String key, int value){
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(Context ctx, String key, int defValue){
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void setLong(Context ctx, String key, long value){
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    public static long getLong(Context ctx, String key, long defValue){
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static void setString(Context ctx, String key, String value){
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getString(Context ctx,String key,String defValue){
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * Passing NAME as file_name reaches the same entries as the methods without a file parameter;
     * any other name opens a separate store.
     */
    public static void setStringForFile(Context ctx,final String file_name, final String key, final String value){
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }
    public static String getStringForFile(Context ctx,final String file_name, final String key, final String defaultValue){
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void setBooleanForFile(Context ctx,final String file_name, final String key, final boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanForFile(Context ctx,final String file_name, final String key, final boolean defaultValue){
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void setIntForFile(Context ctx,final String file_name, final String key, final int value){
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static int getIntForFile(Context ctx,final String file_name, final String key, final int defaultValue){
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    /**
     * remove(key) deletes the entry whatever its type, so this also clears boolean and int values
     * written by the ForFile setters.
     */
    public static void deleteStringForFile(Context ctx,final String file_name, final String key){
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

}
