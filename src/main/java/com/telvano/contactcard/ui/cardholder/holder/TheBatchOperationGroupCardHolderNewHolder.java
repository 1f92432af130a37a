/*
 * Lists cards for batch selection, either from the group given by groupId or, when groupId is 0,
 * from a separate DAO query. The action buttons are forwarded to the hosting Context when it
 * implements OnMenuClickListener. Tapping a row flips that row's check state through its view tag
 * and moves count by one. selectAll and cancelSelectAll set every card's status to 0 or -1 and
 * reset count. After each change updateImportCount tells the listener whether all rows are
 * selected, and getSelectedItems returns the cards with status 0.
 */
package com.telvano.contactcard.ui.cardholder.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.AddGroupCardHolderNewAdapter;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TheBatchOperationGroupCardHolderNewHolder extends BaseLoadHolder<List<GroupCardHolderNew>> implements
		AdapterView.OnItemClickListener, View.OnClickListener, QuickIndexBar.OnIndexUpdateListener{

	private AddGroupCardHolderNewAdapter adapter;
	private OnMenuClickListener onMenuClickListener;
	private FrameLayout btn_delete_right;
	private FrameLayout btn_email;
	private FrameLayout btn_sms;
	private FrameLayout btn_output;
	private FrameLayout btn_input;
	private ListView lv;
	/** 选中数量 */
	private int count;

	private int groupId;

	/** 列表显示的名片夹数据 */
	private List<GroupCardHolderNew> allCardHolder;
	private QuickIndexBar mQuickIndexBar;
	private TextView mLetter;
	private LinkedHashMap<String, Integer> indexMap;


	public TheBatchOperationGroupCardHolderNewHolder(Context context, int groupId) {
		super(context);
		this.groupId = groupId;
		// If the Context does not implement the interface, onMenuClickListener stays null and
		// every button and select-all callback is skipped.
		if(context instanceof OnMenuClickListener){
			onMenuClickListener=(OnMenuClickListener) context;
		}
		loadData();
	}

	/**
	 * onSelectAllTrue and onSelectAllFalse report the select-all state; the other callbacks come
	 * from the bottom buttons.
	 */
	public interface OnMenuClickListener {
		void onSendEmail();

		void onSendSms();

		void onExportContact();

		void onExportCardBySystemContact();

		void onImportClick();

		void onSelectAllTrue();

		void onSelectAllFalse();
	}

	@Override
	public void onLoaded(List<GroupCardHolderNew> data) {
		if (allCardHolder == null) {
			allCardHolder = new ArrayList<GroupCardHolderNew>();
		}else{
			allCardHolder.clear();
		}
		allCardHolder.addAll(data);

		adapter = new AddGroupCardHolderNewAdapter(mContext, allCardHolder);
		// lv is assigned in createSucceessView, so that must have run before this point.
		lv.setAdapter(adapter);
	}

	@Override
	public List<GroupCardHolderNew> onLoad() {
		List<GroupCardHolderNew> GroupCardHolderNew = new ArrayList<GroupCardHolderNew>();
		GroupCardHolderDao groupCardHolderDao = DaoFactory
				.createDao(GroupCardHolderDao.class);

		// Any nonzero groupId reads that group's cards; 0 uses the other query.
		if (groupId != 0) {// 组内的名片
			GroupCardHolderNew = groupCardHolderDao
					.getCardInGroupByGchChChi(groupId);
		} else if (groupId == 0) {
			GroupCardHolderNew = groupCardHolderDao
					.getNotGroupCardHolderNewByGchChi() ;
		}
		return GroupCardHolderNew;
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
		btn_delete_right.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
		btn_output.setOnClickListener(this);
		btn_input.setOnClickListener(this);
		mQuickIndexBar.setOnIndexUpdateListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Ids map to callbacks as written here: btn_input calls onExportCardBySystemContact and
		// btn_delete_right calls onImportClick.
		switch (view.getId()) {
		case R.id.btn_email:
			if (onMenuClickListener != null) {
				onMenuClickListener.onSendEmail();
			}
			break;
		case R.id.btn_sms:
			if (onMenuClickListener != null) {
				onMenuClickListener.onSendSms();
			}
			break;
		case R.id.btn_output:
			if (onMenuClickListener != null) {
				onMenuClickListener.onExportContact();
			}
			break;
		case R.id.btn_input:
			if (onMenuClickListener != null) {
				onMenuClickListener.onExportCardBySystemContact();
			}
			break;
		case R.id.btn_delete_right:
			if (onMenuClickListener != null) {
				onMenuClickListener.onImportClick();
			}
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Example: checking two rows and then unchecking one of them leaves count at 1.
		AddGroupCardHolderNewItemHolder holder = (AddGroupCardHolderNewItemHolder) view.getTag();
		if (holder.isCheck()) {
			holder.setCheck(false);
			count -= 1;
		} else {
			holder.setCheck(true);
			count += 1;
		}
		updateImportCount();
	}

	@Override
	public void onIndexUpdate(String index) {
		// indexMap is filled by onFingerDown; letters with no entry are ignored.
		Integer pos = indexMap.get(index);
		if (pos != null) {
			mLetter.setText(index);
			mLetter.setVisibility(View.VISIBLE);
			lv.setSelection(pos);
		}
	}

	@Override
	public void onFingerUp() {
		mLetter.setVisibility(View.GONE);
	}

	@Override
	public void onFingerDown() {
		if (indexMap == null) {
			// Fetched on the first touch only, so the adapter must already exist.
			indexMap = adapter.getIndexMapInt();
		}
	}

	public void selectAll() {
		for (GroupCardHolderNew delete : allCardHolder) {
			// Status 0 marks a card as selected, which is the value getSelectedItems looks for.
			delete.setStatus(0);
		}
		// For an empty list count becomes 0, so updateImportCount reports not all selected.
		count = allCardHolder.size();
		updateImportCount();
		adapter.notifyDataSetChanged();
	}

	/** 取消全选 */
	public void cancelSelectAll() {
		for (GroupCardHolderNew delete : allCardHolder) {
			// Status -1 marks a card as unselected; count is reset to match.
			delete.setStatus(-1);
		}
		count = 0;
		updateImportCount();
		adapter.notifyDataSetChanged();
	}

	public List<GroupCardHolderNew> getSelectedItems() {
		List<GroupCardHolderNew> selected = new ArrayList<GroupCardHolderNew>();
		for (GroupCardHolderNew con : allCardHolder) {
			if (con.getStatus() == 0) {
				selected.add(con);
			}
		}
		return selected;
	}

	/**
	 * 根据选中数量更新全选状态
	 */
	public void updateImportCount() {
		if (onMenuClickListener == null) {
			return;
		}
		// No checked rows always reports not all selected.
		if (count == 0) {
			onMenuClickListener.onSelectAllFalse();
		} else {
			// Example with 5 loaded cards: count 5 calls onSelectAllTrue and count 3 calls
			// onSelectAllFalse; before the view or the list exists, a nonzero count reports
			// nothing.
			if (btn_delete_right != null && allCardHolder != null) {
				if (count == allCardHolder.size()) {
					onMenuClickListener.onSelectAllTrue();
				} else {
					onMenuClickListener.onSelectAllFalse();
				}
			}
		}
	}
}
