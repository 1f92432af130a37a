/*
 * Never intercepts touches from its pages, so the pager pages only with touches its children leave
 * unconsumed.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 
 * 自定义ViewPager所包含的页面item View
 */
public class ViewPagerItemView extends ViewPager {

	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerItemView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	private float preX;
}
