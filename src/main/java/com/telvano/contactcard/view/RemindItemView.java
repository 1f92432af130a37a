/*
 * Reminder list row that inflates item_discovery_remind and shows a tv_remind label with an
 * rl_line divider below it. The label's starting text comes from the "content" XML attribute;
 * callers then set text and colour, and switch the divider on or off per row.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

//点赞提醒列表(显示内容)
public class RemindItemView extends RelativeLayout {
	private TextView tv;
	private TextView tv_time;
	private String mText;
	private String mTextColor;
	
	private RelativeLayout rl_line;
	
	public RemindItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RemindItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set only on XML inflation; the other constructors reach initView with mText still null.
		mText = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/com.telvano.contactcard",
				"content");
		initView();
	}

	public RemindItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.item_discovery_remind, this);
		tv = (TextView) this.findViewById(R.id.tv_remind);
		tv_time = (TextView) this.findViewById(R.id.tv_remind_time);
		rl_line = (RelativeLayout) this.findViewById(R.id.rl_line);
		// Explicitly marks the row enabled after its children are inflated.
		this.setEnabled(true);
		tv.setText(mText);
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the divider's space in the layout, so the row gets
	 * shorter when the line is hidden.
	 */
	public void isShowLine(boolean isShow) {
		if(isShow){
			rl_line.setVisibility(VISIBLE);
		}else {
			rl_line.setVisibility(GONE);
		}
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
