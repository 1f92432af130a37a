/*
 * Finds the character under a touch on a TextView and, if a ClickableSpan covers it, fires that
 * span when the finger lifts; one instance is shared by every caller.
 */
package com.telvano.contactcard.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the ClickableSpans of a TextView receive taps without selecting or highlighting text, and
 * leaves touches outside a span to the view.
 */
public class CustomClickMovementMethod extends LinkMovementMethod {

    private static CustomClickMovementMethod sInstance;

    public static CustomClickMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomClickMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Other actions are left unhandled and go back to the view.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Converts the touch to layout coordinates by removing the padding and adding the scroll
        // offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        // A DOWN on a span is consumed so that the UP comes here too; only the UP fires, and only
        // for the first span.
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
        }
        return true;
    }
}
