/*
 * Numeric variant of the input row: it inflates item_edittext_number, takes the hint for
 * et_multiplex_number from the "content" attribute, and reads and writes the field's text as a
 * String.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telvano.contactcard.R;

public class EditTextNumberItemView extends RelativeLayout {
	private EditText et;
	private String mHint;

	public EditTextNumberItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public EditTextNumberItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this XML constructor fills mHint; it must run before initView, because initView
		// copies it into the field.
		mHint = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/com.telvano.contactcard",
				"content");
		initView();
	}

	public EditTextNumberItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.item_edittext_number, this);
		et = (EditText) this.findViewById(R.id.et_multiplex_number);
		et.setHint(mHint);
		// Applied after inflation, so this grey replaces whatever colour item_edittext_number
		// gives the field.
		et.setTextColor(0xff7C7C7C);
	}

	public void setShowContent(String content) {
		et.setText(content);
	}

	public String getShowContent() {
		return et.getText().toString();
	}
}
