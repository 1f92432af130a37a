/*
 * Reads an account string from the private "autologin" SharedPreferences. The constants are key
 * names for getAccount, and a missing key returns "".
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @类名: AccountUtil
 * @包名: com.telvano.contactcard.utils
 * @描述: 账号工具类，获取账号
 */
public class AccountUtil {
    public static final String ACCOUNT = "account";
    public static final String TEMP_ACCOUNT = "tempAccount";

    public static String getAccount(Context context, String key) {
        SharedPreferences autologin = context.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        String account = autologin.getString(key, "");
        return account;
    }
}
