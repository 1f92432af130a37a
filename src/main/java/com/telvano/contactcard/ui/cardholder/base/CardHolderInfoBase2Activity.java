/*
 * Wraps a subclass's content view in the shared add-card header layout, with a shadow under the
 * header, and sends header clicks to hooks that subclasses can override. onCreate builds the
 * layout, inserts the view from onCreateFrameLayoutView, wires the listeners and sets the header
 * from setTitle. It calls onInited last, so the first two abstract methods run before it. The
 * header's visibility is adjusted only for one specific title.
 */
package com.telvano.contactcard.ui.cardholder.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ShadowUtils;

public abstract class CardHolderInfoBase2Activity extends FragmentActivity implements View.OnClickListener {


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
        fl_add_card_info.addView(onCreateFrameLayoutView());
        setListener();
        setInit();
    }

    /**
     * Exposes the right-hand header text view so subclasses can change it, since the field itself
     * is private.
     */
    public TextView getMultiplex() {
        return tv_multiplex_text;
    }

    private void setView() {
        fl_add_card_info = (FrameLayout) findViewById(R.id.fl_add_card_info);

        tv_multiplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
        tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
        tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
        tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);

        // ShadowUtils draws a shadow on view_shadow under the header. The layout must contain this
        // view.
        View view_shadow = findViewById(R.id.view_shadow);
        ShadowUtils.setShadowBottom(this, view_shadow);
    }


    private void setListener() {
        tv_multiplex_go_back.setOnClickListener(this);
        tv_multiplex_callback.setOnClickListener(this);
        tv_multiplex_text.setOnClickListener(this);
    }


    private void setInit() {
        String title = setTitle();
        tv_multiplex_title.setText(title);
        // Only the title 分组 adjusts the header: back is shown, callback is hidden and the
        // right-hand text becomes 新建. Any other title, including null (TextUtils.equals accepts
        // it), leaves the visibilities as the layout defines them.
        if (TextUtils.equals(title, "分组")) {
            tv_multiplex_go_back.setVisibility(View.VISIBLE);
            tv_multiplex_callback.setVisibility(View.GONE);
            tv_multiplex_text.setText("新建");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to hooks that do nothing unless a subclass overrides them.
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
