/*
 * Shows one button in a list row that opens a bottom sheet with three ways to add a card: fill in
 * a form, photograph one's own card, or scan a card's QR code. The holder extends BaseViewHolder
 * with an Integer item type but ignores the data, so initView does all the work. The photo option
 * passes cardImageHelper to the camera flow, so initImageHelper should be called before the button
 * is tapped; until then that field is null. createPhotoFileName gives each photo a time-stamped
 * name in the crop directory.
 */
package com.telvano.contactcard.holder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.qrcode.CaptureActivity;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.camera.CameraUtil;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddCardHolder extends BaseViewHolder<Integer> {
    /**
     * Set only through initImageHelper and handed to the camera preview.
     */
    private CardImageHelper cardImageHelper;
    private Button btn_add_card_even_more;
    /**
     * Holds the same context that the base class also keeps as mContext.
     */
    private Context cont;

    public AddCardHolder(Context context) {
        super(context);
        cont = context;
    }

    @Override
    public View initView() {
        // Runs inside the base constructor, before this class's constructor body, so only mContext
        // is set at this point and cont is still null.
        View convertView = View.inflate(mContext, R.layout.item_transparent, null);
        btn_add_card_even_more = (Button) convertView.findViewById(R.id
                .btn_add_card_even_more);
        btn_add_card_even_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog object is built on every tap, so no dialog state carries over
                // between taps.
                new PictureAlertDialog(mContext).showCustomAlertDialog();
            }
        });
        return convertView;
    }

    @Override
    public void showData(int count, int position, Integer integer) {

    }

    public void initImageHelper(CardImageHelper mImageHelper) {
        cardImageHelper = mImageHelper;
    }

    @SuppressLint("SimpleDateFormat")
    public static String createPhotoFileName() {
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return format.format(curDate) + ".jpg";
    }

    /**
     * As an inner class, its listeners reach the holder's mContext and cardImageHelper; its own
     * context is used only to build the dialog and look up the window manager.
     */
    class PictureAlertDialog {
        private Context context;
        private Button scan;
        private FrameLayout fl_line;
        private Button camera_camera, camera_phone,  camera_cancel;
        private WindowManager wm;

        public PictureAlertDialog(Context context) {
            this.context = context;
        }

        public void showCustomAlertDialog() {
            // The dialog is shown before its window is set up, and setContentView on that window
            // then puts the custom layout in place of the default dialog content.
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            Window win = alertDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.dialog_anim);
            lp.alpha = 1.0f;
            wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // Setting the width to the full display width makes the sheet span the screen at the
            // bottom.
            int width = wm.getDefaultDisplay().getWidth();
            lp.width = width;
            win.setAttributes(lp);
            win.setContentView(R.layout.dialog_picture);
            camera_camera = (Button) win.findViewById(R.id.camera_camera);
            camera_phone = (Button) win.findViewById(R.id.camera_phone);
            camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
            scan = (Button) win.findViewById(R.id.scan);
            // The scan button and its divider are made visible here, whatever visibility the
            // layout gives them.
            scan.setVisibility(View.VISIBLE);
            fl_line = (FrameLayout) win.findViewById(R.id.fl_line);
            fl_line.setVisibility(View.VISIBLE);

            // The generic button ids get new labels: camera_camera opens manual entry,
            // camera_phone takes a photo of one's own card, and scan opens the QR scanner.
            camera_camera.setText("手动添加");
            camera_phone.setText("拍自己名片");
            scan.setText("扫名片二维码");
            camera_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    // From API 23 on, permissions are granted at runtime, so contacts and camera
                    // access are requested first. Older versions grant them at install, so that
                    // branch goes straight to the camera.
                    if (Build.VERSION.SDK_INT>=23){
                        RxPermissionUtil.getInstance().setActivity(mContext).requestPermission(new RxPermissionUtil.PermissionEnd() {
                            @Override
                            public void reqSuccess() {
                                // The crop directory plus a fresh file name gives the target image
                                // path; cardtype 1 is passed on unchanged.
                                String img_path = DirectoryContances.SD_CARD_CROP_PATH + createPhotoFileName();
                                int cardtype = 1;
                                CameraUtil.takePreviewActivity(mContext, img_path, cardtype, cardImageHelper);
                            }

                            @Override
                            public void reqFail() {
                                // Runs when the request is not granted; nothing is launched, and
                                // the dialog is already closed.
                                ToastUtils.show("相机权限已被禁止！");
                            }
                        },Manifest.permission.WRITE_CONTACTS,Manifest.permission.CAMERA);
                    }else {
                        String img_path = DirectoryContances.SD_CARD_CROP_PATH + createPhotoFileName();
                        int cardtype = 1;
                        CameraUtil.takePreviewActivity(mContext, img_path, cardtype, cardImageHelper);
                    }
                }
            });

            camera_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {//可能会为null
                        // Request code 113 lets the calling activity tell this result apart in
                        // onActivityResult. A NullPointerException is only logged, and the dialog
                        // still closes after it.
                        mContext.startActivityForResult(new Intent(mContext, AddCardInfoNewActivity.class), 113);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    alertDialog.cancel();
                }
            });

            scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Started with startActivity, so no result comes back to this activity.
                    mContext.startActivity(new Intent(mContext, CaptureActivity.class));
                    alertDialog.cancel();
                }
            });

            camera_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
        }
    }
}
