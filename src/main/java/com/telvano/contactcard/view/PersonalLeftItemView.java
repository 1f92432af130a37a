/*
 * Row built from item_head_portrait_left that shows its tv_remind label in grey. The label's
 * starting text comes from the "content" XML attribute, and setShowContent and getShowContent
 * write and read it afterwards. It also looks up tv_remind_time.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

public class PersonalLeftItemView extends RelativeLayout {
	private TextView tv;
	private TextView tv_time;
	private String mText;
	private String mTextColor;
	
	
	public PersonalLeftItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PersonalLeftItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Null when the attribute is absent and never set in the other constructors, so the label
		// then starts with no text.
		mText = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/com.telvano.contactcard",
				"content");
		initView();
	}

	public PersonalLeftItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.item_head_portrait_left, this);
		tv = (TextView) this.findViewById(R.id.tv_remind);
		tv_time = (TextView) this.findViewById(R.id.tv_remind_time);
		tv.setText(mText);
		// Applied after inflation, so it replaces the layout's colour for tv_remind.
		tv.setTextColor(0xff7C7C7C);
	}

	
	public void setShowContent(String content) {
		tv.setText(content);
	}

	public String getShowContent() {
		return tv.getText().toString();
	}
}
