package com.telvano.contactcard.view.badgeview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Keeps the badge state of one view and draws it: a red dot, or a red rounded label with white
 * text. It sits at the view's right edge, setBadgeHorizontalMarginDp away from it, and at the top
 * or in the middle by its BadgeGravity (middle by default).
 */
public class BGABadgeViewHelper {

    public enum BadgeGravity {
        RightTop, RightCenter
    }

    private static final int BADGE_COLOR = 0xFFF53D3D;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private final View mHost;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private BadgeGravity mBadgeGravity = BadgeGravity.RightCenter;
    private int mHorizontalMargin;
    private int mVerticalMargin;
    private boolean mShowBadge;
    private String mBadgeText;

    public BGABadgeViewHelper(View host) {
        mHost = host;
        mDensity = host.getResources().getDisplayMetrics().density;
        mHorizontalMargin = dp2px(4);
        mVerticalMargin = dp2px(4);
        mPaint.setTextSize(10 * host.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int dp2px(int dp) {
        return (int) (dp * mDensity + 0.5f);
    }

    public void setBadgeGravity(BadgeGravity badgeGravity) {
        mBadgeGravity = badgeGravity;
        mHost.postInvalidate();
    }

    public void setBadgeHorizontalMarginDp(int marginDp) {
        mHorizontalMargin = dp2px(marginDp);
        mHost.postInvalidate();
    }

    public void showCirclePointBadge() {
        showTextBadge(null);
    }

    /**
     * A null text shows the plain dot.
     */
    public void showTextBadge(String badgeText) {
        mBadgeText = badgeText;
        mShowBadge = true;
        mHost.postInvalidate();
    }

    public void hiddenBadge() {
        mShowBadge = false;
        mHost.postInvalidate();
    }

    public boolean isShowBadge() {
        return mShowBadge;
    }

    /**
     * @return the label text, or null while the dot (or nothing) is shown
     */
    public String getBadgeText() {
        return mShowBadge ? mBadgeText : null;
    }

    /**
     * Called by the host view at the end of its drawing.
     */
    public void drawBadge(Canvas canvas) {
        if (!mShowBadge) {
            return;
        }
        float width;
        float height;
        if (mBadgeText == null) {
            width = height = dp2px(10);
        } else {
            height = mPaint.descent() - mPaint.ascent() + dp2px(4);
            width = Math.max(height, mPaint.measureText(mBadgeText) + dp2px(8));
        }
        float right = mHost.getWidth() - mHorizontalMargin;
        float top;
        if (mBadgeGravity == BadgeGravity.RightTop) {
            top = mVerticalMargin;
        } else {
            top = (mHost.getHeight() - height) / 2f;
        }
        mRect.set(right - width, top, right, top + height);
        mPaint.setColor(BADGE_COLOR);
        canvas.drawRoundRect(mRect, height / 2f, height / 2f, mPaint);
        if (mBadgeText != null) {
            mPaint.setColor(TEXT_COLOR);
            float baseline = mRect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(mBadgeText, mRect.centerX(), baseline, mPaint);
        }
    }
}
