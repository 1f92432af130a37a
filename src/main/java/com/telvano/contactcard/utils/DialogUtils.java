/*
 * Keeps one process-wide instance that holds at most one loading dialog at a time.
 * showLoadingDialog creates and shows it only when none is held, and hideLoadingDialog cancels it
 * and clears the reference so the next show builds a new one.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.os.Handler;

import com.telvano.contactcard.view.dialog.SweetAlertDialog;

public class DialogUtils {

    private SweetAlertDialog sweetDialog;
    public static final long DELAY_MILLIS = 500;
    private static DialogUtils appUtilsV2;
    public static synchronized DialogUtils getInstance() {
        if(appUtilsV2 == null){
            appUtilsV2 = new DialogUtils();
        }
        return appUtilsV2;
    }

    public void showLoadingDialog(Context context, long DELAY_MILLIS) {

        // A show call while a dialog is held does nothing, so the dialog stays tied to the first
        // caller's context.
        if (sweetDialog == null) {
            sweetDialog = new SweetAlertDialog(context);

            sweetDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, DELAY_MILLIS);
        }
    }

    public void hideLoadingDialog() {
        if(sweetDialog != null){
            sweetDialog.cancel();
            sweetDialog = null;
        }
    }
}
