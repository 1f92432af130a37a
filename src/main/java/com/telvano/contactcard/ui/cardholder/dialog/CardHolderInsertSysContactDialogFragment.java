/*
 * Writes a list of card holders into the device's system contacts while showing an "exporting"
 * dialog with a count and a percentage bar. newInstance puts the list in the fragment arguments
 * and onCreate reads it back, so the fragment has to be built through newInstance. onViewCreated
 * starts the insert on a pool thread. The DAO reports each finished index, and every report is
 * posted to the UI thread to update the label and bar. The callback runs when the last index
 * arrives, and the error runnable runs if the insert throws NullPointerException.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class CardHolderInsertSysContactDialogFragment extends DialogFragment{

	/**
	 * Holds the card holders to insert, read from the arguments in onCreate; its size is the
	 * denominator of every progress value.
	 */
	public ArrayList<CardHolderDelete> cardholder2s;

	public static CardHolderInsertSysContactDialogFragment newInstance(ArrayList<CardHolderDelete> cardholder2s) {
		CardHolderInsertSysContactDialogFragment f = new CardHolderInsertSysContactDialogFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("cardholder2s", cardholder2s);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the bundle set by newInstance; a fragment created any other way has no
		// arguments and fails here.
		cardholder2s = getArguments().getParcelableArrayList("cardholder2s");
		setStyle(STYLE_NO_TITLE, 0);
	}
	/**
	 * Read on the UI thread only when progress reaches the last item, so it can be set at any
	 * point before then.
	 */
	private Runnable callback;

	public void setCallBack(Runnable callback) {
		this.callback = callback;
	}
	/**
	 * Posted to the UI thread only when insertSysContact throws NullPointerException; other
	 * exceptions are not caught here.
	 */
	private Runnable error;
	
	public void setError(Runnable error) {
		this.error = error;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_import, null);
		return view;
	}
	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
		final NumberProgressBar npb = (NumberProgressBar) view.findViewById(R.id.npb_progress);
		// size and the "/size" suffix are fixed for the whole run, so the label starts as
		// "0/size", for example "0/5".
		final int size = cardholder2s.size();
		final String all = "/" + size;
		tv_tip.setText("导出中...");
		tv.setText("0" + all);
		npb.setProgress(0);

		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
				try {
					cardholderDao.insertSysContact(getActivity(), cardholder2s, new CardHolderDao.DeleteListener() {
						public void onDelete(final int index) {
							// index is zero-based; with size 4 and index 1 this gives current 2,
							// label "2/4" and percent 2*100/4 = 50, while integer division with
							// size 3 and index 0 gives 33.
							final int current = index + 1;
							final int percent = ((index + 1) * 100 / size);
							final String percent_text = current + all;
							CommonUtil.runOnUiThead(new Runnable() {
								@Override
								public void run() {
									tv.setText(percent_text);
									npb.setProgress(percent);
									LogUtil.i("@@@current = "+current + ";size = " + size);
									// 进行收尾操作
									if (current == size) {
										// Completion is detected only by current == size, so the
										// callback fires once, and only if the DAO reports the
										// final index.
										if (callback != null) {
											callback.run();
										}
									}
								}
							});

						}

					});
				} catch (NullPointerException e) {
					CommonUtil.runOnUiThead(new Runnable() {
						@Override
						public void run() {
							if(error != null){
								error.run();
							}
						}
					});

				}

			}
		});

	}
}
