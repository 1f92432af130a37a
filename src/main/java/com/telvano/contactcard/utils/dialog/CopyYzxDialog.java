/*
 * Builds bottom-anchored, full-width AlertDialogs from the dialog_picture layout with a "查看"
 * (view) button, a "分享给同事使用" (share with colleagues) button and a cancel button. The first two
 * call the CopyYzxCallBack's show and copy methods and then close the dialog; cancel only closes
 * it. The two public methods differ only in whether the share button can be hidden.
 */
package com.telvano.contactcard.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.telvano.contactcard.R;

public class CopyYzxDialog {

    /**
     * Used both to build the dialog and to look up the window service for the screen width.
     */
    private Context context;

    public CopyYzxDialog(Context context) {
        this.context = context;
    }


    /**
     * 按钮点击回调
     *
     */
    public interface CopyYzxCallBack {
        void show();
        void copy();
    }

    /**
     * showSed decides whether the share button is visible; it is unboxed in the if, so null throws
     * NullPointerException, and when the button is hidden copy() cannot be reached.
     */
    public void showCustomAlertDialogEx(Boolean showSed, final CopyYzxCallBack copyYzxCallBack) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is configured, and the content is then set on the
        // window directly, replacing the builder's default content.
        alertDialog.show();
        final AlertDialog finalAlertDialog = alertDialog;
        Window win = alertDialog.getWindow();
        //设置对话框的大小
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.BOTTOM); // dialog显示在底部
        win.setWindowAnimations(R.style.dialog_anim);
        lp.alpha = 1.0f;
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display, so the dialog spans the full screen width.
        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width;
        win.setAttributes(lp);
        win.setContentView(R.layout.dialog_picture);
        Button camera_camera = (Button) win.findViewById(R.id.camera_camera);
        camera_camera.setText("查看");
        Button camera_phone = (Button) win.findViewById(R.id.camera_phone);
        if( showSed ){
            camera_phone.setVisibility(View.VISIBLE);
            camera_phone.setText("分享给同事使用");
        }else{
            camera_phone.setVisibility(View.GONE);
        }
        Button camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
        camera_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                copyYzxCallBack.show();
                // Callback first, then cancel, so the dialog closes only after the callback
                // returns; an exception from the callback leaves it open.
                finalAlertDialog.cancel();
            }
        });
        camera_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                copyYzxCallBack.copy();
                finalAlertDialog.cancel();
            }
        });
        camera_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.cancel();
            }
        });
    }

    /**
     * Same as showCustomAlertDialogEx with showSed true, except the share button keeps the
     * visibility set in the layout rather than being made visible.
     */
    public void showCustomAlertDialog(final CopyYzxCallBack copyYzxCallBack) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        final AlertDialog finalAlertDialog = alertDialog;
        Window win = alertDialog.getWindow();
        //设置对话框的大小
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.BOTTOM); // dialog显示在底部
        win.setWindowAnimations(R.style.dialog_anim);
        lp.alpha = 1.0f;
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width;
        win.setAttributes(lp);
        win.setContentView(R.layout.dialog_picture);
        Button camera_camera = (Button) win.findViewById(R.id.camera_camera);
        camera_camera.setText("查看");
        Button camera_phone = (Button) win.findViewById(R.id.camera_phone);
        camera_phone.setText("分享给同事使用");
        Button camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
        camera_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                copyYzxCallBack.show();
                finalAlertDialog.cancel();
            }
        });
        camera_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                copyYzxCallBack.copy();
                finalAlertDialog.cancel();
            }
        });
        camera_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.cancel();
            }
        });
    }
}
