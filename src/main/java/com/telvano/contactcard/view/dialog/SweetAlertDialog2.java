package com.telvano.contactcard.view.dialog;

import android.content.Context;

/**
 * Same loading dialog as SweetAlertDialog (used by the photo preview screen).
 */
public class SweetAlertDialog2 extends SweetAlertDialog {

    public SweetAlertDialog2(Context context) {
        super(context);
    }
}
