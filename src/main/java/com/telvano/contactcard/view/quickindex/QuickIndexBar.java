/*
 * Splits the padded height into 27 equal cells, one per letter, and draws each letter centered in
 * its cell. The touched letter is drawn in blue. Touch events map the finger's y to a cell index.
 * The listener is told only when that index changes, and the highlight is cleared on up or cancel.
 */
package com.telvano.contactcard.view.quickindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index (A-Z, then "#") beside a list. When a finger goes down it calls
 * onFingerDown() first (the listener fetches its IQuickIndexMap then), then onIndexUpdate(letter)
 * for the letter under the finger and again each time the finger moves onto another letter, and
 * onFingerUp() when the finger leaves.
 */
public class QuickIndexBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_TOUCHED = 0xFF2D8CF0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is touched; it is also the value that makes the first touched cell count
     * as a change.
     */
    private int mTouchIndex = -1;
    private OnIndexUpdateListener mListener;

    public interface OnIndexUpdateListener {
        void onIndexUpdate(String letter);

        void onFingerDown();

        void onFingerUp();
    }

    public QuickIndexBar(Context context) {
        super(context);
        init();
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnIndexUpdateListener(OnIndexUpdateListener listener) {
        mListener = listener;
    }

    private float cellHeight() {
        // For example, 540px of height with no padding gives 540 / 27 = 20px per letter.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        float x = getWidth() / 2f;
        // Ascent is negative, so this offset moves the baseline down until the glyphs are centered
        // on the cell's midpoint.
        float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouchIndex ? COLOR_TOUCHED : COLOR_NORMAL);
            float y = getPaddingTop() + cell * i + cell / 2 + textOffset;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    // Runs before updateIndex so the listener is ready before the first letter
                    // arrives.
                    mListener.onFingerDown();
                }
                updateIndex(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                updateIndex(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 means the next touch reports its letter again, even if it is the
                // same one.
                mTouchIndex = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onFingerUp();
                }
                break;
            default:
                break;
        }
        // Claiming every event keeps the move and up events coming to this view.
        return true;
    }

    private void updateIndex(float y) {
        float cell = cellHeight();
        // The cell height is zero or less before layout, or when padding fills the view; dividing
        // by it would give no usable index.
        if (cell <= 0) {
            return;
        }
        // For example, y 45 with a 20px cell and no padding gives 2, which is "C".
        int index = (int) ((y - getPaddingTop()) / cell);
        // Dragging above the bar sticks to "A", and dragging below it sticks to "#".
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index != mTouchIndex) {
            mTouchIndex = index;
            invalidate();
            if (mListener != null) {
                mListener.onIndexUpdate(LETTERS[index]);
            }
        }
    }
}
