/*
 * Header row that inflates item_discovery_remind_header and shows one tv_remind label. The label's
 * starting text comes from the "content" XML attribute, and setters change its text and colour
 * afterwards.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

//点赞提醒列表(显示内容)
public class HeaderItemView extends RelativeLayout {
	private TextView tv;
	private TextView tv_time;
	private String mText;
	private String mTextColor;
	
	
	public HeaderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public HeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filled only on XML inflation; in the other constructors mText is null when initView sets
		// the label.
		mText = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/com.telvano.contactcard",
				"content");
		initView();
	}

	public HeaderItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.item_discovery_remind_header, this);
		tv = (TextView) this.findViewById(R.id.tv_remind);
		tv.setText(mText);
		// setTextSize(float) reads 14 as scaled pixels and, running after inflation, replaces the
		// size from the layout.
		tv.setTextSize(14f);
	}

	public void setShowContentColor (int color) {
		tv.setTextColor(color);
	}
	
	public void setShowContent(String content) {
		tv.setText(content);
	}

	public String getShowContent() {
		return tv.getText().toString();
	}
}
