/*
 * Base screen for the card-exchange pages. onCreate inflates a shared layout with a title bar and
 * a content frame, puts the subclass's view into the frame, and sets this activity as the click
 * listener for the bar buttons. It then shows or hides the bar widgets according to the title
 * string, and only after that calls onInited. Because setTitle and onCreateFrameLayoutView run
 * inside onCreate before onInited, subclasses must be able to answer them before their own setup.
 * Bar clicks go through onClick to hook methods that do nothing unless a subclass overrides them.
 */
package com.telvano.contactcard.ui.exchange.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ShadowUtils;

/**
 * 添加名片信息模块基类
 * 
 */
public abstract class ExchangeCardBaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Public so subclasses can change the right-hand button's text or visibility after setInit has
	 * set it from the title.
	 */
	public TextView tv_multiplex_text;
	private ImageView iv_scan;
	private FrameLayout fl_add_card_info;
	private TextView tv_multiplex_go_back, tv_multiplex_callback, tv_multiplex_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

		// Runs after init, so every bar view and the subclass content view already exist when the
		// subclass starts its own setup.
		onInited();
	}

	private void init() {

		setContentView(R.layout.activity_add_card_info_base);

		// Must run before the addView call below, because fl_add_card_info stays null until
		// findViewById assigns it here.
		setView();

		fl_add_card_info.addView(onCreateFrameLayoutView());

		// Listeners go on all four widgets, including ones setInit hides, so a widget made visible
		// later responds without being wired again.
		setListener();

		setInit();
	}

	/**
	 * 找到控件
	 */
	private void setView() {
		View view_shadow;
		fl_add_card_info = (FrameLayout) findViewById(R.id.fl_add_card_info);

		tv_multiplex_go_back = (TextView) findViewById(R.id.tv_multiplex_go_back); // 返回
		tv_multiplex_callback = (TextView) findViewById(R.id.tv_multiplex_callback);
		tv_multiplex_title = (TextView) findViewById(R.id.tv_multiplex_title); // 标题
		tv_multiplex_text = (TextView) findViewById(R.id.tv_multiplex_text); // 右侧文字按钮

		iv_scan = (ImageView) findViewById(R.id.iv_scan); // 扫描

		view_shadow = findViewById(R.id.view_shadow);
		// The bottom shadow of the title bar comes from ShadowUtils rather than from the layout
		// itself.
		ShadowUtils.setShadowBottom(this, view_shadow);
	}

	/**
	 * 设置所有监听事件
	 */
	private void setListener() {
		tv_multiplex_go_back.setOnClickListener(this);
		tv_multiplex_callback.setOnClickListener(this);
		tv_multiplex_text.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
	}

	/**
	 * 根据标题初始化所有控件状态
	 */
	private void setInit() {
		// The title alone picks the bar state: for example "二维码交换" shows only the scan icon, while
		// "批量操作" shows the text button labelled "全选". A title that matches no branch leaves every
		// widget as the layout defines it. setTitle must not return null, because equals is called
		// on its result.
		String title = setTitle();
		tv_multiplex_title.setText(title);

		if (setTitle().equals("交换名片")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
		} else if (setTitle().equals("接收名片")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setText("全部接收");
			iv_scan.setVisibility(View.GONE);
		} else if (setTitle().equals("发送名片")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space in the bar while hiding it.
			tv_multiplex_text.setVisibility(View.INVISIBLE);
			iv_scan.setVisibility(View.GONE);
		} else if (setTitle().equals("更多方式交换名片")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
		} else if (setTitle().equals("二维码交换")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			iv_scan.setVisibility(View.VISIBLE);
		} else if (setTitle().equals("密码交换")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
		} else if (setTitle().equals("批量操作")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.VISIBLE);
			iv_scan.setVisibility(View.GONE);
			tv_multiplex_text.setText("全选");
		} else if (setTitle().equals("发短信")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.VISIBLE);
			iv_scan.setVisibility(View.GONE);
			tv_multiplex_text.setText("发送");
		}else if (setTitle().equals("发邮箱")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.VISIBLE);
			iv_scan.setVisibility(View.GONE);
			tv_multiplex_text.setText("发送");
		}
		else if (setTitle().equals("添加到现场")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.VISIBLE);
			iv_scan.setVisibility(View.GONE);
			// The text button stays visible and clickable here, but with an empty label.
			tv_multiplex_text.setText("");
		} else if (setTitle().equals("我的会议")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
		} else if (setTitle().equals("会议消息")) {
			tv_multiplex_callback.setVisibility(View.GONE);
			tv_multiplex_text.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
		}
	}

	/**
	 * 子类必须实现的抽象方法——用于设置title
	 * 
	 * @return 标题
	 */
	public abstract String setTitle();

	/**
	 * 子类必须实现的抽象方法——返回要显示在fl中的内容的View
	 * 
	 * @return 内容View
	 */
	public abstract View onCreateFrameLayoutView();

	/**
	 * 子类必须实现的抽象方法——进行初始化方法
	 */
	public abstract void onInited();

	@Override
	public void onClick(View v) {
		// Clicks on any view id not listed fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.tv_multiplex_go_back: // 返回
			onGoBack();
			break;
		case R.id.tv_multiplex_callback:
			onCallback();
			break;
		case R.id.tv_multiplex_text: // 右侧文字按钮
			onComplete();
			break;
		case R.id.iv_scan: // 二维码交换的扫描按钮
			onScan();
			break;
		default:
			break;
		}
	}

	/**
	 * The four hooks below are empty by default; a subclass overrides only the ones for the
	 * buttons its title makes visible.
	 */
	public void onScan() {

	}

	public void onComplete() {

	}

	public void onCallback() {

	}

	public void onGoBack() {

	}

}
