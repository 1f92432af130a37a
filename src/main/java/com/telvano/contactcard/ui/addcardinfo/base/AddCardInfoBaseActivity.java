/*
 * Base screen for the add-card flow. onCreate sets a shared layout with back, title, complete and
 * callback controls plus a two-button RadioGroup. It places the subclass's view into a
 * FrameLayout, then calls onInited. The subclass's title string, matched exactly, decides which
 * header controls show and what the complete button says. Clicks on back, callback and complete
 * are sent to overridable hooks that do nothing by default.
 */
package com.telvano.contactcard.ui.addcardinfo.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ShadowUtils;

/**
 * 添加名片基类
 *
 */
public abstract class AddCardInfoBaseActivity extends FragmentActivity implements View.OnClickListener{

	// 添加到FrameLayout中去的布局
	private FrameLayout fl_add_card_info;
	
	// 返回键
	private TextView tv_multiplex_go_back;
	
	// 标题
	private TextView tv_multiplex_title;
	
	// 完成
	public TextView tv_multiplex_text;
	
	// 回调
	private TextView tv_multiplex_callback;

	/**
	 * Public so subclasses can read the selection. It is set visible only for the template,
	 * restore and remote-update titles; other titles keep the layout's default.
	 */
	public RadioGroup rg;
	public RadioButton rb1, rb2;
	// 抽象方法
	// 返回fl_add_card_info要展示的自定义页面
	public abstract View onCreateFrameLayoutView();
	// 进行初始化操作
	public abstract void onInited();
	// 设置标题
	public abstract String setTitle();
	// 完成
	public void onComplete(){ }
	// 回调
	public void onCallback(){ }
	// 返回
	public void onGoBack(){ }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs before onInited, so subclass fields set up in onInited are not yet ready when
		// onCreateFrameLayoutView runs.
		init();
		onInited();
	}
	
	/**
	 * 初始化相关数据
	 */
	private void init() {
		setContentView(R.layout.activity_add_card_info_base);
		setView();
		// This comes after setView, because fl_add_card_info must already be found, and before
		// setInit, so the subclass view exists when the header is set up.
		fl_add_card_info.addView(onCreateFrameLayoutView());
		setListener();//监听事件
		setInit();
	}
	
	/**
	 * 查找布局中的控件
	 */
	private void setView() {
		fl_add_card_info = (FrameLayout) this
				.findViewById(R.id.fl_add_card_info);
		tv_multiplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back);
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title);
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text);
		rg = (RadioGroup) findViewById(R.id.rg);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		View view_shadow = findViewById(R.id.view_shadow);
		ShadowUtils.setShadowBottom(this, view_shadow);
	}
	
	/**
	 * 监听事件
	 */
	private void setListener() {
		tv_multiplex_go_back.setOnClickListener(this);
		tv_multiplex_callback.setOnClickListener(this);
		tv_multiplex_text.setOnClickListener(this);
	}
	/**
	 * 设置各个布局页面的标题内容条目
	 */
	private void setInit() {
		// Titles are compared exactly with fixed strings; a title that matches none keeps the
		// layout's default header. A null title throws on equals.
		String title = setTitle();
		tv_multiplex_title.setText(title);
		// The complete button is hidden here but still gets "保存", so a subclass that shows it
		// later displays that text.
		if(title.equals("添加")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			tv_multiplex_text.setText("保存");
		}else if(title.equals("添加更多")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("完成");
		}else if(title.equals("联系方式")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("完成");
		}else if(title.equals("详细信息")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("完成");
		}else if(title.equals("备注")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("添加");
		}else if(title.equals("编辑商务展示")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
		}else if(title.equals("名片模版")){
			// For these titles the RadioGroup takes the title's place in the header.
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("应用");
			tv_multiplex_title.setVisibility(View.GONE);
			rg.setVisibility(View.VISIBLE);
		}else if(title.equals("编辑")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			tv_multiplex_text.setText("保存");
		}else if(title.equals("添加到分组")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("保存");
		}else if(title.equals("选择背景图")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("应用");
			tv_multiplex_title.setVisibility(View.GONE);
		}else if(title.equals("恢复")){
			// Here the complete text is blanked and the radio buttons are relabelled for latest
			// and history restore.
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("");
			tv_multiplex_title.setVisibility(View.GONE);
			rg.setVisibility(View.VISIBLE);
			rb1.setText("最新恢复");
			rb2.setText("历史恢复");
		}else if(title.equals("远程更新名片")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("更新");
			tv_multiplex_title.setVisibility(View.GONE);
			rg.setVisibility(View.VISIBLE);
			rb1.setText("新名片");
			rb2.setText("旧名片");
			
		}else if(title.equals("微信扫一扫分享")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
		}else if(title.equals("二维码图片")){
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("完成");
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to onGoBack, onCallback or onComplete; clicks from any other view
		// are ignored.
		int vid = v.getId();
		if(vid == R.id.tv_multiplex_go_back){
			onGoBack();
		}else if(vid == R.id.tv_multiplex_callback){
			onCallback();
		}else if(vid == R.id.tv_multiplex_text){
			onComplete();
		}
	}
	
	
}
