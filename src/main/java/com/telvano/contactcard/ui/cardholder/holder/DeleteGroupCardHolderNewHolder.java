/*
 * Loads the card-holder entries the DAO returns for a group id and lists them with a quick-index
 * bar, as the removal screen. Rows toggle individually, or all at once through the all-select
 * button. A count of checked entries is shown on the button labelled for removal. That button
 * forwards to the hosting context through OnMenuClickListener, and getSelectedItems returns the
 * beans with status 0. The ListView is created in createSucceessView and used by onLoaded, so the
 * view must be built before the data arrives.
 */
package com.telvano.contactcard.ui.cardholder.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.AddGroupCardHolderNewAdapter;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DeleteGroupCardHolderNewHolder extends
		BaseLoadHolder<List<GroupCardHolderNew>> implements AdapterView.OnItemClickListener,
		View.OnClickListener, QuickIndexBar.OnIndexUpdateListener {

	private Button btn_all_select;
	private Button btn_add;
	/**
	 * Tracks how many entries currently have status 0 and drives the button label and the
	 * all-select state.
	 */
	private int count;// 总共选中的联系人数
	private boolean isAll = false;
	private List<GroupCardHolderNew> allCardHolder;// 所有名片的集合
	private AddGroupCardHolderNewAdapter adapter;
	private LinkedHashMap<String, Integer> indexMap;// 快速索引索引条与其在集合中对应的位置集合
	private ListView lv;
	private int groupId;
	/**
	 * Created on each onLoad call and kept as a field.
	 */
	private GroupCardHolderDao groupCardHolderDao;
	private TextView mLetter;// ListView上面的字母
	private QuickIndexBar mQuickIndexBar;// 右边的快速索引条

	private OnMenuClickListener onMenuClickListener;

	public DeleteGroupCardHolderNewHolder(Context context, int groupId) {
		super(context);
		this.groupId = groupId;
		// Without this interface on the context, the remove button has no effect.
		if (context instanceof OnMenuClickListener) {
			this.onMenuClickListener = (OnMenuClickListener) context;
		}
		loadData();

	}

	@Override
	public void onLoaded(List<GroupCardHolderNew> data) {
		// The list instance is reused; a reload clears it and copies in the new data.
		if (allCardHolder == null) {
			allCardHolder = new ArrayList<GroupCardHolderNew>();
		} else {
			allCardHolder.clear();
		}
		allCardHolder.addAll(data);
		adapter = new AddGroupCardHolderNewAdapter(mContext, allCardHolder);
		// The adapter reads the same bean objects that selection changes, so status updates appear
		// after a refresh.
		lv.setAdapter(adapter);
	}

	@Override
	public List<GroupCardHolderNew> onLoad() {
		LogUtil.i("groupdelete.onLoad()加载数据:groupId = "+ groupId);
		List<GroupCardHolderNew> ch = new ArrayList<GroupCardHolderNew>();
		groupCardHolderDao = DaoFactory.createDao(GroupCardHolderDao.class);
		long startTime = System.currentTimeMillis();
		// Timing here serves only the log line; the list is returned as-is.
		List<GroupCardHolderNew> groupCardHolders = groupCardHolderDao.getCardInGroupByGchChChi(groupId);
		long endTime = System.currentTimeMillis();
		long currentTime = endTime-startTime;
		LogUtil.i("groupdelete.onLoad()加载数据执行时间currentTime = "+ currentTime);
		return groupCardHolders;
	}

	@Override
	public View createSucceessView() {
		View v = View.inflate(mContext, R.layout.activity_add_groupcardholder,
				null);
		/** 设置右边索引条 **/
		mQuickIndexBar = (QuickIndexBar) v.findViewById(R.id.qib);
		mLetter = (TextView) v.findViewById(R.id.tv_letter);
		btn_all_select = (Button) v.findViewById(R.id.btn_all_select);
		btn_add = (Button) v.findViewById(R.id.btn_add);
		// Overrides the label from the shared layout before any count has been applied.
		btn_add.setText("移除");
		lv = (ListView) v.findViewById(R.id.lv_content);
		lv.setVerticalScrollBarEnabled(false);
		/**************** 设置监听 ********************/
		lv.setOnItemClickListener(this);
		btn_all_select.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		mQuickIndexBar.setOnIndexUpdateListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all_select:
			// isAll decides the direction of the toggle. The labels are also rewritten through
			// updateImportCount.
			if (isAll) {
				btn_all_select.setText("全选");
				cancelSelectAll();
				isAll = false;
			} else {
				btn_all_select.setText("取消全选");
				selectAll();
				isAll = true;
			}
			break;
		case R.id.btn_add:
			if (onMenuClickListener != null) {
				onMenuClickListener.onImportClick();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag holds this row's item holder. setCheck changes the bean's status together with
		// the icon, so count follows the same toggle.
		AddGroupCardHolderNewItemHolder holder = (AddGroupCardHolderNewItemHolder) view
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

	/** indexUpdate接口 */
	@Override
	public void onIndexUpdate(String index) {
		// indexMap must have been filled by onFingerDown. Letters without a section are skipped.
		Integer position = indexMap.get(index);
		if (position != null) {// 如果获取到了就将其显示并将ListView选中指定index并与其有关的条目
			mLetter.setText(index);
			mLetter.setVisibility(View.VISIBLE);
			lv.setSelection(position);
		}
	}

	@Override
	public void onFingerUp() {
		// 手指离开索引条区域 将letter设置为GONE
		mLetter.setVisibility(View.GONE);
	}

	@Override
	public void onFingerDown() {
		// Copied from the adapter once, on the first touch.
		if (indexMap == null) {
			indexMap = adapter.getIndexMapInt();
		}
	}

	/** 修改删除的名片数 */
	public void updateImportCount() {
		// For 8 entries, a count of 8 shows "移除(8)" and sets cancel-all, a count of 2 shows
		// "移除(2)" and resets to select-all, and 0 shows "移除". In this branch the reset only
		// happens once the button exists.
		if (count == 0) {
			if (btn_add != null) {
				btn_add.setText("移除");
				if (isAll) {
					onSelectAllFalse();
				}
			}
		} else if (btn_add != null && allCardHolder != null) {
			if (count == allCardHolder.size()) {
				if (btn_add != null) {
					btn_add.setText("移除(" + count + ")");
				}
				onSelectAllTrue();
			} else {
				if (btn_add != null) {
					btn_add.setText("移除(" + count + ")");
				}
				onSelectAllFalse();
			}
		}
	}

	public void selectAll() {// 全选
		// Every bean becomes selected before the count jumps to the list size, then the list
		// redraws.
		for (GroupCardHolderNew con : allCardHolder) {
			con.setStatus(0);
		}
		count = allCardHolder.size();
		updateImportCount();
		adapter.notifyDataSetChanged();

	}

	public void cancelSelectAll() {// 取消全选
		// Clears each bean to -1 and zeroes the count before the rows are refreshed.
		for (CardHolderDelete con : allCardHolder) {
			con.setStatus(-1);
		}
		count = 0;
		updateImportCount();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the beans marked 0, in display order.
	 */
	public List<GroupCardHolderNew> getSelectedItems() {
		List<GroupCardHolderNew> selectedItems = new ArrayList<GroupCardHolderNew>();
		for (GroupCardHolderNew con : allCardHolder) {
			if (con.getStatus() == 0) {
				selectedItems.add(con);
			}
		}
		return selectedItems;
	}

	public void onSelectAllFalse() {
		btn_all_select.setText("全选");
		isAll = false;
	}

	public void onSelectAllTrue() {
		btn_all_select.setText("取消全选");
		isAll = true;
	}

	public interface OnMenuClickListener {
		public void onImportClick();
	}
}
