/*
 * Slides a FrameLayout child panel up and down with ViewDragHelper. The panel moves between a
 * shown position at the bottom (top = height − panel height) and a hidden position just above the
 * view (top = −panel height). onInterceptTouchEvent records each press and whether it landed in
 * the panel band; such presses go to ViewDragHelper while sliding is enabled, and a release either
 * settles the panel hidden or returns it to shown. Each position change recomputes Status and
 * tells the listener about transitions. onFinishInflate must find the panel before onSizeChanged
 * and onLayout read its height.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 实现上下滑动效果的布局，子布局
 */
public class VerticalSlipLayout extends RelativeLayout {

	/**
	 * Set on every ACTION_DOWN; it gates drag handling and the shake, and it blocks onDownSlip.
	 */
	private boolean isTouchSlipLayout = false;
	/** ViewDragHelper */
	private ViewDragHelper mViewDragHelper;
	/** ViewDragHelper的回调 */
	private ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {

		/**
		 * 当View被拖拽到新的位置时调用
		 */
		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Settle frames driven by computeScroll also arrive here, so the listener hears the
			// end of an animated appear or disappear.
			dispatchSlipEvent();
			invalidate();
		}

		/**
		 * 是否开始捕获View
		 */
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// 允许对FrameLayout进行拖动
			return child == mSlipLayout;
		}

		/**
		 * View被拖拽时的位置
		 */
		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// No clamping, so the panel can be dragged past both end positions; updateStatus then
			// reports Dragging.
			return top;
		}

		/**
		 * 当View拖拽的范围
		 */
		@Override
		public int getViewVerticalDragRange(View child) {
			// A nonzero range lets ViewDragHelper treat vertical moves as drags and scale settle
			// time; mRange equals the view height.
			return mRange;
		}

		/**
		 * 当View释放的时候调用
		 */
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// 松开手指的时候，判断是往上还是往下滑动
			if (yvel < 0 && mSlipLayout.getTop() < (mRange - mSlipLayoutHeight - mSlipLayoutHeight / 4)) {
				// 往上
				disppear();
				// onUpSlipReleased is sent only on this hiding branch: an upward release with the
				// top above mRange − 1.25 × panel height. For example, with a view of 800 and a
				// panel of 200 the shown top is 600 and the limit is 550, so the panel must first
				// be pulled up more than 50 px.
				if (mListener != null) {
					// 发送向上滑动释放的回调
					mListener.onUpSlipReleased();
				}
			} else {
				// 往下
				appear();
			}
		}
	};

	/**
	 * Comparing with the previous status gives one callback per transition, not one per pixel;
	 * leaving Disappear for Dragging sends nothing.
	 */
	protected void dispatchSlipEvent() {
		Status preStatus = mStatus;
		mStatus = updateStatus();
		if (preStatus != mStatus) {
			if (mStatus == Status.Appear) {
				if (DBUG)
					Log.e("View", "Status.Appear");
				if (mListener != null) {
					// 进入出现状态
					mListener.onUpSlipAppeared();
				}
			} else if (mStatus == Status.Disappear) {
				if (DBUG)
					Log.e("View", "Status.Disappear");
				if (mListener != null) {
					// 进入消失状态
					mListener.onUpSlipDisappeared();
				}
			} else if (mStatus == Status.Dragging && preStatus == Status.Appear) {
				if (DBUG)
					Log.e("View", "Status.Appear --> Status.Disappear");
				if (mListener != null) {
					// 发送向上滑动
					mListener.onUpSlipDragging();
				}
			}
		}
	}

	/**
	 * 更新Layout现在的状态
	 * 
	 * @return
	 */
	private Status updateStatus() {
		Status status = null;
		// Only exact tops count: with 800/200, top 600 is Appear, −200 is Disappear, and 300 or an
		// overshoot to 620 is Dragging.
		int top = mSlipLayout.getTop();
		// 上下滑动的布局
		status = top == (mRange - mSlipLayoutHeight) ? Status.Appear : top == -mSlipLayoutHeight ? Status.Disappear : Status.Dragging;
		return status;
	}

	/** 布局的总方位，即当前View的高度 */
	private int mRange;
	/** 上下滑动布局的高度 */
	private int mSlipLayoutHeight;
	/** 上下滑动的布局 */
	private View mSlipLayout;
	private int mWidth;
	private int mHeight;
	/**
	 * Taken from the last ACTION_DOWN and reused by both ACTION_UP handlers.
	 */
	private int downX;
	private int downY;
	private int endX;
	private int endY;
	private ObjectAnimator shackAnimator;
	/**
	 * Built in onSizeChanged; taps that begin inside it never shake the panel.
	 */
	private Rect unClickArea;
	private static boolean DBUG = false;
	/**
	 * When false, touches never reach ViewDragHelper and the shake is skipped.
	 */
	private boolean isSlipable = true;
	public enum Status {
		Disappear, Appear, Dragging
	}

	/**
	 * 上下滑动布局的状态
	 */
	private Status mStatus = Status.Appear;

	/**
	 * The other constructors delegate here, so every construction path creates the drag helper;
	 * sensitivity 1.0f keeps the normal touch slop.
	 */
	public VerticalSlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mViewDragHelper = ViewDragHelper.create(this, 1.0f, mCallback);
	}

	public VerticalSlipLayout(Context context) {
		this(context, null);
	}

	public VerticalSlipLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// 获取可上下滑动的FrameLayout
		mSlipLayout = findTargetView(this, android.widget.FrameLayout.class);
		// Later code dereferences mSlipLayout without checks, so inflation fails early here.
		if (mSlipLayout == null) {
			throw new RuntimeException("The layout should contain a FrameLayout at least," + " for that, the last one FrameLayout" + " will can be slipable!");
		}

		// 初始化抖动动画
		shackAnimator = ObjectAnimator.ofFloat(mSlipLayout, "translationY", 15);
		// CycleInterpolator swings translationY around its start through three full cycles within
		// 600 ms and ends back at the start.
		shackAnimator.setInterpolator(new CycleInterpolator(3));
		shackAnimator.setDuration(600);
	}

	/**
	 * 找到指定的View
	 * 
	 * @param vg
	 * @param clazz
	 *            要查找的类,例如android.widget.FrameLayout.class
	 * @return
	 */
	private View findTargetView(ViewGroup vg, Class<?> clazz) {
		// Depth-first search. A direct match is kept, and later direct matches replace it, but a
		// match found inside a non-matching child ViewGroup is returned at once. Matches are not
		// searched inside, and the result is null when nothing matches.
		View targetView = null;
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (clazz.isInstance(child)) {
				targetView = child;
			} else {
				if (child instanceof ViewGroup) {
					View nestedView = findTargetView((ViewGroup) child, clazz);
					if (nestedView != null) {
						return nestedView;
					}
				}
			}
		}
		return targetView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHeight = getMeasuredHeight();
		mWidth = getMeasuredWidth();
		// Example unClickArea with width 480, height 800 and panel 200: Rect(420, 600, 480, 650),
		// a top-right strip of the shown panel.
		mSlipLayoutHeight = mSlipLayout.getMeasuredHeight();
		mRange = mHeight; // 设置总的范围
		unClickArea = new Rect((mWidth * 7) / 8, mHeight - mSlipLayoutHeight, mWidth, mHeight - (mSlipLayoutHeight * 3) / 4);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass puts the panel back at its shown position, replacing where
		// RelativeLayout placed it.
		layout(false);
	}

	private void layout(boolean isDisappear) {
		if (isDisappear) {
			layout(-mSlipLayoutHeight);
		} else {
			layout(mHeight - mSlipLayoutHeight);
		}
	}

	private void layout(int finalTop) {
		Rect rect = getSlipLayoutRect(finalTop);
		mSlipLayout.layout(rect.left, rect.top, rect.right, rect.bottom);
	}

	private Rect getSlipLayoutRect( int finalTop) {
		// The bottom is always mRange, so a hidden layout with 800/200 spans from −200 to 800.
		return new Rect( 0, finalTop, mWidth, mRange);
	}

	/**
	 * FrameLayout缓慢的出现
	 */
	protected void appear() {
		appear(true);
	}
	
	/**
	 * FrameLayout缓慢的出现
	 */
	public void appear(boolean isAnimate) {
		// smoothSlideViewTo returns true when motion is needed, and the invalidate then drives
		// computeScroll. The non-animated path moves the panel directly, which fires no position
		// callback, so status and listeners are not updated.
		if (isAnimate) {
			int finalTop = mRange - mSlipLayoutHeight;
			if (mViewDragHelper.smoothSlideViewTo(mSlipLayout, 0, finalTop)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}else{
			layout(false);
		}
	}

	/**
	 * FrameLayout缓慢的消失
	 */
	protected void disppear() {
		disppear(true);
	}
	
	/**
	 * FrameLayout缓慢的消失
	 */
	private void disppear(boolean isAnimate) {
		if (isAnimate) {
			int finalTop = -mSlipLayoutHeight;
			if (mViewDragHelper.smoothSlideViewTo(mSlipLayout, 0, finalTop)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}else{
			layout(true);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each call moves the panel one step and fires onViewPositionChanged; frames keep being
		// posted until the settle ends.
		if (mViewDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			endX = (int) event.getX();
			endY = (int) event.getY();
			// 满足条件触发下滑事件：1.竖直偏移大于水平偏移且向下超过高度的1/6 2.不能是点击上滑布局触发的down事件
			boolean willIntercept = Math.abs(endX - downX) < Math.abs(endY - downY);
			// Example with height 800: the finger must move down more than 133.3 px, more
			// vertically than horizontally, after a press outside the panel band. Returning here
			// keeps this gesture away from ViewDragHelper.
			if (willIntercept && !isTouchSlipLayout && (endY-downY > mHeight/6.0)) {
				if (mListener != null) {
					mListener.onDownSlip();
				}
				break;
			}// 否则按default处理
		default:
			// An exception from ViewDragHelper is printed, and the event then goes to
			// RelativeLayout instead.
			if (isTouchSlipLayout&&isSlipable) {
				try {
					mViewDragHelper.processTouchEvent(event);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			if (DBUG)Log.e("View", "downX:" + downX + "--endX:" + endX + ";downY:" + downY + "--endY:" + endY);
			// The band is based on the shown position whatever the current status; with 800/200
			// that means downY > 600.
			if (downY > (mHeight - mSlipLayoutHeight)) {
				// 如果是按在FrameLayout上
				isTouchSlipLayout = true;
			} else {
				// 如果不是在FrameLayout上
				isTouchSlipLayout = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) ev.getX();
			endY = (int) ev.getY();
			if (DBUG)Log.e("View", "left:" + unClickArea.left + "--top:" + unClickArea.top + ";right:" + unClickArea.right + "--bottom:" + unClickArea.bottom);
			if (!unClickArea.contains(downX, downY)) {
				// A shake needs an exact tap: the up point must equal the down point pixel for
				// pixel.
				if (endX == downX && endY == downY && isTouchSlipLayout&&isSlipable) {
					if (DBUG)Log.e("View", "触发抖动动画");
					shackAnimator.start();// 播放
				}
			}
			break;
		default:
			break;
		}
		// For panel-band presses, ViewDragHelper intercepts once the drag passes touch slop on
		// mSlipLayout.
		return (isTouchSlipLayout&&isSlipable) ? mViewDragHelper.shouldInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
	}

	/**
	 * 上下滑动布局的监听器
	 */
	public interface VerticalSlipLayoutListener {
		/**
		 * Sent when an upward release starts hiding the panel.
		 */
		public void onUpSlipReleased();

		/**
		 * Sent when the panel top reaches exactly the shown position.
		 */
		public void onUpSlipAppeared();

		public void onUpSlipDisappeared();

		/**
		 * Sent only when the panel leaves Appear.
		 */
		public void onUpSlipDragging();

		/**
		 * Sent for a long downward swipe that starts outside the panel band.
		 */
		public void onDownSlip();
	}

	/** 上下滑动布局的监听器 */
	private VerticalSlipLayoutListener mListener;

	/**
	 * Holds one listener; every call site checks for null, so passing null stops callbacks.
	 */
	public void setVerticalSlipLayoutListener(VerticalSlipLayoutListener verticalSlipLayoutListener) {
		mListener = verticalSlipLayoutListener;
	}
	
	public void setSlipable(boolean isSlipable) {
		this.isSlipable = isSlipable;
	}

}
