/*
 * Removes cards from groups while showing a "deleting" dialog with a count and a percentage bar.
 * It calls deleteCardToGroupByGroupCardHolder, without the 2 suffix, on a pool thread, and posts
 * each reported index to the UI thread. When the last index arrives it runs the callback but does
 * not dismiss itself, so closing the dialog is left to the callback's owner. newInstance must be
 * used, because onCreate reads the list from the arguments.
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

public class DeleteGroupCardHolderDialogFragment extends DialogFragment {

	/**
	 * Read from the arguments in onCreate and passed unchanged to the DAO; its size is the
	 * progress total.
	 */
	private ArrayList<GroupCardHolderNew> groupcardholder;

	public static DeleteGroupCardHolderDialogFragment newInstance(ArrayList<GroupCardHolderNew> groupcardholder) {
		DeleteGroupCardHolderDialogFragment f = new DeleteGroupCardHolderDialogFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("groupcardholder", groupcardholder);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupcardholder = getArguments().getParcelableArrayList("groupcardholder");
		setStyle(STYLE_NO_TITLE, 0);
	}

	/**
	 * Runs on the UI thread once the final index is reported; without it the dialog stays on
	 * screen at 100%.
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
				// 批量删除，每删除一条后休眠20ms
				final GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
				gchDao.deleteCardToGroupByGroupCardHolder(groupcardholder, new GroupCardHolderDao.DeleteListener() {
					public void onDelete(final int index) {
						// Worked example: with size 5 and index 2, current is 3, the label shows
						// "3/5" and percent is 300/5 = 60.
						final int current = index + 1;
						final int percent = ((index + 1) * 100 / size);
						final String percent_text = current + all;
						SystemClock.sleep(20);
						// The UI updates are queued from the worker thread, and each one carries
						// its own final copies of the label and percent.
						CommonUtil.runOnUiThead(new Runnable() {
							@Override
							public void run() {
								tv.setText(percent_text);
								npb.setProgress(percent);
								// 进行收尾操作
								if (current == size) {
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
