/*
 * Shows at most one full-screen image dialog at a time through a shared singleton. Glide loads the
 * image URL into the ImageView, and the two buttons either run the caller's confirm callback or
 * just close. The single dialog field is shared state: it is set back to null whenever the dialog
 * closes, so the next call builds a fresh one. A call made while a dialog is still attached and
 * showing does nothing. The context must be a FragmentActivity, because its window manager is used
 * to size the dialog.
 */
package com.telvano.contactcard.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.telvano.contactcard.R;

public class ShowHotDialog {
    private Dialog dialog;
    private static ShowHotDialog instance = new ShowHotDialog();
    private ShowHotDialog() {

    }

    public static ShowHotDialog getInstance() {
        return instance;
    }
    public synchronized void showHotDialog(final Context context, String image, String btnStr, final HotDialog hotDialog) {
        // A dialog whose decor view has no window token is no longer attached to a window, so the
        // stale reference is dropped and a new dialog is built below.
        if (dialog != null && dialog.getWindow().getDecorView().getWindowToken() == null) {
            dialog = null;
        }
        if (dialog == null) {
            try {
                dialog = new Dialog(context, R.style.dialog_fullscreen);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_hot_img, null);
                ImageView iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
                Button btn_make = (Button) view.findViewById(R.id.btn_make);
                btn_make.setText(btnStr);
                Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
                dialog.setCanceledOnTouchOutside(false);
                Glide.with(context).load(image).format(DecodeFormat.PREFER_ARGB_8888).into(iv_qrcode);
                dialog.setContentView(view);
                // The dialog is shown before its window attributes are changed, and the size is
                // applied afterwards. If the context is not a FragmentActivity, the cast on the
                // next line throws, and the catch below clears the dialog.
                dialog.show();
                WindowManager windowManager = ((FragmentActivity) context).getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // For example, a display 1920 pixels high gives a height of 1632, and one 1080
                // pixels wide gives a width of 864.
                lp.height = (int) (display.getHeight() * 0.85); // 高度设置为屏幕的0.85
                lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
                dialog.getWindow().setAttributes(lp);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Any key event closes the dialog and clears the field. The search key is
                        // consumed by returning true, while other keys return false and are still
                        // passed on.
                        if(i==KeyEvent.KEYCODE_SEARCH){
                            dialog.cancel();
                            dialog=null;
                            return true;
                        }else{
                            dialog.cancel();
                            dialog=null;
                            return false;
                        }
                    }
                });

                btn_make.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm callback runs before the dialog is cancelled and the field
                        // cleared.
                        hotDialog.confirm();
                        dialog.cancel();
                        dialog=null;
                    }
                });

                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            dialog.cancel();
                            dialog=null;
                    }
                });
            } catch (Exception e) {
                // If building fails, any partly built dialog is dismissed and the field is
                // cleared, so a later call can try again.
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    }
    /**
     * Callback run only when the action button is pressed.
     */
    public interface HotDialog{
        void confirm();
    }
}
