/*
 * Text dialog with a title, a message and cancel and confirm buttons, each optionally running a
 * Runnable before the dialog dismisses. newInstance stores the title and text, the setters store
 * the callbacks and the confirm label, and the base-class overrides then fill and wire the views.
 */
package com.telvano.contactcard.utils.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.R;

public class CommonDialogFragment extends TextDialogFragmentAbstract implements View.OnClickListener {

    private String title;
    private String text;
    private String text_ok;

    private TextView tv_title;
    private TextView tv_text;
    private Button btn_cancle;
    private Button btn_ok;
    private Runnable runnable;//成功的回调
    private Runnable error;//失败的回调

    public static CommonDialogFragment newInstance(Context context, String title, String text){
        CommonDialogFragment f =new CommonDialogFragment();
        f.title = title;
        f.text = text;
        return f;
    }

    public void setCallBack(Runnable runnable){
        this.runnable = runnable;
    }

    public void setError(Runnable error){
        this.error = error;
    }

    public void setBtnOk(String text){
        this.text_ok = text;
    }
    @Override
    public int setLayout() {
        return R.layout.dialog_text_utils;
    }

    @Override
    public void setView(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        tv_text = view.findViewById(R.id.tv_text);
        btn_cancle = view.findViewById(R.id.btn_cancle);
        btn_ok = view.findViewById(R.id.btn_ok);
    }

    /**
     * Reads the views assigned in setView, so setView must run first; an empty text_ok keeps the
     * layout's own label, and setBtnOk only takes effect if called before this runs.
     */
    @Override
    public void setContentView() {
        tv_title.setText(title);
        tv_text.setText(text);
        if (!TextUtils.isEmpty(text_ok)){
            btn_ok.setText(text_ok);
        }
    }

    @Override
    public void setListener() {
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button runs its callback only when one was set, and dismisses in either case.
        if (view.getId() == R.id.btn_cancle){
            if (null != error){
                cancle();
            }

            dismiss();
        }else if (view.getId() == R.id.btn_ok){
            if (null != runnable){
                confirm();
            }
            dismiss();
        }
    }

    /**
     * Runs the callback without a null check, so a direct caller must set it first through
     * setCallBack, as cancle() needs setError.
     */
    public void confirm(){
        runnable.run();
    }

    public void cancle(){
        error.run();
    }
}
