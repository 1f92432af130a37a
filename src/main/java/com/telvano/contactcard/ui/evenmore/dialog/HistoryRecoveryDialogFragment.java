/*
 * Confirmation dialog for restoring history. newInstance stores the main text, the date and a
 * second text in static fields. setView makes the cloud icon, the date row and the second text row
 * visible, and setContentView copies the stored texts into them. OK runs the Runnable from
 * setCallBack and then dismisses the dialog, while Cancel only dismisses it.
 */
package com.telvano.contactcard.ui.evenmore.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.dialog.TextDialogFragmentAbstract;

public class HistoryRecoveryDialogFragment extends TextDialogFragmentAbstract implements View.OnClickListener {
    private TextView tv_title, tv_text, tv_date, tv_text2;
    private Button btn_cancle, btn_ok;
    private ImageView iv_cloud;
    private Runnable runnable;
    /**
     * These texts are static, so all instances share them and they hold the values from the latest
     * newInstance call; setContentView reads them from here.
     */
    private static String text;
    private static String date;
    private static String text2;

    public static HistoryRecoveryDialogFragment newInstance(Context context, String text1, String date1, String text3) {
        HistoryRecoveryDialogFragment f = new HistoryRecoveryDialogFragment();
        text = text1;
        date = date1;
        text2 = text3;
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
        iv_cloud = (ImageView) view.findViewById(R.id.iv_cloud);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
        // Visibility is set while the views are bound, before setContentView fills in their text.
        iv_cloud.setVisibility(View.VISIBLE);
        tv_date.setVisibility(View.VISIBLE);
        tv_text2.setVisibility(View.VISIBLE);
        btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
    }

    @Override
    public void setContentView() {
        tv_title.setText("恢复历史");
        tv_text.setText(text);
        tv_date.setText(date);
        tv_text2.setText(text2);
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
