/*
 * Only the adapter present when setViewPager runs is observed, so set the pager's adapter first.
 * Without an adapter no dots are drawn. The dots are centred horizontally and vertically in the
 * view, and their sizes are fixed in dp.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, the current page's dot highlighted. The count and
 * the current page are read from the pager on every draw; page changes and adapter changes
 * redraw it.
 */
public class CircleIndicator extends View {

    private static final int COLOR_SELECTED = 0xFF2D8CF0;
    private static final int COLOR_NORMAL = 0xFFD3D3D3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mGap;
    private ViewPager mViewPager;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The sizes are in dp and are turned into pixels; at density 2 the radius is 7 px and the
        // gap is 16 px.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3.5f * density;
        mGap = 8 * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter yet gets no data observer, so later changes to its page count
        // redraw only on a page change.
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        // The count and the current page are read here on every draw rather than cached, so one
        // invalidate is enough to show any change.
        int count = mViewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        // Neighbouring centres are one diameter plus one gap apart. With 3 dots, radius 7 and gap
        // 16, step is 30 and total is 42 + 32 = 74. In a 200 px view the first centre is at 63 + 7
        // = 70, giving centres at 70, 100 and 130.
        float step = mRadius * 2 + mGap;
        float total = count * mRadius * 2 + (count - 1) * mGap;
        float x = (getWidth() - total) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one dot diameter plus the vertical padding, rounded. The width is
        // whatever the parent offers, since the dots centre themselves in it.
        int height = resolveSize((int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 0.5f), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
