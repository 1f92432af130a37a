/*
 * A static reusing toast without an on/off switch: both show methods share one Toast and update
 * its text rather than creating a new one.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.widget.Toast;

import com.telvano.contactcard.ui.main.MApplication;

public class ToastUtils {
    private static Toast mToast;

    public static void showToast(Context context, String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void cancleToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static void show(String text) {
        if (mToast == null) {
            // The application context is used, so callers of this path need no context of their
            // own.
            mToast = Toast.makeText(MApplication.getContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
}
