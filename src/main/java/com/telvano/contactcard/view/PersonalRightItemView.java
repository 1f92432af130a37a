/*
 * Mirror of the left-hand portrait row: it inflates item_head_portrait_right and shows tv_remind
 * in grey, with the starting text taken from the "content" XML attribute.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

public class PersonalRightItemView extends RelativeLayout {
	private TextView tv;
	private String mText;
	

	public PersonalRightItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PersonalRightItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be read before initView, which copies it into the label.
		mText = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/com.telvano.contactcard",
				"content");
		initView();
	}

	public PersonalRightItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.item_head_portrait_right, this);
		tv = (TextView) this.findViewById(R.id.tv_remind);
		tv.setText(mText);
		// Set after inflation, so this grey wins over the colour from item_head_portrait_right.
		tv.setTextColor(0xff7C7C7C);
	}

	
	public void setShowContent(String content) {
		tv.setText(content);
	}

	public String getShowContent() {
		return tv.getText().toString();
	}
}
