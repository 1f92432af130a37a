/*
 * ListView that hides a loading footer by negative padding and reveals it when scrolling stops at
 * the end. It then calls OnLoadMoreListener.loadingMore, and completeLoadMore hides the footer
 * again.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telvano.contactcard.R;

public class ShowPlaceLoadMoreListView extends ListView implements
		AbsListView.OnScrollListener {
	private View footerView;
	private int footerHeight;
	private OnLoadMoreListener listener;

	public ShowPlaceLoadMoreListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShowPlaceLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShowPlaceLoadMoreListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		footerView = View.inflate(getContext(),
				R.layout.listview_footer_showplace, null);
		// measure(0, 0) passes UNSPECIFIED specs, so the footer reports its natural height; a
		// negative top padding of that height hides it while it stays in the list.
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		this.addFooterView(footerView);

		this.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 状态改变时进行监听
		if (scrollState == SCROLL_STATE_IDLE
				&& this.getLastVisiblePosition() == (this.getCount() - 1)) {
			footerView.setPadding(0, 0, 0, 0);

			setSelection(this.getCount());

			// Called without a null check, so a listener has to be set before the list can be
			// scrolled to its end.
			listener.loadingMore();

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚动时一直回调
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	public interface OnLoadMoreListener {
		public void loadingMore();
	}

	/** 隐藏底部刷新的布局文件 */
	public void completeLoadMore() {
		footerView.setPadding(0, -footerHeight, 0, 0);
	}
}
