/*
 * Runs two kinds of user-info refresh callbacks on one background thread. getInstance creates the
 * single instance and its single-thread executor once. On every call it also stores the passed
 * context as the callback target if that context implements UpGradeUserInfoInterfase.
 * runTypeRunable chooses a refresh by type code, and the queued tasks run one at a time in the
 * order they were submitted.
 */
package com.telvano.contactcard.dao;

import android.content.Context;

import com.telvano.contactcard.bean.SingleThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpgradeUserInfoDao {
	public static final int CHANGE_NET_UPGRADE = 0x01;
	public static final int INITED_UPGRADE = 0x02;
	private static volatile UpgradeUserInfoDao upgradeUserInfoDao = null;
	private static UpGradeUserInfoInterfase upGradeUserInfoInterfase;
	private static ExecutorService upgradeSingThread;

	private UpgradeUserInfoDao() {
	}

	public static UpgradeUserInfoDao getInstance(Context context) {
		if (context instanceof UpGradeUserInfoInterfase) {
			upGradeUserInfoInterfase = (UpGradeUserInfoInterfase) context;
		}
		if (upgradeUserInfoDao == null) {
			synchronized (UpgradeUserInfoDao.class) {
				if (upgradeUserInfoDao == null) {
					upgradeUserInfoDao = new UpgradeUserInfoDao();
					upgradeSingThread = Executors.newSingleThreadExecutor();
				}
			}
		}
		return upgradeUserInfoDao;
	}

	public void runTypeRunable(int type, SingleThread singleThreadBean) {
		// Only the choice and queuing of the task are inside this lock, and the callback itself
		// runs later on the executor thread. A type other than the two constants does nothing.
		synchronized (MultithreadingSingleThreadDao.class) {
			switch (type) {
			case CHANGE_NET_UPGRADE:
				changeNetUpgrade();
				break;
			case INITED_UPGRADE:
				initedUpgrade();
				break;
			default:
				break;
			}
		}
		return;
	}

	/**
	 * 网络环境改变
	 */
	public void changeNetUpgrade() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The static callback is read when the task runs, not when it is queued, so the
				// call goes to whichever context getInstance stored most recently.
				upGradeUserInfoInterfase.changeNetUpgrade();
			}
		};
		if (runnable != null) {
			upgradeSingThread.execute(runnable);
		}
	}

	/**
	 * 进入准备好一些东西，准备数据或更新数据
	 */
	public void initedUpgrade() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Like changeNetUpgrade, this task goes onto the same single thread, so it runs
				// only after any refresh queued before it has finished.
				upGradeUserInfoInterfase.initedUpgrade();
			}
		};
		if (runnable != null) {
			upgradeSingThread.execute(runnable);
		}
	}

	/**
	 * 回掉最上层用来更新数据
	 * 
	 */
	public interface UpGradeUserInfoInterfase {
		/**
		 * 更新网络状况改变时
		 */
		public void changeNetUpgrade();

		/**
		 * 更新初始化环境，准备好必要的数据，或者跟新数据。
		 */
		public void initedUpgrade();
	}
}
