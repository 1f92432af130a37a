/*
 * Builds one equally wide TabView per adapter page inside a horizontally scrolling LinearLayout,
 * and keeps the marked tab and the ViewPager in step both ways. A tap calls setCurrentItem, which
 * moves the pager, recolors the tabs and scrolls the chosen tab toward the middle. The pager's
 * page change reaches onPageSelected, which runs the same method and then forwards the event to
 * the optional outside listener. setViewPager must come before setCurrentItem or
 * notifyDataSetChanged, and notifyDataSetChanged must run again whenever the adapter's pages or
 * titles change, since the tabs are built only there.
 */
package com.telvano.contactcard.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a ViewPager, titled with the adapter's getPageTitle (and the icon
 * of an IconPagerAdapter). Tapping a tab shows its page; paging marks and scrolls to its tab.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Text and underline color of the marked tab; the other tabs get COLOR_NORMAL text.
     */
    private static final int COLOR_SELECTED = 0xFF2D8CF0;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index last passed to setCurrentItem, kept so a rebuild of the tabs restores the selection,
     * clamped to the new count.
     */
    private int mSelectedIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab carries its page index, so a tap selects that page.
            setCurrentItem(((TabView) view).index);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport makes the tab row at least as wide as the scroll view, so a few tabs
        // spread their equal weights across the full width.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so the listener is never added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // The tabs are built from the adapter at once, so a pager without one is refused.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedIndex = item;
        // The pager calls onPageSelected when the page actually changes, which comes back here
        // with the same index; that second pass only repeats the recolor and scroll.
        mViewPager.setCurrentItem(item);
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TabView tab = (TabView) mTabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            if (selected) {
                // Centers the tab in the view; for example, a 200 px tab at left 600 in a 720 px
                // view scrolls to 600 - 260 = 340.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // All tabs are rebuilt from scratch, each holding its page index for the click handler.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TabView tab = new TabView(getContext(), i);
            // A null page title shows as empty text.
            tab.setText(title == null ? "" : title);
            if (iconAdapter != null) {
                int icon = iconAdapter.getIconResId(i);
                // Icon id 0 means that page has no icon.
                if (icon != 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                }
            }
            tab.setOnClickListener(mTabClickListener);
            // Width 0 with weight 1 gives every tab an equal share of the row.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // With 0 pages the selection becomes -1 and nothing is selected; Math.max below turns that
        // -1 back into 0 once pages return.
        if (mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        if (count > 0) {
            setCurrentItem(Math.max(0, mSelectedIndex));
        }
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Marks the tab first, then passes the event on.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * One tab: its title, with a line under it while selected.
     */
    private static class TabView extends TextView {

        private final int index;
        private final Paint mLinePaint = new Paint();
        private final float mLineHeight;

        TabView(Context context, int index) {
            super(context);
            this.index = index;
            float density = getResources().getDisplayMetrics().density;
            // 2 dp underline and 12 dp padding in px; for example, density 3 gives 6 px and 36 px.
            mLineHeight = 2 * density;
            int padding = (int) (12 * density);
            setPadding(padding, padding, padding, padding);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mLinePaint.setColor(COLOR_SELECTED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected()) {
                // The underline covers the bottom mLineHeight px across the tab's full width,
                // inside its padding.
                canvas.drawRect(0, getHeight() - mLineHeight, getWidth(), getHeight(), mLinePaint);
            }
        }
    }
}
