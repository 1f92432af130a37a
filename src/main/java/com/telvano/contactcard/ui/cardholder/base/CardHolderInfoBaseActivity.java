/*
 * Wraps a subclass's content view in the card-info header layout and sends header clicks to hooks
 * that subclasses can override. onCreate sets activity_card_info_base, finds the views, adds the
 * view from onCreateFrameLayoutView to fl_card_info, wires the listeners and configures the header
 * from setTitle. It then calls onInited. The string from setTitle does more than supply the title:
 * some values switch the header into a preset mode.
 */
package com.telvano.contactcard.ui.cardholder.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

public abstract class CardHolderInfoBaseActivity extends FragmentActivity implements View.OnClickListener {


    private FrameLayout fl_card_info;//内容容器

    private TextView tv_multiplex_go_back;//返回
    private TextView tv_multiplex_callback;//回调
    private TextView tv_multiplex_title;//头布局标题
    private TextView tv_multiplex_text;//头布局文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        onInited();
    }

    private void init() {
        setContentView(R.layout.activity_card_info_base);
        setView();
        fl_card_info.addView(onCreateFrameLayoutView());
        setListener();
        setInit();
    }

    private void setView() {
        fl_card_info = (FrameLayout) findViewById(R.id.fl_card_info);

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
        // An empty title gives a header titled 详情 with 编辑 on the right. "receive_enter" gives the
        // same title with empty right-hand text. 批量操作 stays as the title, and the right-hand text
        // turns INVISIBLE, which keeps its space. Any other title is shown as given, with the
        // layout's default header.
        if (title.equals("")){
            tv_multiplex_callback.setVisibility(View.GONE);
            tv_multiplex_text.setText("编辑");
            tv_multiplex_title.setText("详情");
        }else if (title.equals("receive_enter")) {
            tv_multiplex_callback.setVisibility(View.GONE);
            tv_multiplex_text.setText("");
            tv_multiplex_title.setText("详情");
        }else if (title.equals("批量操作")) {
            tv_multiplex_callback.setVisibility(View.GONE);
            tv_multiplex_text.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The hooks are empty by default, so a subclass must override
        // whichever hooks it needs.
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
     * Lets subclasses replace the right-hand text after setInit has set it.
     */
    public void setTvMultiplexText(String text) {
        tv_multiplex_text.setText(text);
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
