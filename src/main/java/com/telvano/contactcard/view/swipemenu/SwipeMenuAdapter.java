/*
 * Wraps any ListAdapter so that each row the list receives is a MenuRow holding the wrapped row's
 * view and, once the list has a SwipeMenuCreator, a strip of buttons built from the SwipeMenu that
 * creator fills. getView reuses a MenuRow handed back as convertView and passes the row's old
 * content to the wrapped adapter for recycling. It then stamps the row with its position and swipe
 * permission and shows it closed. Every other adapter call goes straight to the wrapped adapter,
 * so counts, ids, view types and observers are the wrapped ones. MenuRow keeps the slide state as
 * one clamped offset applied as translations; SwipeMenuListView reads and sets it.
 */
package com.telvano.contactcard.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Wraps a list adapter for a SwipeMenuListView: each row becomes the wrapped row with a menu
 * behind its right end, built by the list's SwipeMenuCreator. A BaseSwipListAdapter can keep
 * single rows from sliding (getSwipEnableByPosition).
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

    private final Context mContext;
    /**
     * The adapter whose rows and data this one shows; every count, id, type and observer call is
     * answered by it.
     */
    private final ListAdapter mAdapter;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row gets a menu and click routing only when the parent is a SwipeMenuListView; in any
        // other parent listView stays null, no menu is built and button taps are dropped.
        SwipeMenuListView listView = parent instanceof SwipeMenuListView ? (SwipeMenuListView) parent : null;
        MenuRow row;
        View content;
        // A recycled MenuRow keeps its menu, and its old content goes back to the wrapped adapter
        // as that adapter's convertView; setContent swaps views only if the adapter returned a
        // different one.
        if (convertView instanceof MenuRow) {
            row = (MenuRow) convertView;
            content = mAdapter.getView(position, row.mContent, parent);
            row.setContent(content);
        } else {
            // Any convertView that is not a MenuRow is not passed on, so the wrapped adapter
            // builds fresh content for the new row.
            content = mAdapter.getView(position, null, parent);
            row = new MenuRow(mContext, listView);
            row.setContent(content);
        }
        // The creator may be set after the adapter, so a row without a menu asks again.
        if (row.mMenu == null && listView != null && listView.getMenuCreator() != null) {
            // Each MenuRow builds its menu once and keeps it across reuses, so every position
            // shown in that row gets the same buttons; the creator is not told the position.
            SwipeMenu menu = new SwipeMenu();
            listView.getMenuCreator().create(menu);
            row.setMenu(menu);
        }
        // SwipeMenuListView reads this position when a button is tapped, so it must be refreshed
        // on every reuse.
        row.mPosition = position;
        // Swiping is allowed for every row unless the wrapped adapter is a BaseSwipListAdapter,
        // which then decides per position.
        row.mSwipeEnabled = !(mAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
        // A reused row may have been left open for another position; offset 0 shows it closed.
        row.setOffset(0);
        return row;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    /**
     * View types pass through unchanged; since a recycled MenuRow for a type came from a position
     * of that type, its content is the kind the wrapped adapter expects.
     */
    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    /**
     * One list row: the wrapped row on top and the menu buttons at its right end. Opening the
     * menu by offset px slides the row left and the menu in from the right edge.
     */
    static class MenuRow extends ViewGroup {

        /**
         * Null when the row's parent was not a SwipeMenuListView; button taps then do nothing.
         */
        private final SwipeMenuListView mListView;
        View mContent;
        /**
         * Package-visible so the adapter can see whether a menu was built yet and the list can
         * hand it to its listener.
         */
        SwipeMenu mMenu;
        private LinearLayout mMenuView;
        /**
         * Sum of the buttons' widths in px; it stays 0 until setMenu, which leaves the row
         * unswipeable and never open.
         */
        private int mMenuWidth;
        /**
         * How many px of the menu are showing, kept between 0 and mMenuWidth by setOffset.
         */
        private int mOffset;
        int mPosition;
        boolean mSwipeEnabled = true;

        MenuRow(Context context, SwipeMenuListView listView) {
            super(context);
            mListView = listView;
        }

        void setContent(View content) {
            // The adapter returned the same view it was given, so it is already the row's child
            // and is left in place.
            if (content == mContent) {
                return;
            }
            // The row holds one content child at a time; the old one leaves before the new one is
            // added on top of the drawing order.
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            addView(content);
        }

        /**
         * Builds one TextView per item, left to right in the order added, each as wide as the
         * item's width and as tall as the row; for example two 180 px items give mMenuWidth 360.
         */
        void setMenu(SwipeMenu menu) {
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            mMenuWidth = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                // A title size of 0 or less keeps the TextView's default text size.
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setBackgroundDrawable(item.getBackground());
                // A copy of the loop index, so each button reports its own place in the menu.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListView != null) {
                            mListView.onMenuItemClick(MenuRow.this, index);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // Below the row in drawing order, so the row covers it while closed.
            addView(mMenuView, 0);
            // Reapplies the current offset to the new menu view; at offset 0 the strip sits one
            // menu width to the right of its place, outside the row and out of sight.
            setOffset(mOffset);
        }

        boolean canSwipe() {
            // A row with no menu, or with buttons of total width 0, cannot be swiped even when
            // enabled.
            return mSwipeEnabled && mMenuWidth > 0;
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        boolean isOpen() {
            // Only fully open counts; a row dragged part way is not open.
            return mMenuWidth > 0 && mOffset == mMenuWidth;
        }

        /**
         * Shows offset px of the menu, 0 (closed) to the menu width (open).
         */
        void setOffset(int offset) {
            // Clamped, for example with a 360 px menu a drag asking for 500 gives 360 and -40
            // gives 0. The content moves left by the offset while the menu moves from one menu
            // width right of its place back to its place, so their edges stay touching.
            mOffset = Math.max(0, Math.min(mMenuWidth, offset));
            if (mContent != null) {
                mContent.setTranslationX(-mOffset);
            }
            if (mMenuView != null) {
                mMenuView.setTranslationX(mMenuWidth - mOffset);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (mContent != null) {
                LayoutParams lp = mContent.getLayoutParams();
                // A MATCH_PARENT height on the wrapped row is measured as wrap content, because
                // the row takes its height from the content; a fixed height stays as given.
                int lpHeight = lp == null || lp.height == LayoutParams.MATCH_PARENT
                        ? LayoutParams.WRAP_CONTENT : lp.height;
                mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
                height = mContent.getMeasuredHeight();
            }
            if (mMenuView != null) {
                // The menu is measured to exactly its summed width and the content's height, so
                // its buttons fill the row's height.
                mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // The row is as tall as its content, and 0 tall without content.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Both children are laid out at their resting places; sliding uses only the
            // translations from setOffset, so a swipe needs no new layout.
            int width = r - l;
            if (mContent != null) {
                mContent.layout(0, 0, width, mContent.getMeasuredHeight());
            }
            if (mMenuView != null) {
                // The menu's resting place is the right end of the row, beneath the content.
                mMenuView.layout(width - mMenuWidth, 0, width, mMenuView.getMeasuredHeight());
            }
        }
    }
}
