/*
 * Adds cards to a group. The holder, built with the group id and mode 3, shows the cards and
 * tracks the selection. onImportClick passes the selection to GroupCardDialogFragment. When that
 * finishes, onUpdateed returns result 206 with the group id and a count, then closes.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.holder.GroupCardHoldersHolder;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBase2Activity;
import com.telvano.contactcard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加名片
 */
public class UpdateGroupCardHolderNewActivity extends CardHolderInfoBase2Activity implements GroupCardHoldersHolder.OnMenuClickListener {


	private String groupName;
	private GroupCardHoldersHolder holder;


	private long groupId;
	/**
	 * Stored by onImportClick so that onUpdateed can read its size after the dialog completes.
	 */
	private List<GroupCard> selected;

	@Override
	public String setTitle() {
		groupName = getIntent().getStringExtra("groupName");
		return groupName;
	}

	@Override
	public View onCreateFrameLayoutView() {
		groupId = getIntent().getLongExtra("groupId", 0);
		holder = new GroupCardHoldersHolder(this, groupId, 3);
		return holder.getConvertView();
	}

	@Override
	public void onInited() {

	}

	@Override
	public void onGoBack() {
		super.onGoBack();
		finish();
	}

	@Override
	public void onImportClick() {
		selected = holder.getSelectedItems();
		if (selected != null && selected.size() >= 1) {
			showDialog((ArrayList<GroupCard>) selected);

		} else {
			ToastUtils.show("请选择联系人后再添加！");
		}
	}

	public void showDialog(ArrayList<GroupCard> contacts) {
		// Uses the framework fragment manager from android.app, matching the imported
		// FragmentTransaction.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		GroupCardDialogFragment dialogFragment = GroupCardDialogFragment.newInstance(contacts);
		dialogFragment.setType(3);
		dialogFragment.setCancelable(false);
		dialogFragment.setCallBack(new Runnable() {
			@Override
			public void run() {
				onUpdateed();
			}
		});
		dialogFragment.show(ft, "updateGroupcard");
	}


	public void onUpdateed() {
		Intent intent = new Intent();
		// The count is the number of cards selected in this pass, not a count queried from the
		// database.
		int count = selected.size();
		intent.putExtra("keyCount", count);
		intent.putExtra("groupId", groupId);
		setResult(206, intent);
		finish();
	}

}
