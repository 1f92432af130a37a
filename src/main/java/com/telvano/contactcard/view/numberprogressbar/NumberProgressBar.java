/*
 * Draws a thin bar, padding-aware and vertically centered, in three parts: a blue reached segment,
 * the percent text, and a grey remainder. The text width is measured on each draw. setProgress
 * clamps the value, redraws, and notifies the listener.
 */
package com.telvano.contactcard.view.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the end of the filled part. Progress
 * runs from 0 to 100 and is clamped to that range. An OnProgressBarListener hears each change as
 * (progress, max).
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;
    private static final int COLOR_REACHED = 0xFF3498DB;
    private static final int COLOR_UNREACHED = 0xFFCCCCCC;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;
    private float mBarHeight;
    private float mTextGap;
    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context) {
        super(context);
        init();
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = 2 * density;
        mTextGap = 3 * density;
        mTextPaint.setColor(COLOR_REACHED);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        if (mListener != null) {
            // Fires on every call, even when the clamped value is unchanged, and always reports
            // 100 as the max.
            mListener.onProgressChange(mProgress, MAX);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textHeight = mTextPaint.descent() - mTextPaint.ascent();
        // The taller of the text and the 2dp bar, plus vertical padding, rounded to the nearest
        // pixel.
        int height = (int) (Math.max(textHeight, mBarHeight) + getPaddingTop() + getPaddingBottom() + 0.5f);
        // resolveSize lets an exact height from the layout win, and it caps the height at an
        // AT_MOST limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        // Removes the text and a gap on each side of it from the track, so all three parts fit.
        // For example, 300px of content and text 20px wide with 3px gaps give 254; at 50% the
        // reached part ends at left + 127.
        float barWidth = right - left - textWidth - 2 * mTextGap;
        // barWidth shrinks as the text widens ("5%" to "100%"), so the bar's scale shifts a little
        // with the digit count.
        float reachedEnd = left + barWidth * mProgress / MAX;

        mBarPaint.setColor(COLOR_REACHED);
        // At zero no reached segment is drawn, and the text starts flush at the left.
        if (mProgress > 0) {
            canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mBarPaint);
        }
        float textStart = mProgress > 0 ? reachedEnd + mTextGap : left;
        // Moves the baseline so the text's vertical middle sits on the bar's center line.
        float textY = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, textStart, textY, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextGap;
        // At 100% the unreached part starts at left + barWidth + 2 gaps + text width, which equals
        // right, so nothing grey is drawn.
        if (unreachedStart < right) {
            mBarPaint.setColor(COLOR_UNREACHED);
            canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mBarPaint);
        }
    }
}
