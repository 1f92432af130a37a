/*
 * Shows a dialog with a title label, a multi-line text field and add and cancel buttons, built
 * from the dialog layout when the one-argument constructor runs. Callers read the text through
 * getEditText and attach their own click handlers to both buttons. The dialog attaches no handler
 * itself, so a click does nothing, and does not close the dialog, unless the caller's handler
 * does.
 */
package com.telvano.contactcard.ui.addcardinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvano.contactcard.R;

public class AddDataDialog extends Dialog {

	private EditText et_text_multi_line;
	private Button bt_add;
	private Button bt_cancel;
	private TextView tv_zdy;

	public AddDataDialog(Context context) {
		super(context, R.style.dialog);
		setCustomDialog();
	}

	/**
	 * This constructor skips setCustomDialog, so the view fields stay null and getEditText, the
	 * listener setters and setTitle need the one-argument constructor.
	 */
	public AddDataDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_add, null);
		et_text_multi_line = (EditText) mView
				.findViewById(R.id.et_text_multi_line);
		tv_zdy = (TextView) mView.findViewById(R.id.tv_zdy);
		bt_add = (Button) mView.findViewById(R.id.bt_add);
		bt_cancel = (Button) mView.findViewById(R.id.bt_cancel);

		super.setContentView(mView);// 将布局设置给Dialog

		Window window = super.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Window width is set in raw pixels, not dp, so the dialog's size on screen changes with
		// screen density.
		lp.width = 200;
		window.setAttributes(lp);
	}

	public EditText getEditText() {
		return et_text_multi_line;
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		bt_add.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		bt_cancel.setOnClickListener(listener);
	}

	/**
	 * This overloads Dialog.setTitle with a String version that writes to the layout's own label
	 * rather than the window title; a call with a String argument picks this one.
	 */
	public void setTitle(String text) {
		this.tv_zdy.setText(text);
	}

}
