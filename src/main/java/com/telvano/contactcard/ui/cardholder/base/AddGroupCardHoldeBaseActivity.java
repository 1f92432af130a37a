/*
 * Puts a subclass's content view inside a shared header layout and sends clicks on the header's
 * three clickable views to hooks that subclasses can override. onCreate runs init, which sets the
 * layout, looks up the views, adds the view from onCreateFrameLayoutView to the content frame,
 * wires the click listeners and fills the title from setTitle. onInited is called only after all
 * of that. So onCreateFrameLayoutView and setTitle run first and cannot rely on anything onInited
 * prepares.
 */
package com.telvano.contactcard.ui.cardholder.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

public abstract class AddGroupCardHoldeBaseActivity extends FragmentActivity implements View.OnClickListener {


    private FrameLayout fl_add_card_info;//内容容器

    private TextView tv_multiplex_go_back;//返回
    private TextView tv_multiplex_callback;
    private TextView tv_multiplex_title;//头布局标题
    private TextView tv_multiplex_text;//头布局文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        onInited();
    }

    private void init() {
        setContentView(R.layout.activity_add_card_info_base);
        setView();
        // The subclass view is added after setView, because fl_add_card_info is only assigned
        // there.
        fl_add_card_info.addView(onCreateFrameLayoutView());
        setListener();
        setInit();
    }

    private void setView() {
        fl_add_card_info = (FrameLayout) findViewById(R.id.fl_add_card_info);

        tv_multiplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
    }


    private void setListener() {
        tv_multiplex_go_back.setOnClickListener(this);
        tv_multiplex_callback.setOnClickListener(this);
        tv_multiplex_text.setOnClickListener(this);
    }


    private void setInit() {
        String title = setTitle();
        tv_multiplex_title.setText(title);
        // Only the back view is shown. The callback and right-hand text views are GONE, so their
        // hooks get no taps unless a subclass makes those views visible again.
        tv_multiplex_go_back.setVisibility(View.VISIBLE);
        tv_multiplex_callback.setVisibility(View.GONE);
        tv_multiplex_text.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Every hook is empty by default, so even the back view does
        // nothing until onGoBack is overridden.
        switch (v.getId()) {
            case R.id.tv_multiplex_go_back:
                onGoBack();
                break;
            case R.id.tv_multiplex_callback:
                onCallback();
                break;
            case R.id.tv_multiplex_text:
                onComplete();
                break;
        }
    }

    public void onComplete() {
    }


    /**回调*/
    public void onCallback() {
    }

    /**
     * 返回
     */
    public void onGoBack() {
    }

    /**
     * 初始化调用
     */
    public abstract void onInited();

    /**
     * 返回该类的布局View
     */
    public abstract View onCreateFrameLayoutView();

    /**
     * 返回头布局标题
     */
    public abstract String setTitle();

}
