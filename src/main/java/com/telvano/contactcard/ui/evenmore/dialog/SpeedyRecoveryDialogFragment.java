package com.telvano.contactcard.ui.evenmore.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.dialog.TextDialogFragmentAbstract;

/**
 * Confirmation dialog for restoring the latest network backup. OK runs the callback, which starts
 * the restore, then closes the dialog.
 */
public class SpeedyRecoveryDialogFragment extends TextDialogFragmentAbstract implements View.OnClickListener {
    private TextView tv_title, tv_text;
    private Button btn_cancle, btn_ok;

    private Runnable runnable;

    public static SpeedyRecoveryDialogFragment newInstance(FragmentActivity activity) {
        SpeedyRecoveryDialogFragment f = new SpeedyRecoveryDialogFragment();
        return f;
    }

    public void setCallBack(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public int setLayout() {
        return R.layout.dialog_text_utils;
    }

    @Override
    public void setView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
    }

    @Override
    public void setContentView() {
        tv_title.setText("快速恢复");
        tv_text.setText("确定要用最近一次的备份恢复名片吗？");
    }

    @Override
    public void setListener() {
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancle) {
            dismiss();
        } else if (view.getId() == R.id.btn_ok) {
            if (runnable != null) {
                runnable.run();
            }
            dismiss();
        }
    }
}
