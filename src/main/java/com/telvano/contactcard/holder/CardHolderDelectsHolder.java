/*
 * Shows the saved cards in a multi-select list with a letter index bar and a row of action
 * buttons. The constructor takes the menu listener from the context when the context implements
 * OnMenuClickListener, then starts loading. onLoad reads the cards from the DAO, and onLoaded
 * copies them into allCardHolder and attaches a new adapter to the list built in
 * createSucceessView. Selection lives in each card's status (0 selected, -1 not), while count
 * tracks how many cards are selected so updateImportCount can tell the listener whether everything
 * is selected. The action buttons only forward to the listener.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.CardHolderDeletesAdapter;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CardHolderDelectsHolder extends
		BaseLoadHolder<List<CardHolderDelete>> implements
		AdapterView.OnItemClickListener, QuickIndexBar.OnIndexUpdateListener, View.OnClickListener {

	private ListView lv;
	private QuickIndexBar mQuickIndexBar;
	private TextView mLetter;
	private FrameLayout btn_delete_right, btn_email, btn_sms, btn_input,
			btn_output;
	private CardHolderDeletesAdapter adapter;
	/**
	 * Number of cards currently selected. Row clicks, selectAll and cancelSelectAll change it, and
	 * it is compared with allCardHolder's size to decide the select-all state.
	 */
	private int count = 0;
	private List<CardHolderDelete> allCardHolder;
	/**
	 * Maps each letter to a list position. It is taken from the adapter on the first touch of the
	 * index bar and reused after that.
	 */
	private LinkedHashMap<String, Integer> indexMap;
	/**
	 * Stays null when the context does not implement OnMenuClickListener; button clicks and
	 * select-all updates are then ignored.
	 */
	private OnMenuClickListener onMenuClickListener;

	public interface OnMenuClickListener {
		public void onSelectAllTrue();

		public void onSelectAllFalse();

		public void onImportClick();

		public void onExportContact();

		public void onExportCardBySystemContact();

		public void onSendEmail();

		public void onSendSms();

	}

	public CardHolderDelectsHolder(Context context) {
		super(context);
		// 初始化
		if (context instanceof OnMenuClickListener) {
			onMenuClickListener = (OnMenuClickListener) context;
		}
		loadData();

	}

	@Override
	public void onLoaded(List<CardHolderDelete> data) {
		// The list object is reused across loads, so the adapter always receives a list holding
		// only the latest data.
		if (allCardHolder == null) {
			allCardHolder = new ArrayList<CardHolderDelete>();
		} else {
			allCardHolder.clear();
		}
		allCardHolder.addAll(data);
		// lv is created in createSucceessView, so that view must exist before data arrives here.
		adapter = new CardHolderDeletesAdapter(mContext, allCardHolder);
		lv.setAdapter(adapter);

	}

	@Override
	public List<CardHolderDelete> onLoad() {
		// Times the database read and logs the elapsed milliseconds.
		long startTime = System.currentTimeMillis();
		List<CardHolderDelete> chds = dealLoad4();
		long endTime = System.currentTimeMillis();
		long currentTime = endTime - startTime;
		LogUtil.i("delete:currentTime = " + currentTime);
		return chds;

	}

	@Override
	public View createSucceessView() {
		View view = View.inflate(mContext, R.layout.activity_delete_cardholder,
				null);
		mQuickIndexBar = (QuickIndexBar) view.findViewById(R.id.qib);
		mLetter = (TextView) view.findViewById(R.id.tv_letter);
		btn_delete_right = (FrameLayout) view
				.findViewById(R.id.btn_delete_right);
		btn_email = (FrameLayout) view.findViewById(R.id.btn_email);
		btn_sms = (FrameLayout) view.findViewById(R.id.btn_sms);
		btn_output = (FrameLayout) view.findViewById(R.id.btn_output);
		btn_input = (FrameLayout) view.findViewById(R.id.btn_input);
		lv = (ListView) view.findViewById(R.id.lv_content);
		lv.setVerticalScrollBarEnabled(false);
		lv.setOnItemClickListener(this);
		btn_input.setOnClickListener(this);
		btn_delete_right.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
		btn_output.setOnClickListener(this);

		mQuickIndexBar.setOnIndexUpdateListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Expects the adapter to have set a CardHolderDeleteItemHolder as each row's tag. setCheck
		// on that holder also writes the card's status, so the selection survives row reuse.
		CardHolderDeleteItemHolder holder = (CardHolderDeleteItemHolder) view
				.getTag();
		if (holder.isCheck()) {
			holder.setCheck(false);
			count--;
		} else {
			holder.setCheck(true);
			count++;
		}
		updateImportCount();
	}

	@Override
	public void onIndexUpdate(String index) {

		// A letter with no group in the list gives null and leaves both the list and the letter
		// bubble unchanged.
		Integer position = indexMap.get(index);
		if (position != null) {
			// 显示对应组界面展示
			mLetter.setText(index);
			mLetter.setVisibility(View.VISIBLE);
			lv.setSelection(position);

		}
	}

	@Override
	public void onFingerUp() {
		// 隐藏字母提示框
		mLetter.setVisibility(View.GONE);

	}

	@Override
	public void onFingerDown() {
		// 首次按下时获取索引表
		if (null == indexMap) {
			// Relies on onLoaded having already created the adapter.
			indexMap = adapter.getIndexMapInt();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button forwards to one listener method: delete-right to onImportClick, email to
		// onSendEmail, input to onExportCardBySystemContact, output to onExportContact and sms to
		// onSendSms. With no listener nothing happens.
		switch (v.getId()) {
		case R.id.btn_delete_right:
			if (onMenuClickListener != null) {
				onMenuClickListener.onImportClick();
			}
			break;
		case R.id.btn_email:
			if (onMenuClickListener != null) {
				onMenuClickListener.onSendEmail();
			}
			break;
		case R.id.btn_input:
			if (onMenuClickListener != null) {
				onMenuClickListener.onExportCardBySystemContact();
			}
			break;
		case R.id.btn_output:
			if (onMenuClickListener != null) {
				onMenuClickListener.onExportContact();
			}
			break;
		case R.id.btn_sms:
			if (onMenuClickListener != null) {
				onMenuClickListener.onSendSms();
			}
			break;

		default:
			break;
		}

	}

	// 全选
	public void selectAll() {
		// Needs onLoaded to have run, since allCardHolder and adapter are null before that. Status
		// 0 marks a card as selected, and notifyDataSetChanged redraws the rows so their
		// checkboxes follow the new status.
		for (CardHolderDelete con : allCardHolder) {
			con.setStatus(0);
		}
		count = allCardHolder.size();
		updateImportCount();
		adapter.notifyDataSetChanged();
	}

	// 取消全选
	public void cancelSelectAll() {
		// Status -1 marks a card as unselected. The count drops to zero, which reports select-all
		// as false.
		for (CardHolderDelete con : allCardHolder) {
			con.setStatus(-1);
		}
		count = 0;
		updateImportCount();
		adapter.notifyDataSetChanged();
	}

	// 获取选择的名片
	public List<CardHolderDelete> getSelectedItems() {
		List<CardHolderDelete> selected = new ArrayList<CardHolderDelete>();
		// Reads each card's status field rather than the row views, so cards scrolled out of sight
		// are still included.
		for (CardHolderDelete con : allCardHolder) {
			if (con.getStatus() == 0) {
				selected.add(con);
			}
		}
		return selected;
	}

	// 刷新全选状态
	public void updateImportCount() {
		// Example: with 3 cards, selecting all three gives onSelectAllTrue. Unselecting one leaves
		// count 2 and gives onSelectAllFalse. A count of 0 always reports false.
		if (onMenuClickListener == null) {
			return;
		}
		if (count == 0) {
			onMenuClickListener.onSelectAllFalse();
		} else if (btn_delete_right != null && allCardHolder != null) {
			if (count == allCardHolder.size()) {
				onMenuClickListener.onSelectAllTrue();
			} else {
				onMenuClickListener.onSelectAllFalse();
			}
		}
	}

	// 从数据库加载名片
	public List<CardHolderDelete> dealLoad4() {
		// Runs inside onLoad and returns whatever the DAO query gives, unchanged.
		CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
		List<CardHolderDelete> chds = chDao.getChChiObject();
		return chds;

	}

}
