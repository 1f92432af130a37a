/*
 * Builds the group picker for one card. It loads every group, each marked with the card's
 * membership as status 0 for checked and -1 for not checked, and shows them in a list above a
 * separate "not grouped" row. The groups are loaded either in onLoad or, when
 * GroupingActivity.isZero is set, inside onLoaded on a short-pool thread. In both cases
 * allNotGroups is filled off the UI thread, and the adapter and the not-grouped check mark are
 * then set on the UI thread. Item clicks, the not-grouped row and the add-group dialog all change
 * those statuses, which getSelectedItems reads when GroupingActivity completes. getSelectedItems,
 * notGrouping and addGroup all depend on that UI-thread step having already run.
 */
package com.telvano.contactcard.ui.cardholder.groupinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.view.listview.ChildListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupingHolder extends BaseLoadHolder<LinkedList<NotGroups>> implements AdapterView.OnItemClickListener, View.OnClickListener {

	private RelativeLayout rl_add_group;
	private RelativeLayout rl_notgrouping;
	private ChildListView lv_grouping;
	private ImageView iv_notgrouping_check;
	// 所有组及其选中状态的集合
	private LinkedList<NotGroups> allNotGroups;
	private GroupingAdapter adapter;
	private GroupCardHolderDao groupCardHolderDao;
	private GroupDao groupDao;
	private int cardid;

	public GroupingHolder(Context context, int cardid) {
		super(context);
		// cardid must be assigned before loadData is called, because onLoad reads it.
		this.cardid = cardid;
		loadData();
	}

	@Override
	public LinkedList<NotGroups> onLoad() {
		LogUtil.i("groupingholder.onLoad()加载数据:cardid = " + cardid);
		
		LinkedList<NotGroups> notGroups = new LinkedList<NotGroups>();
		
		// A card id of 0 sets the shared flag. After that, this method returns an empty list and
		// the query moves into onLoaded.
		if(cardid == 0){
			GroupingActivity.isZero = true;
		}
		
		if (!GroupingActivity.isZero) {
			notGroups = new LinkedList<NotGroups>();
			groupDao = DaoFactory.createDao(GroupDao.class);
			groupCardHolderDao = DaoFactory.createDao(GroupCardHolderDao.class);
			// 查询所有组,并标记该名片已所属的组
			long startTime = System.currentTimeMillis();
			notGroups = groupDao.getAllNotGroups();
			notGroups = groupCardHolderDao.getCheckedByNotGroups(cardid, notGroups);
			long endTime = System.currentTimeMillis();
			
			long currentTime = endTime - startTime;
			
			LogUtil.i("groupingholder.onLoad()加载数据执行时间:currentTime = "+currentTime);
		} else {
			LogUtil.i("groupingholder.onLoad()不加载数据");
		}

		return notGroups;
	}

	@Override
	public View createSucceessView() {
		View view = View.inflate(mContext, R.layout.activity_grouping, null);
		rl_add_group = (RelativeLayout) view.findViewById(R.id.rl_add_group);
		rl_notgrouping = (RelativeLayout) view.findViewById(R.id.rl_notgrouping);
		lv_grouping = (ChildListView) view.findViewById(R.id.lv_grouping);
		iv_notgrouping_check = (ImageView) view.findViewById(R.id.iv_notgrouping_check);
		lv_grouping.setDivider(null);

		rl_add_group.setOnClickListener(this);
		rl_notgrouping.setOnClickListener(this);
		lv_grouping.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onLoaded(final LinkedList<NotGroups> data) {
		LogUtil.i("groupingholder.onLoaded()加载数据:cardid = "+cardid);
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				// Clearing the existing list means a second call to onLoaded does not duplicate
				// rows.
				if (allNotGroups == null) {
					allNotGroups = new LinkedList<NotGroups>();
				}else{
					allNotGroups.clear();
				}
				
				LogUtil.i("groupingholder.onLoaded().GroupingActivity.isZero = "+GroupingActivity.isZero);
				if (GroupingActivity.isZero) {
					LinkedList<NotGroups> notGroups = new LinkedList<NotGroups>();
					groupDao = DaoFactory.createDao(GroupDao.class);
					groupCardHolderDao = DaoFactory.createDao(GroupCardHolderDao.class);					
					// 查询所有组,并标记该名片已所属的组
					long startTime = System.currentTimeMillis();
					notGroups = groupDao.getAllNotGroups();
					// On the isZero path, the data argument is ignored and allNotGroups is
					// replaced with the result from the DAO.
					allNotGroups = groupCardHolderDao.getCheckedByNotGroups(cardid, notGroups);
					long endTime = System.currentTimeMillis();
					
					long currentTime = endTime - startTime;
					LogUtil.i("groupingholder.onLoad() currentTime = "+currentTime);
					
					LogUtil.i("groupingholder.onLoad()加载数据执行时间:currentTime = "+currentTime);
				} else {
					LogUtil.i("groupingholder.onLoaded()不加载数据");
					// If data is null, the list stays empty and the not-grouped row shows as
					// checked.
					if (data != null) {
						allNotGroups.addAll(data);
					}
				}

				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						// The not-grouped mark is shown only when no group has status 0. For
						// example, statuses [-1, -1] show it and [-1, 0] hide it.
						boolean isChecked = isSetINVISIBLE(allNotGroups);
						if (isChecked) {
							iv_notgrouping_check.setVisibility(View.VISIBLE);
						} else {
							iv_notgrouping_check.setVisibility(View.INVISIBLE);
						}

						// The adapter is created only here, so notGrouping and addGroup, which
						// both call notifyDataSetChanged, depend on this having run.
						adapter = new GroupingAdapter(mContext, allNotGroups);
						lv_grouping.setAdapter(adapter);
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This relies on the row view's tag holding its GroupingItemHolder. setCheck writes the
		// status into the NotGroups object, so the getSelectedItems call just below already sees
		// the change. Unchecking the last selected group brings the not-grouped mark back.
		GroupingItemHolder holder = (GroupingItemHolder) view.getTag();
		if (holder.isCheck()) {
			holder.setCheck(false);
			if (getSelectedItems().size() == 0) {
				iv_notgrouping_check.setVisibility(View.VISIBLE);
			}
		} else {
			holder.setCheck(true);
			iv_notgrouping_check.setVisibility(View.INVISIBLE);

		}
	}

	public List<NotGroups> getSelectedItems() {
		List<NotGroups> selected = new ArrayList<NotGroups>();
		for (NotGroups con : allNotGroups) {
			// Status 0 means the group is selected. Groups with any other value, such as -1, are
			// left out.
			if (con.getStatus() == 0) {
				selected.add(con);
			}
		}
		return selected;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_group:
			addGroupingDialog();
			break;
		case R.id.rl_notgrouping:
			notGrouping();
			break;
		}
	}

	private void notGrouping() {
		// This acts only when the mark is hidden, so clicking the row again does nothing. It sets
		// every status to -1, which makes getSelectedItems return an empty list, so completing the
		// screen deletes all of the card's links.
		if (iv_notgrouping_check.getVisibility() == View.INVISIBLE) {
			iv_notgrouping_check.setVisibility(View.VISIBLE);
			List<NotGroups> notGroups = adapter.getmList();
			for (NotGroups groups : notGroups) {
				groups.setStatus(-1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void addGroupingDialog() {
		addGroupDialog();
	}

	private void addGroupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View input = View.inflate(mContext, R.layout.edittext_add_group, null);
		final EditText et_add_group = (EditText) input.findViewById(R.id.et_add_group);
		builder.create();
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// addGroup only validates the name and schedules background work, so the dialog
				// can be cancelled right after it returns.
				addGroup(et_add_group);
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * 检查组是否已存在 存在:提示该组已存在 不存在:添加该组并显示在第一行
	 */

	public void addGroup(final EditText et_add_group) {
		
		final String et_text = et_add_group.getText().toString();
		
		// Only a null or zero-length name is rejected here. A name made only of spaces still
		// passes.
		if (TextUtils.isEmpty(et_text)) {
			ToastUtils.showToast(mContext, "组名不能为空", 0);
		} else {
			// 在后台线程中查重并写入数据库
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {				
				@Override
				public void run() {
					boolean temp_flag = true;
					groupDao = DaoFactory.createDao(GroupDao.class);
					List<String> groupNames = groupDao.getAllGroup();
					for (String groupName : groupNames) {
						// The name must match exactly, including case, for it to count as a
						// duplicate.
						if (TextUtils.equals(et_text, groupName)) {
							temp_flag = false;
							break;
						}
					}

					if (temp_flag) {
						// The long returned by addGroup is narrowed to int and used as the new
						// row's id.
						final int groupId = (int) groupDao.addGroup(et_text);
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								// 添加到列表第一行
								NotGroups notGroups = new NotGroups(groupId,et_text, -1);
								allNotGroups.addFirst(notGroups);
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								// 提示该组已存在
								ToastUtils.showToast(mContext, "该组已存在", 0);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 没有任何状态为0(已选中)的组时返回true
	 */
	public boolean isSetINVISIBLE(LinkedList<NotGroups> allNotGroups) {
		// An empty list returns true, which means the not-grouped mark is shown.
		boolean flag = true;
		for (NotGroups notGroup : allNotGroups) {
			if (notGroup.getStatus() == 0) {
				flag = false;
				break;
			}
		}
		return flag;
	}

}
