/*
 * ImageView that draws a badge over its picture. Both constructors build the helper, so it exists
 * before the first draw. onDraw hands the helper the canvas after the image is drawn, so the badge
 * lies on top.
 */
package com.telvano.contactcard.view.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can show a badge (see BGABadgeable).
 */
public class BGABadgeImageView extends ImageView implements BGABadgeable {

    private BGABadgeViewHelper mBadgeViewHelper;

    public BGABadgeImageView(Context context) {
        super(context);
        mBadgeViewHelper = new BGABadgeViewHelper(this);
    }

    public BGABadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgeViewHelper = new BGABadgeViewHelper(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The helper returns at once while no badge is shown, so a plain image costs nothing extra
        // here.
        mBadgeViewHelper.drawBadge(canvas);
    }

    @Override
    public BGABadgeViewHelper getBadgeViewHelper() {
        return mBadgeViewHelper;
    }
}
