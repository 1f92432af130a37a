/*
 * Shows an inflated dialog_showimg layout in an AlertDialog; setHeadImg loads an image path into
 * its ImageView through ImageUtils using the optionsInfoMyBg options.
 */
package com.telvano.contactcard.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ImageUtils;

public class ShowImgDialog extends AlertDialog {
	
	private ImageView iv_qrcode;

	public ShowImgDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	public ShowImgDialog(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Both constructors call this, so iv_qrcode is set before setHeadImg can run.
	 */
	private void initView(){
		View view = View.inflate(getContext(), R.layout.dialog_showimg, null);
		setView(view);
		iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
	}
	
	public void setHeadImg(String imgPath){
		ImageUtils.displayImage(imgPath, iv_qrcode, ImageUtils.optionsInfoMyBg());
	}

}
