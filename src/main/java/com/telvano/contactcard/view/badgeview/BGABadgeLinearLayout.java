/*
 * LinearLayout that draws a badge over its children. Both constructors build the helper.
 * dispatchDraw gives the helper the canvas once every child has been drawn, so no child can cover
 * the badge.
 */
package com.telvano.contactcard.view.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that can show a badge (see BGABadgeable).
 */
public class BGABadgeLinearLayout extends LinearLayout implements BGABadgeable {

    private BGABadgeViewHelper mBadgeViewHelper;

    public BGABadgeLinearLayout(Context context) {
        super(context);
        mBadgeViewHelper = new BGABadgeViewHelper(this);
    }

    public BGABadgeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgeViewHelper = new BGABadgeViewHelper(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // dispatchDraw runs even when a layout without a background skips onDraw, and it runs
        // after the children, so the badge ends up on top.
        mBadgeViewHelper.drawBadge(canvas);
    }

    @Override
    public BGABadgeViewHelper getBadgeViewHelper() {
        return mBadgeViewHelper;
    }
}
