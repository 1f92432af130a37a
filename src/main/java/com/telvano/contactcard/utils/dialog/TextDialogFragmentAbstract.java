package com.telvano.contactcard.utils.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the simple text dialogs. It inflates the layout from setLayout() and then calls the
 * hooks in this order: setView(view) to look up the views, setContentView() to fill them, and
 * setListener() to attach the click handlers.
 */
public abstract class TextDialogFragmentAbstract extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(setLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
        setContentView();
        setListener();
    }

    /**
     * @return the layout resource of the dialog
     */
    public abstract int setLayout();

    /**
     * Looks up the views of the inflated layout.
     */
    public abstract void setView(View view);

    /**
     * Fills the views found in setView.
     */
    public abstract void setContentView();

    /**
     * Attaches the listeners to the views found in setView.
     */
    public abstract void setListener();
}
