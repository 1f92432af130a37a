/*
 * Base screen for card detail pages. onCreate sets a shared layout with a title bar and a frame,
 * puts the subclass view from onCreateFrameLayoutView into the frame, wires the three title-bar
 * buttons and applies the title, and only then calls onInited. The back, callback and text buttons
 * call onGoBack, onCallback and onComplete, which do nothing unless a subclass overrides them.
 */
package com.telvano.contactcard.ui.card.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

/**
 * 名片查看基类
 */
public abstract class CardInfoBaseActivity extends Activity implements View.OnClickListener {

    private FrameLayout fl_card_info;//名片详情布局
    private TextView tv_multiplex_go_back;//返回
    private TextView tv_multiplex_callback;//回调
    private TextView tv_multiplex_title;//标题
    private TextView tv_multiplex_text;//完成
    private RelativeLayout rl_title;


    /**
     * Must not return null, since setInit calls equals on the result; an empty string switches the
     * bar to detail mode with the callback button hidden.
     */
    public abstract String setTitle();

    public abstract View onCreateFrameLayoutView();

    public abstract void onInited();

    public void onCallback(){

    }

    public void onComplete(){}

    public void onGoBack(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // onInited runs after init, so subclasses can rely on their content view being attached
        // and the bar being set up.
        onInited();

    }

    private void init() {
        setContentView(R.layout.activity_card_info_base);//设置主页面
        setView();  //加载控件
        // The subclass view is created here, before listeners and title are set, and added as a
        // child of the frame.
        fl_card_info.addView(onCreateFrameLayoutView());//加载名片详情
        setListener();//设置点击事件
        setInit();
    }

    private void setView() {
        fl_card_info = (FrameLayout) findViewById(R.id.fl_card_info);
        tv_multiplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
    }

    private void setListener() {
        tv_multiplex_go_back.setOnClickListener(this);
        tv_multiplex_callback.setOnClickListener(this);
        tv_multiplex_text.setOnClickListener(this);
    }

    private void setInit() {
        String title=setTitle();
        tv_multiplex_title.setText(title);
        // An empty title is replaced by a fixed detail title, and the text button becomes the edit
        // button.
        if(title.equals("")){
            tv_multiplex_callback.setVisibility(View.GONE);
            tv_multiplex_text.setText("编辑");
            tv_multiplex_title.setText("详情");
        }

    }

    @Override
    public void onClick(View v) {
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
}
