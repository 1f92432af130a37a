/*
 * Shows the cards of one group (jumpType 2) or of the ungrouped cards (jumpType 3) inside the base
 * activity's frame, with a title built from the "name" and "count" intent extras.
 * onCreateFrameLayoutView registers with EventBus and picks the holder by jumpType, and onComplete
 * then opens the matching dialog fragment. A code-5 MessageEvent recounts the cards through
 * GroupDao on a pool thread and posts the new title and a holder refresh to the UI thread. Both
 * back paths post code 6 before finishing, and onDestroy unregisters from EventBus.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.base.GroupCardHolderBaseActivity;
import com.telvano.contactcard.ui.cardholder.dialog.GroupCardHolderNewDialogFragment;
import com.telvano.contactcard.ui.cardholder.dialog.NotGroupCardHolderNewDialogFragment;
import com.telvano.contactcard.ui.cardholder.group.notgrouping.NotGroupCardHolderNewHolder;
import com.telvano.contactcard.ui.cardholder.holder.GroupCardHolderNewHolder;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 名片夹界面的分组项点击后的界面
 */
public class GroupCardHolderNewActivity extends GroupCardHolderBaseActivity {
	private GroupCardHolderNewHolder holder;
	private NotGroupCardHolderNewHolder notGrouping;
	private int jumpType;
	private int groupId;
	/**
	 * 设置标题
	 */
	@Override
	
	public String setTitle() {
		// 获取启动而意图
		Intent intent = getIntent();

		String count = intent.getStringExtra("count");
		String name = intent.getStringExtra("name");

		// Builds the title as the name followed by the count in parentheses, so name "Work" and
		// count "4" give "Work(4)".
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append("(" + count + ")");

		return sb.toString();
	}

	/**
	 * 创建视图
	 */
	@Override
	public View onCreateFrameLayoutView() {
		// 注册EventBus框架
		EventBus.getDefault().register(this);
		// 获取启动而意图
		Intent intent = getIntent();
		// 获取groupId
		groupId = intent.getIntExtra("groupId", 0);
		// 获取跳转类型(2就是分组界面跳转过来的/3是未分组界面跳转过来的)
		jumpType = intent.getIntExtra("jumpType", 0);
		LogUtil.i("groupshow.onCreateFrameLayoutView()创建baseLoadHolder对象:groupId = " + groupId);
		// 设置内容（创建holder对象，取得加载好布局文件的convertView）
		View convertView = null;
		// Only jumpType 2 and 3 create a holder; any other value returns a null view and leaves
		// both holder fields null.
		if (jumpType == 2) {
			//分组项跳转过来
			holder = new GroupCardHolderNewHolder(this, jumpType, groupId);
			convertView = holder.getConvertView();
		} else if (jumpType == 3) {
			//未分组项跳转过来
			notGrouping = new NotGroupCardHolderNewHolder(this, jumpType);
			convertView = notGrouping.getConvertView();
		}
		return convertView;

	}

	@Override
	public void onInited() {
	}

	/**
	 * 这个方法运行当已完成初始化的时候
	 */
	@Override
	public void onComplete() {
		// showDialog1 is passed the jumpType field, which onCreateFrameLayoutView fills from the
		// intent.
		super.onComplete();
		// 显示弹出框
		showDialog1(jumpType);
	}
	
	/**
	 * 这个方法可以返回到上一级
	 */
	@Override
	public void onGoBack() {
		// GroupNewActivity handles code 6 by reloading its groups and ungrouped count, so the
		// counts there match any changes made here.
		super.onGoBack();

		// 分发6号消息，通知分组界面刷新
		EventBus.getDefault().post(new MessageEvent(6));

		finish();
	}

	/**
	 * 这个方法可以返回其上一级别
	 */

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// 分发6号消息，通知分组界面刷新
		EventBus.getDefault().post(new MessageEvent(6));

		finish();
	}

	/**
	 * 显示弹框
	 */
	public void showDialog1(int jumpType) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Uses the same jumpType split as the view: 2 opens the dialog for this groupId and 3
		// opens the ungrouped dialog, each under its own fragment tag.
		if (jumpType == 2) {
			// 显示分组弹窗
			GroupCardHolderNewDialogFragment.newInstance(this, groupId).show(ft, "groupcardholder");

		} else if (jumpType == 3) {
			// 显示弹出框
			NotGroupCardHolderNewDialogFragment.newInstance(this).show(ft, "notgroupcardholder");
		}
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

	/**
	 * EventBus calls this for each posted MessageEvent while the activity is registered. Only code
	 * 5 is handled, and reflash runs on a short-pool thread because it queries GroupDao.
	 */
	public void onEvent(MessageEvent event) {
		// 操作界面
		switch (event.code) {
		case 5:
			// 5号——更新组名下名片数量
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {
						@Override
						public void run() {
							reflash(jumpType);
						}
					});

			break;

		}
	}

	/**
	 * Runs off the UI thread. It queries the current count, builds the title in the setTitle
	 * format, then posts the title text and the list refresh to the UI thread. For jumpType 3 the
	 * name is the fixed ungrouped label and the count comes from getNotGroupingCount, so the count
	 * extra is not used.
	 */
	public void reflash(int jumpType) {
		if (jumpType == 2) {
			//对分组数量进行刷新
			Intent intent = getIntent();
			groupId = intent.getIntExtra("groupId", 0);
			// 获取name
			String name = intent.getStringExtra("name");
			StringBuffer sb = new StringBuffer();
			sb.append(name);
			GroupDao gDao = DaoFactory.createDao(GroupDao.class);
			int count = gDao.getCountGroupCardByGroupId(groupId);
			sb.append("(" + count + ")");
			String title = sb.toString();
			CommonUtil.runOnUiThead(new Runnable() {
				@Override
				public void run() {
					tv_multiplex_title.setText(title);//刷新标题
					holder.refresh();//刷新列表内容
				}
			});

		} else if (jumpType == 3) {
			//对未分组数量进行刷新
			String name = "未分组";
			StringBuffer sb = new StringBuffer();
			sb.append(name);
			GroupDao gDao = DaoFactory.createDao(GroupDao.class);
			int count = gDao.getNotGroupingCount();
			sb.append("(" + count + ")");
			String title = sb.toString();
			CommonUtil.runOnUiThead(new Runnable() {
				@Override
				public void run() {
					tv_multiplex_title.setText(title);//刷新标题
					notGrouping.refresh();//刷新列表内容
				}
			});

		}
	}
}
