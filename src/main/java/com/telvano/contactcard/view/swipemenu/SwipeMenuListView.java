/*
 * Sorts each touch gesture into a sideways swipe on a menu row, a touch that only closes the open
 * menu, or an ordinary list touch left to ListView. The down event records the start point and the
 * MenuRow under it. A move past the touch slop that is more sideways than vertical turns the
 * gesture into a swipe, and the drag distance is added to the row's offset. The up or cancel event
 * snaps the row open or shut. mOpenRow holds the one open row; mSwallow marks a gesture consumed
 * whole after it closed that row, and menu buttons report taps back through onMenuItemClick.
 */
package com.telvano.contactcard.view.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows (through a SwipeMenuAdapter) slide left under the finger to show the menu
 * that the SwipeMenuCreator built for them. Let go past half the menu's width and it stays open,
 * else it closes. A tap on a menu button tells the OnMenuItemClickListener (row position, menu,
 * button index) and closes the menu; a touch anywhere else closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Distance in px the finger must move sideways before a gesture counts as a swipe, taken from
     * the platform's scaled touch slop.
     */
    private final int mTouchSlop;
    /**
     * Row under the finger at the last down event; null when the down was not on a MenuRow.
     */
    private SwipeMenuAdapter.MenuRow mTouchRow;
    /**
     * The row left fully open by the last swipe, or null.
     */
    private SwipeMenuAdapter.MenuRow mOpenRow;
    private float mDownX;
    private float mDownY;
    /**
     * The row's offset when the swipe began, so a drag on an open row carries on from its open
     * position.
     */
    private int mStartOffset;
    private boolean mSwiping;
    /**
     * Set when a down event closed an open menu; every later event of that gesture is consumed, so
     * it neither clicks nor scrolls.
     */
    private boolean mSwallow;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Closes the row before the listener runs and forgets it as the open row; the listener gets
     * the position the adapter last stamped on the row.
     */
    void onMenuItemClick(SwipeMenuAdapter.MenuRow row, int index) {
        row.setOffset(0);
        if (mOpenRow == row) {
            mOpenRow = null;
        }
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        }
    }

    /**
     * Remembers the row under the finger. A touch outside the open menu closes it and takes the
     * rest of the gesture.
     */
    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mSwallow = false;
        mTouchRow = null;
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof SwipeMenuAdapter.MenuRow) {
                mTouchRow = (SwipeMenuAdapter.MenuRow) child;
            }
        }
        if (mOpenRow != null) {
            // The touch is on the menu only when it lands on the open row within its rightmost
            // menu-width px; for example, with a 1080 px row and a 360 px menu, x from 720 on.
            boolean onMenu = mTouchRow == mOpenRow
                    && mDownX - mOpenRow.getLeft() >= mOpenRow.getWidth() - mOpenRow.getMenuWidth();
            if (!onMenu) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
                mSwallow = true;
            }
        }
    }

    private boolean startSwipe(MotionEvent ev) {
        // No row under the finger, swiping turned off, or no menu width: no swipe starts.
        if (mTouchRow == null || !mTouchRow.canSwipe()) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The sideways movement must exceed the slop and the vertical movement; for example, with
        // slop 16, dx 20 and dy 10 starts a swipe, while dx 20 and dy 25 does not.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            mStartOffset = mTouchRow.getOffset();
            // The list forgets the press, so no click or scroll follows this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Intercepting the down sends it and the rest of the gesture to onTouchEvent,
                // where mSwallow consumes them, so no child sees the press.
                if (mSwallow) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe starts the list takes the gesture from the child that had it, and
                // the framework sends that child a cancel.
                if (mSwiping || startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has already looked at the down event.
                if (mSwallow) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow) {
                    return true;
                }
                if (mSwiping || startSwipe(ev)) {
                    // Moving the finger left raises the offset; dragging 100 px left from a closed
                    // row asks for 100, and setOffset clamps it to the menu width.
                    mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallow) {
                    mSwallow = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    // Past half the menu the row snaps open; for example, with a 360 px menu an
                    // offset of 181 opens and 180 closes.
                    if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
                        mTouchRow.setOffset(mTouchRow.getMenuWidth());
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.setOffset(0);
                        // Clearing mOpenRow when that row closes keeps the next down from closing
                        // it again.
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
