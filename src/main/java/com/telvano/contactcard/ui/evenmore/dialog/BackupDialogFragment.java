/*
 * Confirmation dialog for backing up local cards to the network. It binds a title, a text and two
 * buttons from a shared text layout and fills in fixed texts. OK runs the Runnable passed to
 * setCallBack and then dismisses the dialog, while Cancel only dismisses it.
 */
package com.telvano.contactcard.ui.evenmore.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.dialog.TextDialogFragmentAbstract;

public class BackupDialogFragment extends TextDialogFragmentAbstract implements View.OnClickListener {
    private TextView tv_title, tv_text;
    private Button btn_cancle, btn_ok;

    private Runnable runnable;

    public static BackupDialogFragment newInstance(Context context) {
        BackupDialogFragment f = new BackupDialogFragment();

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
        tv_title.setText("备份到网络");
        tv_text.setText("确定要将本地名片备份到网络吗？");
    }

    @Override
    public void setListener() {
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Writes to tv_title, which is bound only in setView, so this works only after the view has
     * been created; setDesc below has the same requirement for tv_text.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setDesc(String desc) {
        tv_text.setText(desc);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancle) {
            dismiss();
        } else if (view.getId() == R.id.btn_ok) {
            confirm();
            dismiss();
        }
    }

    /**
     * Runs the callback on the click thread, before onClick calls dismiss.
     */
    public void confirm() {
        runnable.run();
    }

}
