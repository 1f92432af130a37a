package com.telvano.contactcard.testing;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.telvano.contactcard.R;

/** The card holder tab (名片夹) as a person sees it. */
public final class CardHolder {
    private CardHolder() {
    }

    /** The first card row shown in the card holder's list, or null while none is shown. */
    public static View firstCard(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_all_contact);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.rl_item_1);
            if (row != null && row.getVisibility() == View.VISIBLE && row.isShown()) {
                return row;
            }
        }
        return null;
    }
}
