/*
 * Loads a list of card-holder entries for one group id through the DAO and shows them in a
 * ListView with a quick-index letter bar. Tapping a row toggles its selection, and the all-select
 * button selects or clears every row. A running count is kept in step with those changes and shown
 * on the add button. The add button forwards to the hosting context through OnMenuClickListener,
 * and getSelectedItems returns the entries whose status is 0. onLoaded uses the ListView built in
 * createSucceessView, so the view must exist before results arrive.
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

public class AddGroupCardHolderNewHolder extends BaseLoadHolder<List<GroupCardHolderNew>> implements
		AdapterView.OnItemClickListener, QuickIndexBar.OnIndexUpdateListener, View.OnClickListener {

	private TextView mLetter;// ListView上面的字母
	public Button btn_all_select;
	public Button btn_add;
	/**
	 * onItemClick, selectAll and cancelSelectAll keep this equal to the number of entries with
	 * status 0; updateImportCount compares it with the list size.
	 */
	private int count = 0;// 总共选中的联系人数
	/**
	 * True while the all-select button reads as cancel. onClick flips it, and updateImportCount
	 * also sets it when the count reaches zero or the full size.
	 */
	private boolean isAll = false;
	private List<GroupCardHolderNew> allCardHolder;// 所有名片的集合
	private AddGroupCardHolderNewAdapter adapter;
	/**
	 * Stays null until onFingerDown first copies it from the adapter.
	 */
	private LinkedHashMap<String, Integer> indexMap;// 快速索引索引条与其在集合中对应的位置集合
	private ListView lv;
	private QuickIndexBar mQuickIndexBar;// 右边的快速索引条
	private OnMenuClickListener onMenuClickListener;
	private int groupId;
	public AddGroupCardHolderNewHolder(Context context, int groupId) {
		super(context);
		this.groupId = groupId;
		// Only a context that implements the interface becomes the listener; otherwise the add
		// button does nothing.
		if (context instanceof OnMenuClickListener) {
			this.onMenuClickListener = (OnMenuClickListener) context;
		}
		LogUtil.i("groupadd.create()执行baseLoadHolder构造对象groupId = "+ groupId);
		// Loading starts after groupId is set, because onLoad reads it.
		loadData();
	}

	@Override
	public void onLoaded(List<GroupCardHolderNew> data) {
		// The same list object is kept across reloads and its contents are replaced wholesale by
		// the new data.
		if (allCardHolder == null) {
			allCardHolder = new ArrayList<GroupCardHolderNew>();
		} else {
			allCardHolder.clear();
		}
		allCardHolder.addAll(data);
		// A fresh adapter wraps the shared list, so setStatus calls made here on the beans show up
		// in the rows.
		adapter = new AddGroupCardHolderNewAdapter(mContext, allCardHolder);

		lv.setAdapter(adapter);
	}

	@Override
	public List<GroupCardHolderNew> onLoad() {
		LogUtil.i("groupadd.onLoad()加载数据:groupId = "+ groupId);
		List<GroupCardHolderNew> ch = new ArrayList<GroupCardHolderNew>();
		GroupCardHolderDao groupCardHolderDao = DaoFactory.createDao(GroupCardHolderDao.class);
		long startTime = System.currentTimeMillis();
		// The query is timed only for the log; its result goes unchanged to onLoaded.
		List<GroupCardHolderNew> groupCardHolders = groupCardHolderDao.getNotCardInGroupByGchChChi(groupId);
		long endTime = System.currentTimeMillis();
		long currentTime = endTime-startTime;
		LogUtil.i("groupadd.onLoad()加载数据执行时间currentTime = "+ currentTime);
		return groupCardHolders;
	}

	@Override
	public View createSucceessView() {
		LogUtil.i("groupadd.createSucceessView()构造视图:groupId = "+ groupId);
		View v = View.inflate(mContext, R.layout.activity_add_groupcardholder,
				null);
		mQuickIndexBar = (QuickIndexBar) v.findViewById(R.id.qib);
		mLetter = (TextView) v.findViewById(R.id.tv_letter);
		btn_all_select = (Button) v.findViewById(R.id.btn_all_select);
		btn_add = (Button) v.findViewById(R.id.btn_add);
		lv = (ListView) v.findViewById(R.id.lv_content);
		lv.setVerticalScrollBarEnabled(false);
		/**************** 设置监听 ********************/
		lv.setOnItemClickListener(this);
		btn_all_select.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		mQuickIndexBar.setOnIndexUpdateListener(this);
		return v;
	}

	/**
	 * ListView的item被点击时回调
	 * 
	 * @param parent
	 *            ListView对象
	 * @param view
	 *            当前被点击的item
	 * @param position
	 *            当前被点击的item的位置
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row's item holder is stored as the view tag. Toggling it also writes status 0 or -1
		// onto the bean, so count moves by one in the same direction.
		AddGroupCardHolderNewItemHolder holder = (AddGroupCardHolderNewItemHolder) view.getTag();
		if (holder.isCheck()) {
			holder.setCheck(false);
			count--;
		} else {
			holder.setCheck(true);
			count++;
		}
		updateImportCount();
	}

	/** 实现按钮接口方法 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all_select:
			// The label set here is written again by updateImportCount inside selectAll and
			// cancelSelectAll.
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

	/** indexUpdate接口 */
	@Override
	public void onIndexUpdate(String index) {
		// Relies on onFingerDown having filled indexMap first. A letter with no matching section
		// is ignored and leaves the list where it is.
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
		// Taken from the adapter on the first touch and reused after that.
		if (indexMap == null) {
			indexMap = adapter.getIndexMapInt();
		}
	}

	/** 修改导入的名片数 */
	public void updateImportCount() {
		// With 10 entries, a count of 10 shows "添加(10)" and switches all-select to cancel, a count
		// of 3 shows "添加(3)" and switches it back, and 0 restores the plain label. The null checks
		// let this run before the view is built.
		if (count == 0) {
			if (btn_add != null) {
				btn_add.setText("添加");
			}
			if (isAll) {
				onSelectAllFalse();
			}
		} else if (btn_add != null && allCardHolder != null) {
			if (count == allCardHolder.size()) {
				if (btn_add != null) {
					btn_add.setText("添加(" + count + ")");
				}
				onSelectAllTrue();

			} else {
				if (btn_add != null) {
					btn_add.setText("添加(" + count + ")");
				}
				onSelectAllFalse();
			}
		}
	}

	/**
	 * Iterating as CardHolderDelete requires GroupCardHolderNew to be assignable to it.
	 * notifyDataSetChanged comes last so the visible rows redraw their check marks from the new
	 * statuses.
	 */
	public void selectAll() {// 全选
		for (CardHolderDelete con : allCardHolder) {
			con.setStatus(0);
		}
		count = allCardHolder.size();
		updateImportCount();
		adapter.notifyDataSetChanged();

	}

	public void cancelSelectAll() {// 取消全选
		for (CardHolderDelete con : allCardHolder) {
			con.setStatus(-1);
		}
		// Resetting to zero sends updateImportCount down its empty branch, which restores the
		// plain label.
		count = 0;
		updateImportCount();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Collects the entries with status 0, in list order.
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
