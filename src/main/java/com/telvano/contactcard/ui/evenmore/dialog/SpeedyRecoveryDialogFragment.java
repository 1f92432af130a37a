package com.telvano.contactcard.ui.evenmore.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;

/**
 * Confirmation dialog for restoring the latest network backup (the callback starts the restore).
 * The app's common confirm dialog with its own title and text; OK runs the callback, then closes.
 */
public class SpeedyRecoveryDialogFragment extends CommonDialogFragment {
    private TextView tv_title, tv_text;

    public static SpeedyRecoveryDialogFragment newInstance(FragmentActivity activity) {
        return new SpeedyRecoveryDialogFragment();
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
    }

    @Override
    public void setContentView() {
        tv_title.setText("快速恢复");
        tv_text.setText("确定要用最近一次的备份恢复名片吗？");
    }
}
