/*
 * Shows a full-width dialog anchored to the bottom of the screen with the dialog_picture layout;
 * each of its three buttons only cancels the dialog.
 */
package com.telvano.contactcard.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.telvano.contactcard.R;

/**
 * 底部弹出dialog. Its buttons are held only while it is built, so no activity is kept after it.
 */
public class PictureAlertDialog {

	public static void showCustomAlertDialog(Context context) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		// show comes first so the window exists and the content set below replaces what
		// AlertDialog installs.
		alertDialog.show();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM);
		lp.alpha = 1.0f;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Width is the full display width in pixels, so the dialog spans the screen from edge to
		// edge.
		int width = wm.getDefaultDisplay().getWidth();
		lp.width = width;
		win.setAttributes(lp);

		win.setContentView(R.layout.dialog_picture);
		// Looked up after setContentView; the layout must contain all three ids, or the listener
		// calls below throw.
		Button camera_camera = (Button) win.findViewById(R.id.camera_camera);
		Button camera_phone = (Button) win.findViewById(R.id.camera_phone);
		Button camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
		camera_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		camera_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
