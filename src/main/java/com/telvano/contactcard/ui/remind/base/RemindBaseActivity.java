/*
 * Gives the reminder screens a shared frame: a title bar with back, complete, add and place-search
 * controls over a FrameLayout that each subclass fills. onCreate builds the frame first and then
 * calls onInited, so subclass setup runs after its content view is attached. Clicks on the four
 * controls go through one listener to onBack, onComplete, onRemindAdd and onPlaceSearch; the last
 * three do nothing unless overridden. Which controls show is chosen by comparing the title text.
 */
package com.telvano.contactcard.ui.remind.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;

public abstract class RemindBaseActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_title;
	private TextView tv_complete;
	private FrameLayout rl;
	// 2个添加用的图片
	private ImageView iv_remind_add;
	private ImageView iv_remind_placesearch;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView already calls setTitle and onCreateFrameLayoutView, so those two must not rely
		// on anything a subclass sets up in onInited.
		initView();
		onInited();
	}

	/**
	 * 初始化子Activity
	 */
	public abstract void onInited();

	/**
	 * 为FrameLayout创建视图
	 */
	public abstract View onCreateFrameLayoutView();

	/**
	 * 设置标题
	 */
	public abstract String setTitle();

	/**
	 * 返回
	 */
	public abstract void onBack();

	/**
	 * 完成按钮监听
	 */
	public void onComplete() {
	};
	
	/**
	 * 提醒添加按钮
	 */
	public void onRemindAdd(){};
	
	/**
	 * 地点搜索
	 */
	public void onPlaceSearch(){};
	

	private void initView() {
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_remind_base);
		tv_back = (TextView) findViewById(R.id.tv_discovery_back);
		tv_title = (TextView) findViewById(R.id.tv_discovery_title);
		tv_complete = (TextView) findViewById(R.id.tv_discovery_complete);
		rl = (FrameLayout) findViewById(R.id.fl_discovery);
		iv_remind_add = (ImageView) findViewById(R.id.iv_discovery_remind_add);
		iv_remind_placesearch = (ImageView) findViewById(R.id.iv_discovery_remind_placesearch);

		tv_title.setText(setTitle());

		tv_back.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		iv_remind_add.setOnClickListener(this);
		iv_remind_placesearch.setOnClickListener(this);

		// onCreateFrameLayoutView must return a view that has no parent yet, since addView throws
		// for a view already attached elsewhere.
		rl.addView(onCreateFrameLayoutView());
		
		// The title text picks the controls: "提醒" shows only the add icon, "地点" shows complete and
		// place search, and any other title, such as "编辑提醒", shows only complete.
		if(setTitle().equals("提醒")){
			iv_remind_add.setVisibility(View.VISIBLE);
			tv_complete.setVisibility(View.GONE);
			iv_remind_placesearch.setVisibility(View.GONE);
		}else if(setTitle().equals("地点")){
			iv_remind_add.setVisibility(View.GONE);
			tv_complete.setVisibility(View.VISIBLE);
			iv_remind_placesearch.setVisibility(View.VISIBLE);
		}else{
			iv_remind_add.setVisibility(View.GONE);
			tv_complete.setVisibility(View.VISIBLE);
			iv_remind_placesearch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall to default and are ignored.
		switch (v.getId()) {
		case R.id.iv_discovery_remind_add:
			onRemindAdd();
			break;
		case R.id.iv_discovery_remind_placesearch:
			onPlaceSearch();
			break;
		case R.id.tv_discovery_back:
			onBack();
			break;
		case R.id.tv_discovery_complete:
			onComplete();
			break;
		default:
			break;
		}

	}
}
