/*
 * A switchable toast helper with one shared instance that reuses a single Toast, so new text
 * replaces the visible toast instead of queuing another one. initialize stores the context that
 * show needs; enable and disable flip a flag that both show methods check, and disable also
 * cancels any toast on screen.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 可开关的Toast，复用同一个Toast实例，避免一个接一个弹出来
 */
public class ToastControllableUtils {

    private static ToastControllableUtils toastUtils = new ToastControllableUtils();
    private Context     context;
    private Toast       mToast;
    /**
     * Starts true, so toasts appear until disable is called.
     */
    private boolean     isEnable = true;

    public static ToastControllableUtils getInstance() {
        synchronized (toastUtils) {
            return toastUtils;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void enable() {
        isEnable = true;
    }

    public void disable() {
        isEnable = false;
        cancleToast();
    }

    public void showToast(Context context, String text, int duration) {
        if (isEnable) {
            if (mToast == null) {
                mToast = Toast.makeText(context, text, duration);
            } else {
                mToast.setText(text);
                mToast.setDuration(duration);
            }
            mToast.show();
        }
    }

    public void cancleToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public void show(String text) {
        if (isEnable) {
            if (mToast == null) {
                // Uses the context set by initialize or setContext; only this first creation needs
                // it, and later calls reuse the same toast.
                mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                // Duration is not reset here, so after showToast with LENGTH_LONG, a later show
                // keeps the long duration.
                mToast.setText(text);
            }
            mToast.show();
        }
    }

    public static void initialize(Context context) {
        getInstance().setContext(context);
    }
}
