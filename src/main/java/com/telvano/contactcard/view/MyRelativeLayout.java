/*
 * Layout that reports a mostly vertical swipe over its whole area to an OnSlidListener as a
 * downward or upward slide. onInterceptTouchEvent stores the press point and claims the gesture
 * from the children; onTouchEvent judges the release against a sixth of the height stored in
 * onSizeChanged.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.telvano.contactcard.utils.LogUtil;

public class MyRelativeLayout extends RelativeLayout {

	private int mHeight;
	private float downX;
	private float downY;
	private float endX;
	private float endY;
	private static boolean DEBUG = false;
	private OnSlidListener mListener;

	public interface OnSlidListener {
		public void onDownSlid();

		public void onUpSlid();
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Kept for the swipe threshold; it stays 0 until the first size change.
		mHeight = this.getMeasuredHeight();
	}

	// 先响应此事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取手指初始滑动坐标
			downX = ev.getRawX();
			downY = ev.getRawY();
			if (DEBUG)
				LogUtil.e("downX:" + downX + ";downY:" + downY);
			break;
		case MotionEvent.ACTION_MOVE:
			// 获取手指最终滑动坐标
			endX = ev.getRawX();
			endY = ev.getRawY();
			if (DEBUG)
				LogUtil.e("endX:" + endX + ";endY:" + endY);
			// Taking the gesture only when vertical travel dominates leaves horizontal drags and
			// taps to the children.
			if (Math.abs(endX - downX) < Math.abs(endY - downY)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:

			break;
		}
		// 首先执行此事件，进行滑动事件拦截
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 获取手指最终滑动坐标后，进行加载数据
			endX = event.getRawX();
			endY = event.getRawY();
			if (Math.abs(endX - downX) < Math.abs(endY - downY)) {
				// Example: a height of 600 gives a 100 px threshold; pressing at y=200 and
				// releasing at y=350 with less sideways movement is 150 px down and fires
				// onDownSlid, while a 60 px move fires nothing.
				if ((endY - downY) > (mHeight / 6.0)) {
					if (DEBUG)
						LogUtil.e("下滑");
					if (mListener != null) {
						mListener.onDownSlid();
					}
				} else if ((endY - downY) < -(mHeight / 6.0)) {
					if (DEBUG)
						LogUtil.e("上滑");
					if (mListener != null) {
						mListener.onUpSlid();
					}
				}
			}
			downX = 0;
			downY = 0;
			break;

		default:
			break;
		}
		return true;
	}

	public void setOnSlidListener(OnSlidListener mListener) {
		this.mListener = mListener;
	}
}
