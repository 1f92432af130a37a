/*
 * Builds a title-less dialog whose content is a 90dp box with a translucent dark fill and 10dp
 * rounded corners. A 40dp PinWheelView sits centered inside it. The window background is made
 * transparent, so only the rounded box shows. The wheel animates itself by re-posting
 * invalidations from its own onDraw.
 */
package com.telvano.contactcard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Waiting dialog: a dark rounded box with a turning pin wheel, shown while work runs.
 */
public class PinWheelDialog extends Dialog {

    public PinWheelDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        FrameLayout box = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackgroundDrawable(background);
        int boxSize = (int) (90 * density);
        int wheelSize = (int) (40 * density);
        box.addView(new PinWheelView(context), new FrameLayout.LayoutParams(wheelSize, wheelSize, Gravity.CENTER));
        setContentView(box, new FrameLayout.LayoutParams(boxSize, boxSize));

        Window window = getWindow();
        if (window != null) {
            // Without this, the dialog's default window frame would show around the rounded box.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Twelve spokes of falling brightness that step round while the view is drawn.
     */
    static class PinWheelView extends View implements Indeterminate {

        private static final int SPOKES = 12;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * At 1 turn per second the wheel takes twelve steps a second.
         */
        private float mSpeed = 1f;
        private int mStep;

        PinWheelView(Context context) {
            super(context);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        /**
         * @param speed turns per second
         */
        @Override
        public void setAnimationSpeed(float speed) {
            mSpeed = speed;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = Math.min(getWidth(), getHeight());
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mPaint.setStrokeWidth(size / 12f);
            for (int i = 0; i < SPOKES; i++) {
                // How many steps ago spoke i led the wheel. For example, mStep 3 and i 5 give (3 -
                // 5 + 12) % 12 = 10, so that spoke is one of the faintest.
                int age = (mStep - i + SPOKES) % SPOKES;
                // Age 0 gives full alpha 255. Age 11 gives 255 - 2200 / 12 = 255 - 183 = 72 in
                // integer math, so no spoke fades out fully.
                mPaint.setAlpha(255 - age * 200 / SPOKES);
                int save = canvas.save();
                canvas.rotate(i * 360f / SPOKES, cx, cy);
                // Each spoke runs from one twelfth of the size inside the top edge down to a
                // quarter of the size above the center; the canvas rotation spreads the spokes
                // round.
                canvas.drawLine(cx, cy - size / 2f + size / 12f, cx, cy - size / 4f, mPaint);
                canvas.restoreToCount(save);
            }
            // A speed of zero or less freezes the wheel on its current step. Otherwise the next
            // frame is posted: at speed 1 the delay is 1000 / 12 = 83 ms after truncation.
            if (mSpeed > 0) {
                mStep = (mStep + 1) % SPOKES;
                postInvalidateDelayed((long) (1000 / (SPOKES * mSpeed)));
            }
        }
    }
}
