/*
 * Keeps one boolean state, which is drawn fresh on each frame with no animation. A click goes
 * through toggle to toggleOn or toggleOff, which first store the state and redraw, then tell the
 * listener if one is set.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap flips it and tells the OnToggleChanged listener. toggleOn()/toggleOff() set
 * the state and tell the listener too; setToggleOn()/setToggleOff() only set the state (for
 * showing a stored value) and tell nobody.
 */
public class ToggleButton extends View {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE5E5E5;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mToggleOn;
    private OnToggleChanged mListener;

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context) {
        super(context);
        init();
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The flip hangs on this click listener. A setOnClickListener from outside would replace it,
     * and taps would no longer change the state.
     */
    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    private void toggle() {
        if (mToggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    /**
     * The state is stored before the listener runs; a null listener just skips the notice.
     */
    public void toggleOn() {
        setToggleOn();
        if (mListener != null) {
            mListener.onToggle(true);
        }
    }

    public void toggleOff() {
        setToggleOff();
        if (mListener != null) {
            mListener.onToggle(false);
        }
    }

    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        mToggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 50 x 30 dp; resolveSize keeps it unless the parent fixes or caps the
        // size.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes the track a pill. The knob sits at the left end
        // when off and the right end when on, inset by the border. For a 100 x 60 view, r is 30
        // and the border is 4, so the knob has radius 26 and is centred at x 30 (off) or x 70
        // (on).
        float r = h / 2f;
        mPaint.setColor(mToggleOn ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // The border never drops below 1 px, so on a small view the knob still shows a rim of
        // track colour.
        float border = Math.max(1f, h / 15f);
        float knobX = mToggleOn ? w - r : r;
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, r, r - border, mPaint);
    }
}
