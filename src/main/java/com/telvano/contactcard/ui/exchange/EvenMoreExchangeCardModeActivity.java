/*
 * Offers four more ways to exchange a card. Each is a row that opens its own activity and forwards
 * the index of the current card. onInited must run setView before setListener, because the
 * listeners are attached to the rows found there. initData then reads the logged-in user and
 * currentItem from the launching intent, and the saved cards from MyCardsDao. The two rows that
 * open PasswordExchangeAcitvity and VerificationCodeExchangeActivity first check that at least one
 * card exists; otherwise they show a toast asking the user to add one.
 */
package com.telvano.contactcard.ui.exchange;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.utils.ToastUtils;

import java.util.List;

/**
 * 更多方式交换 界面
 */
public class EvenMoreExchangeCardModeActivity extends ExchangeCardBaseActivity {

	private RelativeLayout rl_two_dimension_code;
	private RelativeLayout rl_password;
	private RelativeLayout rl_long_distance_sendcard;
	private RelativeLayout rl_send_to_number;

	private View view;
	private UserInfo userInfo;
	private MyCardsDao myCardDao;
	private List<MyCard> list;
	/**
	 * Index of the card picked on the previous screen. It defaults to 0 when the intent lacks it
	 * and is passed on unchanged to each exchange screen.
	 */
	private int currentItem;

	@Override
	public String setTitle() {
		return "更多方式交换名片";
	}

	@Override
	public View onCreateFrameLayoutView() {
		view = View.inflate(this, R.layout.activity_exchange_even_more, null);
		return view;
	}

	public void setView() {
		rl_two_dimension_code = (RelativeLayout) view
				.findViewById(R.id.rl_two_dimension_code);
		rl_password = (RelativeLayout) view.findViewById(R.id.rl_password);
		rl_long_distance_sendcard = (RelativeLayout) view
				.findViewById(R.id.rl_long_distance_sendcard);
		rl_send_to_number = (RelativeLayout) view
				.findViewById(R.id.rl_send_to_number);
	}

	public void setListener() {
		rl_two_dimension_code.setOnClickListener(this);
		rl_password.setOnClickListener(this);
		rl_long_distance_sendcard.setOnClickListener(this);
		rl_send_to_number.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Lets the base class handle the click first, then matches the row by view id; any other
		// id does nothing here.
		super.onClick(v);
		int v_id = v.getId();
		if (v_id == R.id.rl_two_dimension_code) {
			if ((list == null) || (list.size() == 0)) {
				ToastUtils.showToast(EvenMoreExchangeCardModeActivity.this,
						"请添加名片", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(
						EvenMoreExchangeCardModeActivity.this,
						PasswordExchangeAcitvity.class);
				// Only this screen also receives the logged-in user.
				intent.putExtra("loginUser", userInfo);
				intent.putExtra("currentItem", currentItem);
				startActivity(intent);
			}
		} else if (v_id == R.id.rl_password) {
			if ((list == null) || (list.size() == 0)) {
				ToastUtils.showToast(EvenMoreExchangeCardModeActivity.this,
						"请添加名片", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(
						EvenMoreExchangeCardModeActivity.this,
						VerificationCodeExchangeActivity.class);
				intent.putExtra("currentItem", currentItem);
				startActivity(intent);
			}
		} else if (v_id == R.id.rl_long_distance_sendcard) {
			// Remote send and send-to-number open their screens without checking for saved cards.
			longDistanceSendCard();
		} else if (v_id == R.id.rl_send_to_number) {
			Intent intent = new Intent(
					EvenMoreExchangeCardModeActivity.this,
					SendToNumberActivity.class);
			intent.putExtra("currentItem", currentItem);
			startActivity(intent);
		}
	}

	/**
	 * 远程发送名片
	 */
	private void longDistanceSendCard() {
		Intent intent = new Intent(EvenMoreExchangeCardModeActivity.this,
				RemoteExchangeActivity.class);
		intent.putExtra("currentItem", currentItem);
		startActivity(intent);
	}

	@Override
	public void onInited() {
		setView();
		setListener();
		initData();
	}

	/**
	 * 获取上个页面传递的数据
	 */
	private void initData() {
		userInfo = (UserInfo) getIntent().getSerializableExtra("loginUser");
		currentItem = getIntent().getIntExtra("currentItem", 0);
		myCardDao = new MyCardsDao(this);
		list = myCardDao.getAllMyCard();
	}

	@Override
	public void onGoBack() {
		finish();
	}

	/**
	 * onGoBack and the back key both just finish this screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
