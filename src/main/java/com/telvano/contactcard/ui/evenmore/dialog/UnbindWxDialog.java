/*
 * Shows a confirmation dialog with a title, a message, and cancel and confirm buttons, built on a
 * base dialog fragment through the setLayout, setView, setContentView and setListener hooks it
 * overrides. setView looks up the views that setContentView, setListener, setTitle and setDesc
 * later use. The caller supplies a Runnable with setCallBack. Confirm runs that Runnable and then
 * dismisses the dialog, while cancel only dismisses it.
 */
package com.telvano.contactcard.ui.evenmore.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.dialog.TextDialogFragmentAbstract;

public class UnbindWxDialog extends TextDialogFragmentAbstract implements View.OnClickListener {
    
    
    private Button btn_cancle;
    private Button btn_ok;
    private TextView tv_title;
    private TextView tv_text;
    /**
     * Action run when the user confirms; it stays null until setCallBack is called.
     */
    private Runnable runnable;
    
    public UnbindWxDialog() {
    }

    
    /**
     * Returns a new dialog with no callback, so setCallBack has to be called before the confirm
     * button can run anything.
     */
    public static UnbindWxDialog newInstance(Context context) {
        UnbindWxDialog f = new UnbindWxDialog();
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
        tv_title.setText("解除绑定");
        tv_text.setText("确定要解除绑定吗？");
    }

    @Override
    public void setListener() {
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        
    }

    /**
     * setTitle and setDesc write into views found in setView, so they work only once the dialog's
     * view exists.
     */
    public void setTitle(String title) {
    	tv_title.setText(title);
    }
    public void setDesc(String desc) {
    	tv_text.setText(desc);
    }
    
    @Override
    public void onClick(View view) {
        // The buttons are told apart by view id; any other id does nothing.
        if(view.getId() == R.id.btn_cancle) {
            dismiss();
        } else if (view.getId() == R.id.btn_ok) {
            confirm();
            dismiss();
        }
    }
    public void confirm() {
    	runnable.run();
	}
}
