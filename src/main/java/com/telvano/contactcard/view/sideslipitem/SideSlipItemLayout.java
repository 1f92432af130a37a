package com.telvano.contactcard.view.sideslipitem;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单控件
 */
public class SideSlipItemLayout extends FrameLayout
{
	/**
	 * 右侧菜单View
	 */
	private View mMenuLayout;
	/**
	 * contentView
	 */
	private View mContentLayout;
	/**
	 * viewDragHelper
	 */
	private ViewDragHelper mViewDrag;
	
	/**
	 * 当滑动viewDragHelper时的callback
	 */
	private ViewDragHelper.Callback mCallBack = new ViewDragHelper.Callback()
	{
		/**
		 * 尝试捕获view时调用，任何子view都可以被拖动
		 * @param child 所捕获的view
		 * @param pointerId 触摸点的Id
		 * @return 如果可以通过触碰或者其他手段被用户拖动为true，反之为false
		 */
		@Override
		public boolean tryCaptureView(View child, int pointerId)
		{
			// Both the menu and the content may be dragged; clampViewPositionHorizontal keeps
			// whichever one moves within range.
			return true;
		}
		
		/**
		 * viewDragHelper获取view滑动范围
		 * @param child
		 */
		public int getViewHorizontalDragRange(View child)
		{
			// A non-zero range lets ViewDragHelper treat horizontal drags as drags. It stays 0
			// until onSizeChanged has run.
			return mRange;
		}
		
		/**
		 * 当用户手指改变view横向位置时，调用该函数，计算滑动位置
		 * @param child 触碰到的View
		 * @param left view当前视图左上角x坐标
		 * @param dx view当前滑动距离
		 * @return 限制后的left坐标
		 */
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx)
		{
			if (child == mMenuLayout)
			{// mMenuLayout横向滑动，当超过contentView时，则跟随滑动
				// The menu's left edge stays in [mWidth - mRange, mWidth] and the content's left
				// edge in [-mRange, 0]. For example, with width 600 and range 200, the menu is
				// kept in [400, 600] and the content in [-200, 0].
				if (left < (mWidth - mRange))
				{
					left = (mWidth - mRange);
				}
				else if (left > mWidth)
				{
					left = mWidth;
				}
			}
			else
			{
				if (left < -mRange)
				{
					left = -mRange;
				}
				else if (left > 0)
				{
					left = 0;
				}
			}
			return left;
		}
		
		/**
		 * 当view位置改变后，调用该函数，滑动menu、content。
		 * @param changedView 当前触碰到的view
		 * @param left 当前view的left坐标
		 * @param top
		 * @param dx 当前滑动距离
		 * @param dy
		 */
		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
		{
			if (changedView == mContentLayout)
			{
				// The other child moves by the same dx, so the menu always stays against the
				// content's right edge.
				mMenuLayout.offsetLeftAndRight(dx);
			}
			else if (changedView == mMenuLayout)
			{
				mContentLayout.offsetLeftAndRight(dx);
			}
			// 执行事件更新
			dispatchSideSlipEven();
			// 执行重绘
			invalidate();
		}
		
		/**
		 * 当手指释放view时调用，此方法打开和关闭Menu
		 * @param releasedChild 被释放的view
		 * @param xvel view横向释放的速率
		 * @param yvel
		 */
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel)
		{// 2.求伴随的动画,在View释放的时候执行
			super.onViewReleased(releasedChild, xvel, yvel);
			// Any leftward fling opens the menu. With no fling, it opens only if the content has
			// moved past half the range: range 200 needs a left edge below -100. Any rightward
			// fling closes it.
			if (xvel < 0)
			{
				open();
			}
			else if (xvel == 0 && mContentLayout.getLeft() < -mRange / 2.0f)
			{
				open();
			}
			else
			{
				close();
			}
		};
	};
	/**
	 * 侧滑状态
	 */
	private Status mStatus = Status.Close;
	/**
	 * 侧滑事件接口
	 */
	private OnSideSlipListener mListener;
	/**
	 * view宽度
	 */
	private int mWidth;
	/**
	 * 高度
	 */
	private int mHeight;
	/**
	 * view的range，此范围为menu范围不包括contentView范围
	 */
	private int mRange;
	
	/**
	 * 如果想要在代码里初始化本控件，请使用此构造方法
	 * @param context
	 */
	public SideSlipItemLayout(Context context)
	{
		this(context, null);
	}
	
	/**
	 * 在xml中使用时，会调用这个函数
	 * @param context
	 * @param attrs
	 */
	public SideSlipItemLayout(Context context, AttributeSet attrs)
	{// 没有style
		this(context, attrs, 0);
	}
	
	/**
	 * 带style的构造方法，初始化ViewDragHelper
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SideSlipItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// A sensitivity of 1.0 keeps ViewDragHelper's default touch slop.
		mViewDrag = ViewDragHelper.create(this, 1.0f, mCallBack);
	}
	
	/**
	 * 布局加载完成时调用，获取第一个childview，与第二个childview
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();// 初始化两个孩子
		// The child order is fixed: the first child is the menu and the second is the content.
		// With fewer than two children these fields stay null.
		mMenuLayout = getChildAt(0);
		mContentLayout = getChildAt(1);
	}
	
	/**
	 * 当view的size变化时调用，初始化控件宽，高
	 * @param w 当前view宽度
	 * @param h 当前view高度
	 * @param oldw 老宽
	 * @param oldh 老高
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{// 尺寸改变时
		super.onSizeChanged(w, h, oldw, oldh);
		// Sizes are taken from the children's measured sizes, not from w and h.
		mWidth = mContentLayout.getMeasuredWidth();
		mHeight = mContentLayout.getMeasuredHeight();
		mRange = mMenuLayout.getMeasuredWidth();
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{// 1.传递给ViewDragHelper分析是否拦截
		return mViewDrag.shouldInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{// 3.传递给ViewDragHelper处理触摸事件
		// Every event is consumed so the drag helper keeps receiving the whole gesture. Exceptions
		// from processTouchEvent are printed and swallowed.
		try
		{
			mViewDrag.processTouchEvent(event);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * 摆放childView，先调用super方法，再调用layout(false)以关闭状态重新摆放childView
	 * @param changed view大小位置是否改变
	 * @param left view左侧坐标
	 * @param top
	 * @param right
	 * @param bottom
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Each layout pass puts both children back in closed position, so any relayout drops an
		// open or half-dragged state.
		super.onLayout(changed, left, top, right, bottom);
		// 动态布局两个子View
		layout(false);
	}
	
	/**
	 * 调用childView的layout来摆放childView
	 */
	private void layout(boolean isOpen)
	{
		Rect contentRect = getContentRect(isOpen);
		// 布局内容view
		mContentLayout.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
		
		Rect menuRect = getMenuRect(isOpen);
		// 布局菜单
		mMenuLayout.layout(menuRect.left, menuRect.top, menuRect.right, menuRect.bottom);
	}
	
	/**
	 * 获得当前menuLayout的矩形
	 * @param isOpen 是否为打开状态
	 * @return Rect
	 */
	private Rect getMenuRect(boolean isOpen)
	{
		Rect rect=new Rect();
		// When closed, the menu sits just past the content's right edge, outside the visible area.
		int left=mWidth;
		if(isOpen)
			left=mWidth-mRange;
		rect.left=left;
		rect.right=left+mRange;
		rect.top=0;
		rect.bottom=mHeight;
		return rect;
	}
	
	/**
	 * 获得当前contentLayout的矩形
	 * @param isOpen 是否为打开状态
	 * @return Rect
	 */
	private Rect getContentRect(boolean isOpen)
	{
		Rect rect=new Rect();
		int left=0;
		if(isOpen)
			left=-mRange;
		rect.left=left;
		rect.right=left+mWidth;
		rect.top=0;
		rect.bottom=mHeight;
		return rect;
	}

	/**
	 * 关闭侧滑
	 */
	public void close()
	{
		close(true);
	}
	
	/**
	 * @param isSmooth 是否平滑隐藏
	 */
	private void close(boolean isSmooth)
	{
		int finalLeft = 0;
		if (isSmooth)
		{// 2.1触发一个平滑动画
			// Only the content is animated. The menu follows through onViewPositionChanged on
			// every settle step.
			if (mViewDrag.smoothSlideViewTo(mContentLayout, finalLeft, 0))
			{// 要求调用者下一帧继续帮它执行这个动画
				// 开启下一帧
				ViewCompat.postInvalidateOnAnimation(this);// 当前的SideSlipItemLayout在下一帧会调用computeScroll来刷新
			}
		}
		else
		{// 直接移动完成，2.2 直接强行移动到制定位置
			layout(false);
		}
	}

	/**
	 * 打开侧滑
	 */
	protected void open()
	{
		open(true);
	}
	
	/**
	 * @param isSmooth 是否平滑移动
	 */
	private void open(boolean isSmooth)
	{
		int finalLeft = -mRange;
		if (isSmooth)
		{// 2.1触发一个平滑动画
			if (mViewDrag.smoothSlideViewTo(mContentLayout, finalLeft, 0))
			{// 要求调用者下一帧继续帮它执行这个动画
				// 开启下一帧
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
		else
		{// 直接移动完成，2.2 直接强行移动到制定位置
			layout(true);
		}
	}
	//持续动画
	@Override
	public void computeScroll()
	{// 2.2做真正的连续动画
		super.computeScroll();
		// While this returns true, another frame is requested until the content reaches its
		// target.
		if (mViewDrag.continueSettling(true))
		{
			// 如果返回true 动画还需要继续
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
	
	/**
	 * 更新状态，执行回调。
	 */
	protected void dispatchSideSlipEven()
	{
		// onDragging fires on every position change, before the status is recomputed.
		if (mListener != null)
			mListener.onDragging(this);
		// 更新状态，并执行滑动回调。
		Status preStatus = mStatus;
		// The status depends only on the content's left edge: 0 means Close, -mRange means Open,
		// and anything else means Dragging.
		mStatus = updateStatus();
		// 开闭状态发生改变时，执行回调。
		if (mStatus != preStatus)
		{
			if (mStatus == Status.Open)
			{// 当前状态open，并且不等于之前状态
				if (mListener != null)
					mListener.onOpened(this);
			}
			else if (mStatus == Status.Close)
			{
				if (mListener != null)
					mListener.onClosed(this);
			}
			else if (mStatus == Status.Dragging)
			{
				// Start callbacks fire only on the first change into Dragging. A jump straight
				// from Close to Open fires onOpened without onStartOpening.
				if (preStatus == Status.Close)
				{// 当前正在拖动 之前是关闭的 执行开始打开的方法
					if (mListener != null)
						mListener.onStartOpening(this);
				}
				else if (preStatus == Status.Open)
				{
					if (mListener != null)
						mListener.onStartClosing(this);
				}
			}
		}
	}
	
	/**
	 * 根据contentView更新状态
	 */
	private Status updateStatus()
	{
		int contentLeft = mContentLayout.getLeft();
		if (contentLeft == 0)
		{
			return Status.Close;
		}
		else if (contentLeft == -mRange)
		{
			return Status.Open;
		}
		return Status.Dragging;
	}

	/**
	 * 设置侧滑事件回调方法
	 * 
	 * @param onSideSlipListener 侧滑事件回调接口。
	 */
	public void setOnSideSlipListener(OnSideSlipListener onSideSlipListener)
	{
		this.mListener = onSideSlipListener;
	}
	
	/**
	 * 侧滑事件回调接口
	 *
	 */
	public interface OnSideSlipListener
	{
		void onClosed(SideSlipItemLayout sideSlipLayout);
		
		void onOpened(SideSlipItemLayout sideSlipLayout);
		
		void onStartOpening(SideSlipItemLayout sideSlipLayout);
		
		void onStartClosing(SideSlipItemLayout sideSlipLayout);
		
		void onDragging(SideSlipItemLayout sideSlipLayout);
	}
	
	/**
	 * 重写dispatchTouchEvent,拖动时请求父控件不要拦截触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Once a drag has moved the content, the parent is asked not to intercept, so a scrolling
		// list cannot take over the gesture.
		if (mStatus == Status.Dragging)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 侧滑开关状态 打开、关闭、拖曳状态
	 * 
	 */
	public enum Status
	{
		Open, Close, Dragging
	}
	
}
