/*
 * Compound list row that inflates item_discovery into itself and exposes its tv_remind label
 * through text and colour setters and a text getter. Only the two-argument constructor, the one
 * used when inflating from XML, reads the starting label from the app-namespace "content"
 * attribute; the other constructors leave mText null before initView runs.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

//点赞提醒列表(普通情况)
public class DiscoveryItemView extends RelativeLayout {
	private TextView tv;
	private TextView tv_time;
	private String mText;
	private String mTextColor;
	
	
	public DiscoveryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DiscoveryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getAttributeValue returns null when the attribute is absent, so the label then starts
		// with no text.
		mText = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/com.telvano.contactcard",
				"content");
		initView();
	}

	public DiscoveryItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.item_discovery, this);
		tv = (TextView) this.findViewById(R.id.tv_remind);
		tv_time = (TextView) this.findViewById(R.id.tv_remind_time);
		tv.setText(mText);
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
