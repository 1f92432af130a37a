/*
 * Screen for restoring backups, with two pages in a ViewPager: speedy recovery at index 0 and
 * history recovery at index 1. Tapping a tab label or swiping between pages sets the same
 * underline and text colours, so both ways of switching stay in step. onUpdate clears all of the
 * user's backups on the server. It does this only after a confirmation dialog, a network check and
 * a registration check, then reloads both fragments, sends a broadcast and closes the screen.
 * onInited uses the views that onCreateFrameLayoutView looks up, so the view must be created
 * first.
 */
package com.telvano.contactcard.ui.evenmore.backuprecovery;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.MyFragmentPagerAdapter;
import com.telvano.contactcard.bean.bean_v2.req.DelUserBackupV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.ui.evenmore.backuprecovery.fragment.HistoryRecoveryFragment;
import com.telvano.contactcard.ui.evenmore.backuprecovery.fragment.SpeedyRecoveryFragment;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.evenmore.dialog.ClearBackupDialogFragment;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import java.util.ArrayList;

/**
 * 恢复数据界面
 */
public class RecoveryNewActivity extends EvenMoreBaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager vp;
    private TextView tv_speedy_recovery;
    private TextView tv_history_recovery;
    private View v_left;
    private View v_right;
    /**
     * The order of this list sets the page indices that onClick and onPageSelected rely on.
     */
    private ArrayList<Fragment> fragments;
    private SpeedyRecoveryFragment speedyFragment;
    private HistoryRecoveryFragment historyFragment;

    @Override
    public String setTitle() {
        return "恢复";
    }


    @Override
    public View onCreateFrameLayoutView() {
        View view = View.inflate(this, R.layout.activity_recovery_select, null);
        vp = (ViewPager) view.findViewById(R.id.fl_fragment);
        tv_speedy_recovery = (TextView) view.findViewById(R.id.tv_speedy_recovery);
        tv_history_recovery = (TextView) view.findViewById(R.id.tv_history_recovery);
        v_left = view.findViewById(R.id.v_left);
        v_right = view.findViewById(R.id.v_right);
        return view;
    }

    @Override
    public void onInited() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.commitAllowingStateLoss();
        // Both fragments are kept in fields so onUpdate can read getBackinfo and the clear step
        // can call onLoad on each.
        speedyFragment = SpeedyRecoveryFragment.newInstance(this);
        historyFragment =  HistoryRecoveryFragment.newInstance(this);
        /** 往这个集合中添加Fragment */
        fragments = new ArrayList<>();
        fragments.add(speedyFragment);
        fragments.add(historyFragment);

        vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        /** 设置默认显示的是首页 */
        vp.setCurrentItem(0);
        setListener();

    }

    /**
     * 设置按钮和ViewPager的监听
     */
    private void setListener() {
        // The activity is the listener for both labels and for page changes, so the events reach
        // onClick and onPageSelected.
        tv_speedy_recovery.setOnClickListener(this);
        tv_history_recovery.setOnClickListener(this);
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class's handling runs first, and only the two tab ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_speedy_recovery:
                // Passing false switches pages without the smooth scroll, and the colours are also
                // set here directly so the tab looks right even if the page was already selected.
                vp.setCurrentItem(0, false);
                // The selected tab gets the dark underline and blue text, and the other tab gets
                // the light grey underline and grey text.
                v_left.setBackgroundColor(getResources().getColor(R.color.text_bottom_bar_black_color));
                v_right.setBackgroundColor(getResources().getColor(R.color.color_d3d3d3));
                tv_speedy_recovery.setTextColor(getResources().getColor(R.color.color_blue));
                tv_history_recovery.setTextColor(getResources().getColor(R.color.text_gray_color));
                break;
            case R.id.tv_history_recovery:
                vp.setCurrentItem(1, false);
                v_left.setBackgroundColor(getResources().getColor(R.color.color_d3d3d3));
                v_right.setBackgroundColor(getResources().getColor(R.color.text_bottom_bar_black_color));
                tv_speedy_recovery.setTextColor(getResources().getColor(R.color.text_gray_color));
                tv_history_recovery.setTextColor(getResources().getColor(R.color.color_blue));
                break;
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to a page applies the same styling as tapping its label. Positions other than 0
        // and 1 change nothing.
        if (position == 0) {
            v_left.setBackgroundColor(getResources().getColor(R.color.text_bottom_bar_black_color));
            v_right.setBackgroundColor(getResources().getColor(R.color.color_d3d3d3));
            tv_speedy_recovery.setTextColor(getResources().getColor(R.color.color_blue));
            tv_history_recovery.setTextColor(getResources().getColor(R.color.text_gray_color));
        } else if (position == 1) {
            v_left.setBackgroundColor(getResources().getColor(R.color.color_d3d3d3));
            v_right.setBackgroundColor(getResources().getColor(R.color.text_bottom_bar_black_color));
            tv_speedy_recovery.setTextColor(getResources().getColor(R.color.text_gray_color));
            tv_history_recovery.setTextColor(getResources().getColor(R.color.color_blue));
        }

    }

    /**
     * 清除数据
     */
    @Override
    public void onUpdate() {


        // The speedy fragment has no backup info, so there is nothing to clear and only a toast is
        // shown.
        if (speedyFragment.getBackinfo() != null) {


            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ClearBackupDialogFragment dialog = ClearBackupDialogFragment.newInstance(this);
            // The dialog cannot be cancelled by back or an outside tap, and the Runnable passed in
            // holds the clearing steps.
            dialog.setCancelable(false);
            dialog.setCallBack(new Runnable() {
                @Override
                public void run() {
                    // Clearing needs a network connection and a registration check result of
                    // exactly "0". An empty result or any other value shows the server error
                    // toast.
                    boolean isNet = CommonUtil.isNetConnected(RecoveryNewActivity.this);
                    if (isNet) {
                        String check = CommonUtil.checkUserIsRegist(RecoveryNewActivity.this);
                        if (!TextUtils.isEmpty(check)) {
                            if (TextUtils.equals(check, "0")) {
                                /** 执行选择 */
                                clearRecoveryAllV2();
                            } else {
                                ToastUtils.show("服务器错误或网络不给力");
                            }
                        } else {
                            ToastUtils.show("服务器错误或网络不给力");
                        }
                    } else {
                        ToastUtils.show("当前没有网络");
                    }
                }
            });
            dialog.show(ft, "import");


        } else {
            ToastUtils.show("没有备份可以清除");
        }


    }

    /**
     * 清除恢复列表中的数据
     */
    private void clearRecoveryAllV2() {
        String uid = CommonUtil.getUserUid(RecoveryNewActivity.this);
        // The request carries the fixed value "10000", the user's uid and the current system time.
        DelUserBackupV2 delUserBackupV2 = new DelUserBackupV2("10000", uid, CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(RecoveryNewActivity.this, "https://cards.example/mobile/card/delUserBackupv2", delUserBackupV2, new HttpUtilsV2.HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfoV2 mPostBasic) {
                if (mPostBasic != null) {
                    // Only error code 1 counts as success here. A null response, any other code,
                    // or onFailure all show the same server error toast.
                    if (mPostBasic.getErrorcode() == 1) {
                        ToastUtils.show("清除备份成功并返回");
                        // Both pages reload before the broadcast is sent and the screen is closed.
                        historyFragment.onLoad();
                        speedyFragment.onLoad();
                        /** 发送清除备份列表的广播 */
                        Intent intent = new Intent("com.action.backuplist.nonetword");
                        intent.putExtra("clear","clear");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtils.show("服务器错误或网络不给力");
                    }

                } else {
                    ToastUtils.show("服务器错误或网络不给力");
                }
            }

            @Override
            public void onFailure(int statusCode) {
                ToastUtils.show("服务器错误或网络不给力");
            }
        });
    }
}
