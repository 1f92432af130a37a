/*
 * Shows a StickyListHeadersAdapter through a private wrapper adapter that stacks the header and
 * the row of each position in one vertical box. The header is visible only on the first row of
 * each group, where the header id changes. After the rows are drawn, dispatchDraw walks back from
 * the first visible row to find its group's first position. It fetches and lays out that header,
 * and paints it at the top, shifted up when the next group's first row comes within a header's
 * height of the top. The wrapper maps positions one to one, so the ListView's positions are the
 * adapter's.
 */
package com.telvano.contactcard.view.stickylistheaderslistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView whose rows are grouped under headers from a StickyListHeadersAdapter: a row shows its
 * header above it when its header id differs from the previous row's, and the header of the
 * topmost visible group stays pinned at the top of the list (pushed up by the next group's
 * header). Positions seen by the item click listener are the adapter's own positions.
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter mAdapter;
    /**
     * Header view reused across draws; it is swapped only when the pinned group changes.
     */
    private View mStickyHeader;
    /**
     * The group start position whose header is pinned. -1 forces a fresh fetch on the next draw.
     */
    private int mStickyPosition = -1;
    private WrapperAdapter mWrapper;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // Drops the old adapter's header, so a view built by that adapter is never reused.
        mStickyHeader = null;
        mStickyPosition = -1;
        if (mWrapper != null) {
            // Stops the previous adapter's changes from resetting state on this list.
            mWrapper.mInner.unregisterDataSetObserver(mWrapper.mObserver);
        }
        // A null adapter leaves the list empty and makes dispatchDraw skip the header.
        mWrapper = adapter == null ? null : new WrapperAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    private boolean hasOwnHeader(int position) {
        // Position 0 always starts a group; after that, a new group begins wherever the header id
        // differs from the row above.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // getHeaderId would be asked about a position the adapter lacks, so nothing is pinned
        // then.
        if (first >= mAdapter.getCount()) {
            return;
        }
        // The header of the group the first visible row belongs to.
        int headerPosition = first;
        // With header ids A, A, A, B and the first visible position 2, the walk stops at 0. The
        // cost grows with the length of the group.
        while (headerPosition > 0 && !hasOwnHeader(headerPosition)) {
            headerPosition--;
        }
        if (mStickyHeader == null || mStickyPosition != headerPosition) {
            // The old header is passed back to the adapter so it can reuse that view.
            mStickyHeader = mAdapter.getHeaderView(headerPosition, mStickyHeader, this);
            mStickyPosition = headerPosition;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The header spans the padded width exactly and takes whatever height it asks for.
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laid out at the origin because the canvas is translated to the final spot before
        // drawing.
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
        int headerHeight = mStickyHeader.getMeasuredHeight();
        int top = getPaddingTop();
        // The next group's header pushes the pinned one up as it arrives.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < mAdapter.getCount() && hasOwnHeader(position)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + headerHeight) {
                    // For example, with a 40px header, no top padding and the next group's row at
                    // top 25, the pinned header is drawn at -15, which slides it up 15px.
                    top = nextTop - headerHeight;
                }
                break;
            }
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), top);
        // Keeps the header from painting beyond its own height over the rows below it.
        canvas.clipRect(0, 0, width, headerHeight);
        mStickyHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Wraps each row in a vertical box: the group header (shown only on the group's first row)
     * and the row itself.
     */
    private class WrapperAdapter extends BaseAdapter {

        private final StickyListHeadersAdapter mInner;
        private final DataSetObserver mObserver;

        WrapperAdapter(StickyListHeadersAdapter inner) {
            mInner = inner;
            mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Data at the same position may differ now, so the pinned header is fetched
                    // again on the next draw.
                    mStickyPosition = -1;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    mStickyPosition = -1;
                    notifyDataSetInvalidated();
                }
            };
            inner.registerDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout box;
            View oldHeader = null;
            View oldItem = null;
            // Only boxes this wrapper built (it tags them with itself) are reused; any other
            // recycled view gets a fresh box.
            if (convertView instanceof LinearLayout && convertView.getTag() == WrapperAdapter.this) {
                box = (LinearLayout) convertView;
                oldHeader = box.getChildAt(0);
                oldItem = box.getChildAt(1);
                // The old header and row are removed here and handed to the inner adapter below,
                // so it can rebuild from them.
                box.removeAllViews();
            } else {
                box = new LinearLayout(parent.getContext());
                box.setOrientation(LinearLayout.VERTICAL);
                box.setTag(WrapperAdapter.this);
            }
            View header = mInner.getHeaderView(position, oldHeader, box);
            // GONE takes no space, so rows inside a group show no gap where the header would be.
            header.setVisibility(hasOwnHeader(position) ? View.VISIBLE : View.GONE);
            box.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            View item = mInner.getView(position, oldItem, box);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            // Keeps a row's own height, such as a fixed size from its layout params. A row without
            // params wraps its content.
            int height = lp == null ? LinearLayout.LayoutParams.WRAP_CONTENT : lp.height;
            box.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            return box;
        }
    }
}
