/*
 * Adds a background load cycle to a view holder. The view is a FrameLayout that starts with a
 * loading view. loadData shows that view and runs onLoad on a short-task pool; then, on the UI
 * thread, showData hides the loading view and onLoaded receives the result. The content view from
 * createSucceessView is built on the first showData call and reused after that.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;

public abstract class BaseLoadHolder<T> extends BaseViewHolder<T> {

    private View loadingView;
    private View successView;
    private FrameLayout frameLayout;
    private Runnable loadTask;

    public BaseLoadHolder(Context context) {
        super(context);
    }

    public BaseLoadHolder(Context context, Object currentMyCard, Object db) {
        super(context, currentMyCard, db);
    }

    public BaseLoadHolder(Context context, Object currentMyCard) {
        super(context, currentMyCard);
    }


    @Override
    public View initView() {

        // Runs from the base constructor, so fields declared in subclasses are not yet set here.
        frameLayout = new FrameLayout(mContext);

        loadingView = View.inflate(mContext, R.layout.view_loading, null);
        frameLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void showData(int count, int position, T t) {

        hideLoadingView();

        //如果当前成功的View为空 则创建
        if (successView == null) {
            successView = createSucceessView();
            // Index 0 places the content under the loading view, which stays in the frame but is
            // hidden.
            frameLayout.addView(successView, 0);
        }
    }

    public void loadData() {
        showLoadingView();

        // Each call replaces loadTask, so cancleTask reaches only the most recent load.
        loadTask = new Runnable() {
            private T data;

            @Override
            public void run() {
                data = onLoad();
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        showData(0, 0, data);
                        onLoaded(data);
                    }
                });
            }
        };
        ThreadManager.getInstance().createShortPool().execute(loadTask);
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
    }


    public void cancleTask() {
        ThreadManager.getInstance().createShortPool().cancel(loadTask);
    }

    public abstract T onLoad();

    public abstract View createSucceessView();

    public abstract void onLoaded(T data);
}
