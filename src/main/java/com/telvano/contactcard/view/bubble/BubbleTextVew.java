package com.telvano.contactcard.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Chat bubble: a TextView drawn on a rounded box with a small arrow. The box takes the color of
 * the view's plain color background (white without one). The arrow points to the side of the row
 * the bubble sits on (right half: the user's own message, left half: the other side), where the
 * avatar is.
 */
public class BubbleTextVew extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mArrow;
    private float mCorner;
    private int mColor = 0xFFFFFFFF;

    public BubbleTextVew(Context context) {
        super(context);
        init();
    }

    public BubbleTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mArrow = 6 * density;
        mCorner = 6 * density;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            mColor = ((ColorDrawable) background).getColor();
            setBackgroundDrawable(null);
        }
        // Room for the arrow on either side, besides the padding the layout asks for.
        int arrow = (int) mArrow;
        setPadding(getPaddingLeft() + arrow, getPaddingTop(), getPaddingRight() + arrow, getPaddingBottom());
    }

    private boolean isOnRight() {
        if (!(getParent() instanceof View)) {
            return false;
        }
        View parent = (View) getParent();
        return getLeft() + getWidth() / 2 > parent.getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean right = isOnRight();
        float w = getWidth();
        float h = getHeight();
        float arrowY = Math.min(h / 2f, 20 * getResources().getDisplayMetrics().density);
        mPath.reset();
        if (right) {
            mRect.set(0, 0, w - mArrow, h);
            mPath.addRoundRect(mRect, mCorner, mCorner, Path.Direction.CW);
            mPath.moveTo(w - mArrow, arrowY - mArrow);
            mPath.lineTo(w, arrowY);
            mPath.lineTo(w - mArrow, arrowY + mArrow);
        } else {
            mRect.set(mArrow, 0, w, h);
            mPath.addRoundRect(mRect, mCorner, mCorner, Path.Direction.CW);
            mPath.moveTo(mArrow, arrowY - mArrow);
            mPath.lineTo(0, arrowY);
            mPath.lineTo(mArrow, arrowY + mArrow);
        }
        mPath.close();
        mPaint.setColor(mColor);
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
