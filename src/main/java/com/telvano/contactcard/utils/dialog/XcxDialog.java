package com.telvano.contactcard.utils.dialog;

/**
 * Callback pair that lets a caller show or hide a dialog.
 */
public interface XcxDialog {

    void showXcxDialog();

    void hideXcxDialog();
}
