/*
 * Installs a ShadowDrawable as the view's background. That drawable fills a rectangle in the old
 * plain background color, and its paint carries a shadow layer built from the ShadowProperty.
 * Whenever the bounds change, the rectangle is inset on the sides flagged in the property, which
 * leaves room inside the view for the blur. The property is read in the constructor and on each
 * bounds change, so changes made to it later affect only the inset, not the paint.
 */
package com.telvano.contactcard.view.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a shadow: its background becomes a box in the view's old background color (white
 * if it had none), drawn inside the view's bounds and pulled in on the shadowed sides so that the
 * blurred shadow shows there.
 */
public class ShadowViewHelper {

    public static void bindShadowHelper(ShadowProperty property, View view) {
        int fillColor = 0xFFFFFFFF;
        Drawable old = view.getBackground();
        // Only a plain color background keeps its color; a background of any other kind is
        // replaced, and white is used.
        if (old instanceof ColorDrawable) {
            fillColor = ((ColorDrawable) old).getColor();
        }
        // Paint.setShadowLayer on shapes is drawn only in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackgroundDrawable(new ShadowDrawable(property, fillColor));
    }

    private static class ShadowDrawable extends Drawable {

        private final ShadowProperty mProperty;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mBox = new RectF();

        ShadowDrawable(ShadowProperty property, int fillColor) {
            mProperty = property;
            mPaint.setColor(fillColor);
            // The shadow is blurred by the radius and shifted down by dy, with no horizontal
            // offset.
            mPaint.setShadowLayer(property.getShadowRadius(), 0, property.getShadowDy(), property.getShadowColor());
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            int side = mProperty.getShadowSide();
            int r = mProperty.getShadowRadius();
            int dy = mProperty.getShadowDy();
            // For example, with radius 8, dy 3 and ALL sides flagged, the edges move in by left 8,
            // top 5, right 8 and bottom 11.
            mBox.set(bounds);
            if ((side & ShadowProperty.LEFT) != 0) {
                mBox.left += r;
            }
            if ((side & ShadowProperty.TOP) != 0) {
                // The downward shift already moves the shadow away from the top, so only r - dy is
                // needed there, and nothing once dy reaches r.
                mBox.top += Math.max(0, r - dy);
            }
            if ((side & ShadowProperty.RIGHT) != 0) {
                mBox.right -= r;
            }
            if ((side & ShadowProperty.BOTTOM) != 0) {
                // The bottom needs the full blur plus the shift; an unflagged side keeps the box
                // at the edge, so the shadow there falls outside the view and is cut off.
                mBox.bottom -= r + dy;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Only the box is drawn; the shadow comes from the paint's shadow layer.
            canvas.drawRect(mBox, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The area around the box is left transparent, so the drawable is never fully opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
