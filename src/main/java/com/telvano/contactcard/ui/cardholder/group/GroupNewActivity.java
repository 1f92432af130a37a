/*
 * Lists every group below an "ungrouped" header row that shows its card count, and lets the user
 * add, rename or dissolve groups. onInited loads the groups and the ungrouped count through
 * GroupDao on a pool thread, then on the UI thread adds the header and creates the
 * GroupNewAdapter. reflushView repeats that load and replaces the adapter's contents in place.
 * Clicking the header or a group row opens GroupCardHolderNewActivity with jumpType 3 or 2, and
 * the code-6 MessageEvent that screen posts on the way back triggers reflushView. onComplete opens
 * the add-group dialog, long-pressing a row offers rename and dissolve, and leaving posts code 1.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Group;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.adapter.GroupNewAdapter;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBase2Activity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 通讯录名片分组
 * 
 *           1.创建页面 2.初始化中 3.添加组 4.修改（跳转）|删除 组 5.查看页面（跳转）
 */
public class GroupNewActivity extends CardHolderInfoBase2Activity {
	// 替换后listview,其中一项的title
	private TextView tv_group_name;
	// 替换后listview,其中一项的count
	private TextView tv_count;
	// listview提示
	private TextView tv_nickname;
	// 未分组名片数量
	private int countNotGrouping;
	// NotGrouping视图
	private View notGroupingView;
	// 分组显示listview
	private ListView lv_exchange_contact;
	// 分组adapter适配器
	private GroupNewAdapter adapter;

	/**
	 * 设置标题
	 */
	@Override
	public String setTitle() {
		return "分组";
	}

	/**
	 * 创建视图
	 */
	@Override
	public View onCreateFrameLayoutView() {
		// 注册EventBus框架
		EventBus.getDefault().register(this);

		View view = View.inflate(this, R.layout.activity_exchange_card, null);

		// 初始化控件
		lv_exchange_contact = (ListView) view.findViewById(R.id.lv_exchange_contact);

		// 设置listview上方的提示文字
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_nickname.setText("长按重命名或解散组");

		// 将指定的XML文件转换为相应的视图对象(转换布局)
		notGroupingView = View.inflate(this, R.layout.item_grouping, null);
		// These two views belong to the header row rather than to adapter items; onInited fills
		// them and reflushView updates the count.
		tv_group_name = (TextView) notGroupingView.findViewById(R.id.tv_group_name);
		tv_count = (TextView) notGroupingView.findViewById(R.id.tv_count);

		// 添加长按事件
		registerForContextMenu(lv_exchange_contact);

		return view;
	}

	/**
	 * 初始化
	 */
	@Override
	public void onInited() {
		// 子线程加载分组数据
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
					@Override
					public void run() {
						// The DAO queries run on the pool thread. The groups are copied into a
						// LinkedList that becomes the adapter's data, and countNotGrouping is
						// written here and read by the UI-thread runnable below.
						GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
						List<Group> groups = groupDao.getAllGroupByGroup();
						final LinkedList<Group> new_groups = new LinkedList<Group>();
						new_groups.addAll(groups);
						countNotGrouping = groupDao.getNotGroupingCount();

						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								// The header is added before setAdapter, because older Android
								// releases throw when a header is added after an adapter is set.
								// Code that uses the adapter field depends on this runnable having
								// run.
								tv_group_name.setText("未分组");
								tv_count.setText("(" + countNotGrouping + ")");
								// 作为头布局添加到listview中
								lv_exchange_contact.addHeaderView(notGroupingView);

								adapter = new GroupNewAdapter(GroupNewActivity.this, new_groups);
								lv_exchange_contact.setAdapter(adapter);

							}
						});

					}
				});

		// 给未分组设置点击事件
		notGroupingView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommonUtil.runOnUiThead(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(GroupNewActivity.this,
												GroupCardHolderNewActivity.class);
										// jumpType 3 makes GroupCardHolderNewActivity build the
										// ungrouped holder and dialog. No groupId is sent, and the
										// count goes as a string because setTitle reads it with
										// getStringExtra, so 7 ungrouped cards show as "未分组(7)".
										intent.putExtra("jumpType", 3);
										intent.putExtra("count", countNotGrouping + "");
										intent.putExtra("name", "未分组");
										startActivity(intent);
									}
								});
					}
				});

		// 分组项点击事件
		lv_exchange_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						ThreadManager.getInstance().createShortPool().execute(new Runnable() {
									@Override
									public void run() {

										// 获取组ID
										GroupNewAdapter.GroupViewHolder gva = (GroupNewAdapter.GroupViewHolder) view.getTag();
										// The id, name and count come from the GroupViewHolder
										// that the adapter stores as the clicked row's tag.
										final int groupId = gva.groupId;
										LogUtil.i("跳转：groupId =" + groupId);

										final String name = gva.groupName;
										final String count = gva.count;

										CommonUtil.runOnUiThead(new Runnable() {
													@Override
													public void run() {
														Intent intent = new Intent(GroupNewActivity.this,
																GroupCardHolderNewActivity.class);
														// jumpType 2 with the groupId lets the opened screen
														// show this group and later recount its cards by id.
														intent.putExtra("jumpType", 2);
														intent.putExtra("groupId", groupId);
														intent.putExtra("count", count);
														intent.putExtra("name", name);
														startActivity(intent);
													}
												});

									}
								});
					}
				});

	}

	/**
	 * 初始化动画完成时回调
	 */
	@Override
	public void onComplete() {
		// The add-group dialog therefore opens as soon as initialisation completes.
		super.onComplete();
		// 显示弹出框
		addGroupDialog();
	}

	/**
	 * 返回上一级(标题显示)
	 */
	@Override
	public void onGoBack() {
		// Code 1 is posted on both back paths before finish.
		super.onGoBack();

		// 1号——包括默认和刷新名片夹
		EventBus.getDefault().post(new MessageEvent(1));

		finish();
	}

	/**
	 * 返回上一级(点击上一级)
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// 1号——包括默认和刷新名片夹
		EventBus.getDefault().post(new MessageEvent(1));

		finish();
	}

	/**
	 * 添加分组弹窗
	 */
	private void addGroupDialog() {
		// 创建弹框对象
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 创建设置自定View
		// dialog中弹出自定义view ---EditText
		final View input = View.inflate(this, R.layout.edittext_add_group, null);
		// 初始化控件
		final EditText et_add_group = (EditText) input.findViewById(R.id.et_add_group);
		// 展示设置自定义view
		builder.create();
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// addGroup reads the field's text and does its work in the background, so the
				// dialog can be closed at once.
				addGroup(et_add_group);
				arg0.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		builder.show();
	}

	/**
	 * 添加名片夹组
	 * 
	 * @param et_add_group
	 */
	public void addGroup(final EditText et_add_group) {
		// Only an empty string is rejected here, and the text is used as typed without trimming.
		final String et_text = et_add_group.getText().toString();
		if (TextUtils.isEmpty(et_text)) {
			ToastUtils.showToast(this, "组名不能为空", 0);
		} else {
			// 执行查询-->判断是否重复-->否则插入
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {
						@Override
						public void run() {
							GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
							// The duplicate check compares against every name stored in the
							// database with TextUtils.equals, which is case-sensitive, so "work"
							// is accepted when "Work" exists.
							List<String> groupNames = groupDao.getAllGroup();
							boolean temp_flag = true;
							for (String groupName : groupNames) {
								if (TextUtils.equals(et_text, groupName)) {
									temp_flag = false;
									break;
								}
							}
							if (temp_flag) {
								// The DAO returns a long id, which is narrowed to int to build the
								// Group that is appended to the adapter.
								long groupId = groupDao.addGroup(et_text);
								int groupid = (int) groupId;
								LogUtil.i("GroupNewActivity:groupid = " + groupid);
								final Group group = new Group(et_text, "0", groupid);
								LogUtil.i("GroupNewActivity:group.getGroupId() = " + group.getGroupId());
								CommonUtil.runOnUiThead(new Runnable() {
											@Override
											public void run() {
												// The new group is appended to the in-memory list
												// instead of reloading from the database, so no
												// other rows are re-read.
												adapter.addGroup(group);
												adapter.notifyDataSetChanged();
											}
										});

							} else {
								// On a duplicate nothing is written, and only the "already exists"
								// toast is shown on the UI thread.
								CommonUtil.runOnUiThead(new Runnable() {
											@Override
											public void run() {
												adapter.notifyDataSetChanged();
												ToastUtils.showToast(GroupNewActivity.this, "该组已存在", 0);
											}
										});
							}
						}
					});
		}
	}

	/**
	 * 分组项中的长按事件，创建菜单
	 * 
	 * @param menu,菜单对象
	 * @param v
	 * @param menuInfo
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// int groupId组ID，int id 给每个菜单项一个（Item)ID
		// int order 排序方式 String title 菜单显示的文字
		menu.add(1, 1, 1, "重命名");
		menu.add(1, 2, 2, "解散组");
	}

	/**
	 * 菜单项监听
	 * 
	 * @param item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取当前item的上下文参数，这里面包含有ListView当前的item的position
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// 获取当前点击的item的view
		GroupNewAdapter.GroupViewHolder gvh = (GroupNewAdapter.GroupViewHolder) menuInfo.targetView.getTag();
		// 查看是哪个选项
		switch (item.getItemId()) {
			// The row's GroupViewHolder tag supplies the group id and name used by both actions.
			case 1:
				// 重命名
				updateGroupName(gvh);
				break;
			case 2:
				// 解散这个组(删除)
				deleteGroup(gvh);
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 重命名分组的弹窗
	 * 
	 * @param gvh
	 */
	private void updateGroupName(final GroupNewAdapter.GroupViewHolder gvh) {

		// 创建弹框对象
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 创建设置自定View
		// dialog中弹出自定义view ---EditText
		final View input = View.inflate(this, R.layout.edittext_add_group, null);
		// Reuses the add-group layout, changing its tip text and prefilling the current name.
		TextView tv_tip = (TextView) input.findViewById(R.id.tv_tip);
		tv_tip.setText("请修改组名字");
		// 初始化
		final EditText et_add_group = (EditText) input.findViewById(R.id.et_add_group);
		et_add_group.setText(gvh.groupName);
		// 展示
		builder.create();
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 修改组名
				String newText = et_add_group.getText().toString().trim();
				// 不能为空
				if (!TextUtils.isEmpty(newText)) {
					// 查询是否存在
					boolean flag = true;
					// Unlike addGroup, this checks the trimmed name against the adapter's
					// in-memory list, not the database. The group's own current name counts as
					// taken, so renaming "Work" to "Work" shows the "组名已存在!" toast and nothing is
					// updated.
					List<Group> groups = adapter.getList();
					for (Group group : groups) {
						String groupName = group.getGroupName();
						if (TextUtils.equals(newText, groupName)) {
							ToastUtils.showToast(GroupNewActivity.this, "组名已存在!", 0);
							flag = false;
							break;
						}
					}
					if (flag) {
						// 修改数据库
						int groupId = gvh.groupId;
						onUpdate(groupId, newText);
					}
					// The dialog is cancelled in every branch, whether the rename went ahead, was
					// a duplicate or was empty.
					arg0.cancel();
				} else {
					ToastUtils.showToast(GroupNewActivity.this, "组名不能为空", 0);
					arg0.cancel();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		builder.show();

	}

	/**
	 * 删除名片夹组
	 * 
	 * @param gvh
	 */
	private void deleteGroup(final GroupNewAdapter.GroupViewHolder gvh) {
		// 创建AlertDialog的构造器的对象
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.create();
		builder2.setTitle("解散分组");
		builder2.setMessage("确定要解散该分组吗？");
		builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// 从数据库删除该组
				int groupId = gvh.groupId;
				// onDelete does the database work on a pool thread, so the click handler returns
				// at once.
				onDelete(groupId);

			}
		});
		builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// 隐藏
				dialog.cancel();
			}
		});
		// 参数都设置完成了，创建并显示出来
		builder2.show();
	}

	/**
	 * 把数据库中的组名修改
	 * 
	 * @param groupId
	 * @param newText
	 */
	private void onUpdate(final int groupId, final String newText) {

		// 更新数据库
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
					@Override
					public void run() {
						GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
						// reflushView is called on this same worker thread, which its DAO queries
						// need.
						groupDao.updateGroupCardName(groupId, newText);
						// 更新UI
						reflushView();

					}
				});
	}

	/**
	 * 删除名片夹组
	 * 
	 * @param groupId
	 */
	private void onDelete(final int groupId) {
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
					@Override
					public void run() {
						GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
						// Both deletes for this group id finish before reflushView reloads the
						// groups and the ungrouped count.
						groupDao.deleteAllGroupCard(groupId);
						groupDao.deleteAllGroupCardHolder(groupId);

						// 刷新UI
						reflushView();
					}
				});

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销EventBus框架
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(MessageEvent event) {
		// 操作界面
		switch (event.code) {

			// Code 6 is posted by GroupCardHolderNewActivity when it is left, so the list and the
			// ungrouped count reflect changes made there.
			case 6:
				ThreadManager.getInstance().createShortPool().execute(new Runnable() {
							@Override
							public void run() {
								reflushView();
							}
						});
				break;
		}
	}

	/**
	 * 刷新UI
	 */
	public void reflushView() {
		// The caller must be on a worker thread because of the DAO queries. Emptying and refilling
		// the list, the count text and notifyDataSetChanged are posted to the UI thread.
		GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
		List<Group> groups = groupDao.getAllGroupByGroup();
		final LinkedList<Group> new_groups = new LinkedList<Group>();
		new_groups.addAll(groups);
		// countNotGrouping is written on the worker thread and read inside the posted runnable.
		countNotGrouping = groupDao.getNotGroupingCount();
		CommonUtil.runOnUiThead(new Runnable() {
			@Override
			public void run() {
				// Clearing and refilling the existing adapter keeps the ListView's adapter and its
				// header view, and only the header's count text needs updating.
				adapter.clearList();
				adapter.addAll(new_groups);
				tv_count.setText("(" + countNotGrouping + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

}
