/*
 * Shows a progress dialog while GroupCard entries are written for a group on a background pool.
 * newInstance puts the list in the argument bundle, and onCreate reads it back. The caller must
 * call setType before the view is created, because onViewCreated picks the work from it: 1 inserts
 * the cards, 3 clears the group's cards, and any other value starts nothing. Progress is drawn on
 * the UI thread. When the work ends, the dialog dismisses itself and runs the optional callback.
 */
package com.telvano.contactcard.ui.cardholder.group;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class GroupCardDialogFragment extends DialogFragment {

	/**
	 * Runs on the UI thread right after dismiss, once the work has finished.
	 */
	private Runnable callback;
	public ArrayList<GroupCard> groupcards;
	private int type;
	public static GroupCardDialogFragment newInstance(ArrayList<GroupCard> contacts){
		GroupCardDialogFragment fragment = new GroupCardDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("groupcards", contacts);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupcards = getArguments().getParcelableArrayList("groupcards");
		setStyle(STYLE_NO_TITLE, 0);
	}

	public void setCallBack(Runnable callback){
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_import, null);
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(getType() == 1) {
			addGroupCard(view);
		}else if(getType() == 3){
			updateGroupCard(view);
		}
	}


	private void addGroupCard(View view) {
		final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
		final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);

		final int size = groupcards.size();
		final String all = "/" + size;

		tv_tip.setText("添加中...");
		tv.setText("0" + all);
		npb.setProgress(0);

		//we will add contacts when this dialog fragment pop on the screen
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				GroupDao dao = DaoFactory.createDao(GroupDao.class);
				dao.insertGroupCardToGroup(groupcards, new GroupDao.InsertListener() {
					@Override
					public void onInsert(int index) {
						final int current = index + 1;
						// With 4 cards, the first insert (index 0) gives current 1, the text "1/4"
						// and 25 percent. The last insert gives "4/4" and 100.
						final int percent = ((index + 1) * 100) / size;
						final String percent_text = current + all;

						// Sleeps 20 ms on the worker thread for each inserted card before posting
						// the update.
						SystemClock.sleep(20);
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								tv.setText(percent_text);
								npb.setProgress(percent);

								// Only the final insert dismisses the dialog and runs the
								// callback.
								if(current == size){
									GroupCardDialogFragment.this.dismiss();
									//run the callback
									if(callback != null){
										callback.run();
									}
								}
							}
						});
					}
				});
			}
		});
	}

	private void updateGroupCard(View view){
		final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
		final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);

		final int size = groupcards.size();
		final String all = "/" + size;

		tv_tip.setText("添加中...");
		tv.setText("0" + all);
		npb.setProgress(0);

		// clear all cards of the group in the background
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				GroupDao mGroupDao = DaoFactory.createDao(GroupDao.class);
				// Only the first card's group id is used, so the list must hold at least one card,
				// or get(0) throws.
				int groupid = (int)groupcards.get(0).getGroupid();
				mGroupDao.deleteAllGroupCard(groupid);
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						// There is no per-card progress here: once the delete returns, the view
						// jumps straight to "size/size" and 100.
						tv.setText(size + all);
						npb.setProgress(100);
						GroupCardDialogFragment.this.dismiss();
						//run the callback
						if(callback != null){
							callback.run();
						}
					}
				});
			}
		});
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
