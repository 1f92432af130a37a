package com.telvano.contactcard.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that stays on its page under the finger: pages change only through setCurrentItem
 * (the bottom tabs), so swiping inside a page never moves to the next one.
 */
public class StickyViewPager extends ViewPager {

    public StickyViewPager(Context context) {
        super(context);
    }

    public StickyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
