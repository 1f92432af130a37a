/*
 * Shows the user's card groups as a list, each with its card count in parentheses, and lets the
 * user add, rename and delete groups. The list is built once from GroupDao in initListView. The
 * complete button opens a dialog whose text goes to sure_thing, which adds a group. A long press
 * opens a context menu whose choices open rename or delete dialogs; those run their database work
 * on a background pool and then update the adapter on the UI thread. Both back paths set result
 * code 209, and onActivityResult refreshes one group's count from a child screen's result.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.GroupAdapter;
import com.telvano.contactcard.bean.Group;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBase2Activity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class GroupActivity extends CardHolderInfoBase2Activity {

	

	private TextView tv_nickname;
	/**
	 * Rows shown in lv_group. This is the list the GroupAdapter was built with, and sure_thing
	 * inserts into it directly before notifying the adapter.
	 */
	private LinkedList<Group> data;
	private GroupAdapter adapter;
	private ListView lv_group;
	private View view;
	@Override
	public String setTitle() {
		return "分组";
	}

	@Override
	public View onCreateFrameLayoutView() {
		// setView looks up its list and header text inside the view stored here.
		view = View.inflate(this, R.layout.activity_exchange_card, null);
		return view;
	}

	@Override
	public void onInited() {
		// Order matters: setView binds lv_group, which both initListView and setListener use.
		setView();
		initListView();
		setListener();
	}

	private void initListView() {
		data = new LinkedList<Group>();
		GroupDao groupDao = new GroupDao(this);
		List<String> groupNames = groupDao.getAllGroup();
		if (groupNames.size() != 0) {
			for (String groupName : groupNames) {
				// Each name costs two more DAO queries, one for the id and one for the card count;
				// the count is shown as text such as "(3)".
				int groupId = groupDao.getGroupIdByName(groupName);
				int count = groupDao.getCountGroupCardByGroupId(groupId);
				String countStr = "(" + count + ")";
				Group group = new Group(groupName, countStr, groupId);
				// addFirst reverses the DAO order: names A, B, C are shown as C, B, A. Groups
				// added later also go to the top.
				data.addFirst(group);
			}
		}
		adapter = new GroupAdapter(this, R.layout.item_grouping, data);
		lv_group.setAdapter(adapter);
	}

	public void setView() {
		lv_group = (ListView) view.findViewById(R.id.lv_exchange_contact);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_nickname.setText("长按重命名或解散组");
		// Registering the list makes a long press open the rename/delete menu built in
		// onCreateContextMenu.
		registerForContextMenu(lv_group);
	}


	public void setListener() {
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupDao groupDao = new GroupDao(GroupActivity.this);
				// A tap looks up the group's id by its name and logs the name and id.
				Group g = (Group) adapter.getItem(position);
				String groupName = g.getGroupName();
				Log.i("TAG", "groupName = " + groupName);
				Long groupId = (long) groupDao.getGroupIdByName(groupName);
				Log.i("TAG", "groupId = " + groupId);
			}
		});
	}

	@Override
	public void onGoBack() {
		onBackNotify();
		finish();
	}

	@Override
	public void onBackPressed() {
		onBackNotify();
		finish();
	}

	public void onBackNotify() {
		// Both onGoBack and onBackPressed set this result code before finishing.
		setResult(209);
	}

	@Override
	public void onComplete() {
		super.onComplete();
		// 点击完成按钮，弹出一个自定义dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View input = View.inflate(this,
				R.layout.edittext_add_group, null);
		final EditText et_add_group = (EditText) input
				.findViewById(R.id.et_add_group);
		builder.create();
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Validation and the insert happen in sure_thing; the dialog is closed whatever
				// the outcome.
				sure_thing(et_add_group);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes carry the same extras, keyCount and groupId, and differ only in the
		// result code they expect (205 for 105, 206 for 106); any other pair is ignored. A count
		// of 7 becomes "(7)", and the long id is narrowed to int to match Group ids.
		if (requestCode == 105) {
			if (resultCode == 205) {
				int count = data.getIntExtra("keyCount", 0);
				String countStr = "(" + count + ")";
				int groupId = (int) data.getLongExtra("groupId", 0);
				Log.i("TAG", "onActivityResult:countStr = " + countStr);
				Log.i("TAG", "onActivityResult:groupId = " + groupId);
				adapter.setCardCount(groupId, countStr);
			}
		} else if (requestCode == 106) {
				if(resultCode == 206){
					int count = data.getIntExtra("keyCount", 0);
					String countStr = "(" + count + ")";
					int groupId = (int) data.getLongExtra("groupId", 0);
					Log.i("TAG", "onActivityResult:countStr = " + countStr);
					Log.i("TAG", "onActivityResult:groupId = " + groupId);
					adapter.setCardCount(groupId, countStr);
				}
		}
	}

	/**
	 * Rejects, in this order: empty text, the same text as the screen title, then any name already
	 * in the database. The text is not trimmed here, so "a " and "a" count as different names.
	 */
	public void sure_thing(EditText et_add_group) {
		String groupName = et_add_group.getText().toString();
		if (!TextUtils.isEmpty(groupName)) {
			if (!TextUtils.equals(groupName, "分组")) {
				GroupDao groupDao = new GroupDao(this);
				// 检测是否存在这个组
				// 从数据库中把组名拿出来，进行比较
				boolean tempBoolean = true;
				List<String> tempGroupNames = groupDao.getAllGroup();
				for (String tempGroupName : tempGroupNames) {
					Log.i("TAG", "groupName = " + groupName);
					Log.i("TAG", "tempGroupName = " + tempGroupName);
					if (groupName.equals(tempGroupName)) {
						tempBoolean = false;
						break;
					}
				}
				// 首现判断数据库中有没有这个组名，直接比较groupName与组名
				// 如果没有,那就加入数据库中，返回成功
				if (tempBoolean) {
					// The id returned by addGroup is used both for the count query and for the new
					// row. Like the rows from initListView, the new row goes to the top.
					long groupId = groupDao.addGroup(groupName);
					int count = groupDao
							.getCountGroupCardByGroupId((int) groupId);
					String countStr = "(" + count + ")";
					Group group = new Group(groupName, countStr, (int) groupId);
					data.addFirst(group);
					adapter.notifyDataSetChanged();
				}
				// 如果有，那就直接提出提示，返回没有添加成功
				else
					ToastUtils.showToast(this, "组名已经存在", Toast.LENGTH_SHORT);
			} else {
				ToastUtils.showToast(this, "不能使用的组名字", Toast.LENGTH_SHORT);
			}
		} else {
			ToastUtils.showToast(this, "组名不能为空", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 当为ListView添加长按监听事件的时候会添加ContextMenu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the values onContextItemSelected switches on.
		menu.add(1, 1, 1, "重命名");
		menu.add(1, 2, 2, "删除");
	}

	/**
	 * 当ListView添加了ContextMenu的时候，会出现上下文菜单中条目的监听
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The long-pressed row's position is passed to the dialog, so the later DAO call and list
		// update address that row.
		final int position = info.position;
		switch (item.getItemId()) {
		case 1:
			updateGroupName(position);
			break;
		case 2:
			deleteGroup(position);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	// 修改名字
	private void updateGroupName(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View input = View.inflate(this, R.layout.edittext_add_group, null);
		// Reuses the add-group layout and only changes its tip text.
		final TextView tv_tip = (TextView) input.findViewById(R.id.tv_tip);
		tv_tip.setText("请修改组名字");
		final EditText et_add_group = (EditText) input
				.findViewById(R.id.et_add_group);
		builder.create();
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newText = et_add_group.getText().toString().trim();
				if (!TextUtils.isEmpty(newText)) {
					boolean flag = true;
					// The duplicate check runs against the names in the adapter list, not the
					// database. It includes the row being renamed, so keeping the same name is
					// reported as already existing.
					List<Group> groups = adapter.getList();
					for (Group group : groups) {
						String groupName = group.getGroupName();
						if (TextUtils.equals(newText, groupName)) {
							ToastUtils.showToast(GroupActivity.this, "组名已存在!",
									Toast.LENGTH_SHORT);
							flag = false;
							break;
						}
					}
					if (flag) {
						// The rename starts only when no row matched; the dialog closes either
						// way.
						int groupId = groups.get(position).getGroupId();
						onUpdate(position, groupId, newText);
					}
					dialog.cancel();
				} else {
					ToastUtils.showToast(GroupActivity.this, "组名不能为空",
							Toast.LENGTH_SHORT);
					dialog.cancel();
				}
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

	// 删除这个组
	private void deleteGroup(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.create();
		builder.setTitle("解散分组");
		builder.setMessage("确定要解散该分组吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id is read when the user confirms, from the row at the position captured on
				// the long press.
				int groupId = ((Group) adapter.getItem(position)).getGroupId();
				onDelete(position, groupId);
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

	private void onUpdate(final int position, final int groupId,
			final String newText) {
		// The DAO write runs on the short pool. Setting the Group object's new name and refreshing
		// the list are posted back to the UI thread.
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
				groupDao.updateGroupCardName(groupId, newText);
				CommonUtil.runOnUiThead(new Runnable() {

					@Override
					public void run() {
						((Group) adapter.getItem(position)).setGroupName(newText);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void onDelete(final int position, final int groupId) {
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
				// Calls deleteAllGroupCard for this id off the UI thread. Then, on the UI thread,
				// it removes the row at the captured position and shows a success toast.
				groupDao.deleteAllGroupCard(groupId);
				CommonUtil.runOnUiThead(new Runnable() {

					@Override
					public void run() {
						adapter.deleteGroupItem(position);
						adapter.notifyDataSetChanged();
						ToastUtils.showToast(GroupActivity.this, "删除成功",
								Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}
}
