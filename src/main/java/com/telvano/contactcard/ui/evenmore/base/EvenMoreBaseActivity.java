/*
 * Base screen for the "even more" pages. onCreate runs the subclass hook onContentViewUnSeted,
 * then init inflates a shared layout with a back button, a title, an update button and a frame,
 * and finally calls onInited. Subclasses supply the title, the view placed in the frame and the
 * back action, and onClick routes the back and update buttons to onBack and onUpdate. tv_update is
 * public, so other code can change it directly or through setUpdateCount.
 */
package com.telvano.contactcard.ui.evenmore.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ShadowUtils;

public abstract class EvenMoreBaseActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tv_evenmore_back, tv_title;
    public TextView tv_update;
    private FrameLayout fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("TAG", "onCreate");
        // Runs before init calls setContentView, so whatever a subclass does here happens while
        // the activity has no content view yet.
        onContentViewUnSeted();
        init();
        // Called last, so subclasses can rely on every view field being bound and the frame
        // content already added.
        onInited();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("TAG", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("TAG", "onResume");
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i("TAG", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("TAG", "onDestroy");
    }

    //在ContentView没有被设置时回调

    public void onContentViewUnSeted() {

    }

    //获取update控件
    public TextView getUpdate() {
        return tv_update;
    }

    public abstract String setTitle();

    public abstract View onCreateFrameLayoutView();

    public abstract void onInited();


    private void init() {

        setContentView(R.layout.activity_evenmore_base);

        tv_evenmore_back = (TextView) findViewById(R.id.tv_evenmore_back);
        tv_title = (TextView) findViewById(R.id.tv_evenmore_title);
        fl = (FrameLayout) findViewById(R.id.fl_evenmore);
        tv_update = (TextView) findViewById(R.id.tv_evenmore_update);

        tv_evenmore_back.setOnClickListener(this);
        tv_update.setOnClickListener(this);

        tv_title.setText(setTitle());
        //如果页面为恢复页面，tv_update也要显示
        if (TextUtils.equals(setTitle(), "恢复")) {
            tv_update.setVisibility(View.VISIBLE);
            tv_update.setText("清除");
        }
        //如果创建的视图不为空，就将其加入fl
        if (onCreateFrameLayoutView() != null) {
            fl.addView(onCreateFrameLayoutView());
        }

        // 添加阴影
        final View view_shadow = findViewById(R.id.view_shadow);
        ShadowUtils.setShadowBottom(this, view_shadow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_evenmore_back:
                onBack();
                break;
            case R.id.tv_evenmore_update:
                onUpdate();
                break;
        }
    }

    //更新按钮，由子类实现
    public void onUpdate() {

    }

    //全选按钮，由子类实现
    public void onSelectall() {


    }

    //返回按钮，由子类实现
    public abstract void onBack();


    //导入按钮，由子类实现
    public void onImport() {

    }

    @Override
    public void onBackPressed() {
        // onBack runs before the default back handling, so its work is done before super finishes
        // the activity.
        onBack();
        super.onBackPressed();
    }

    //设置tv的名片个数
    public void setUpdateCount(int size) {
        // Makes the update button visible and shows the count: size 0 gives "更新", and size 5 gives
        // "更新(5)".
        tv_update.setVisibility(View.VISIBLE);
        if (size == 0) {
            tv_update.setText("更新");
        } else {
            tv_update.setText("更新(" + size + ")");
        }
    }

}
