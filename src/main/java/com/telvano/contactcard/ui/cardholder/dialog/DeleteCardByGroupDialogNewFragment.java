/*
 * Removes cards from groups while showing a "deleting" dialog with a count and a percentage bar,
 * with no sync step. newInstance puts the membership list in the arguments and onCreate reads it
 * back. onViewCreated calls deleteCardToGroupByGroupCardHolder2 on a pool thread. Each reported
 * index is posted to the UI thread, and on the last one the fragment dismisses itself and then
 * runs the callback. It extends the framework DialogFragment, not the support-library one.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

public class DeleteCardByGroupDialogNewFragment extends DialogFragment {

	private List<GroupCardHolderNew> groupcardholder;

	public static DeleteCardByGroupDialogNewFragment newInstance(ArrayList<GroupCardHolderNew> groupcardholder) {
		DeleteCardByGroupDialogNewFragment f = new DeleteCardByGroupDialogNewFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("groupcardholder", groupcardholder);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the bundle set by newInstance; the list size fixes the progress total for the
		// whole run.
		groupcardholder = getArguments().getParcelableArrayList("groupcardholder");
		setStyle(STYLE_NO_TITLE, 0);
	}

	/**
	 * Read only when the last index is reported, after dismiss() has been called.
	 */
	private Runnable callback;

	public void setCallBack(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_import, null);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
		final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);
		final int size = groupcardholder.size();
		final String all = "/" + size;
		tv_tip.setText("删除中...");
		tv.setText("0" + all);
		npb.setProgress(0);

		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				final GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
				gchDao.deleteCardToGroupByGroupCardHolder2(groupcardholder, new GroupCardHolderDao.DeleteListener() {
					public void onDelete(final int index) {
						// Zero-based index; with size 4 and index 3 this gives current 4, label
						// "4/4" and percent 100, which triggers completion.
						final int current = index + 1;
						final int percent = ((index + 1) * 100 / size);
						final String percent_text = current + all;
						// Sleeps the worker 20 ms for each item before posting, so n items take at
						// least n×20 ms.
						SystemClock.sleep(20);
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								tv.setText(percent_text);
								npb.setProgress(percent);
								// 进行收尾操作
								if (current == size) {
									// Dismissal happens here, inside the UI runnable, so the
									// dialog closes only after the final label and percent are
									// shown.
									dismiss();
									if (callback != null) {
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
}
