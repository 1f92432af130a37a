/*
 * Shows a progress dialog while a list of Syncdata records is written into the local card tables
 * on a worker thread. newInstance packs the list, uid and anchor into arguments, onCreate reads
 * them back, and onViewCreated starts the import. When the local my-card and card-holder counts
 * are both zero, each record is inserted directly and progress moves per insert. Otherwise the
 * records are keyed into a map, merged against local data, then indexed with a second progress
 * pass, and any text mergeCards put in the buffer is sent as a sync log before the callback. Every
 * view update is posted back to the main thread through CommonUtil.runOnUiThead.
 */
package com.telvano.contactcard.utils.dialog;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.bean.sync.bean.Syncdata;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.dao.SyncDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImportSyncDataFragment extends DialogFragment {
	/**
	 * Filled from the arguments in onCreate, so it is null until then; its size sets the first
	 * progress total.
	 */
	public ArrayList<Syncdata> syncs;
	/**
	 * Read only when the import ends, so it can be set any time before then; every call site
	 * checks for null first.
	 */
	private Runnable callback;
	public String uid;
	public String lastanchor;
	public Gson gson = new Gson();

	/**
	 * Values go through the arguments Bundle rather than fields so they are restored if the system
	 * recreates the fragment.
	 */
	public static ImportSyncDataFragment newInstance(ArrayList<Syncdata> syncs,String uid,String lastanchor) {
		ImportSyncDataFragment f = new ImportSyncDataFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("syncdata", syncs);
		args.putString("uid", uid);
		args.putString("lastanchor", lastanchor);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		syncs = arguments.getParcelableArrayList("syncdata");
		uid = arguments.getString("uid");
		lastanchor = arguments.getString("lastanchor");
		// STYLE_NO_TITLE removes the dialog title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	public void setCallBack(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_import, null);
		TextView tv_tip = (TextView) root.findViewById(R.id.tv_tip);
		tv_tip.setText("同步名片中...");
		return root;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView tv = (TextView) view.findViewById(R.id.tv_progress);
		final NumberProgressBar npb = (NumberProgressBar) view
				.findViewById(R.id.npb_progress);
		// The first pass counts against the full list, shown as "current/size", for example
		// "0/250" before any insert.
		final int size = syncs.size();
		final String all = "/" + size;
		tv.setText(0 + all);
		npb.setProgress(0);

		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				MyCardsDao my = DaoFactory.createDao(MyCardsDao.class);
				CardHolderDao cha = DaoFactory.createDao(CardHolderDao.class);
				final SyncDao db = DaoFactory.createDao(SyncDao.class);
				// These counts pick the path: an empty local store gets a plain bulk insert,
				// anything else goes through merging.
				int myCount = my.getCountByMyCard();
				int chCount = cha.getCountByCardHolder();
				if (myCount + chCount == 0) {
					// The whole bulk insert runs inside one writable-database transaction provided
					// by SyncDao.
					db.setTransactionByWritableDatabase(new SyncDao.RunInterface() {

						@Override
						public void running(final SQLiteDatabase reader) {

							db.addMyCardAndCardHolderBySyncData(reader, gson,
									syncs, new SyncDao.InsertListener() {
										@Override
										public void onInsert(final int index) {
											// index is zero-based: with 250 records, index 124
											// gives current 125 and percent 125*100/250 = 50, and
											// integer division truncates any fraction.
											final int current = index + 1;
											final int percent = (index + 1)
													* 100 / size;
											final String percent_text = current
													+ all;
											CommonUtil
													.runOnUiThead(new Runnable() {
														@Override
														public void run() {
															tv.setText(percent_text);
															npb.setProgress(percent);
															// The callback fires only once the last record has
															// been reported, not after each insert.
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
				} else {
					db.setTransactionByWritableDatabase(new SyncDao.RunInterface() {

						@Override
						public void running(final SQLiteDatabase reader) {
							// Keys are carduuid + "_" + ismycard, so two records with the same
							// uuid and flag collapse into one, and the later record's JSON wins.
							final Map<String, String> map = new HashMap<String, String>();
							final StringBuffer sb = new StringBuffer();
							for (Syncdata data : syncs) {
								String uuid = data.getCarduuid();
								String isMyCard = data.getIsmycard();
								String cardJson = data.getCard();
								map.put(uuid + "_" + isMyCard, cardJson);
							}

							// The map is checked right after this call, so whatever mergeCards
							// leaves in it decides whether an indexing pass runs.
							db.mergeCards(reader,gson,map,sb,myCount,chCount);

							// Nothing left to index, so the callback runs at once and no second
							// progress pass is shown.
							if(map.size() == 0){
								CommonUtil.runOnUiThead(new Runnable() {
									@Override
									public void run() {
										if (callback != null) {
											callback.run();
										}
									}
								});
							}else{
								CommonUtil.runOnUiThead(new Runnable() {
									@Override
									public void run() {
										// The second pass resets the bar and counts against the
										// remaining map entries; these locals shadow the outer
										// size and all.
										final int size = map.size();
										final String all = "/" + size;
										tv.setText(0 + all);
										npb.setProgress(0);
										// This runnable is on the main thread, so indexing is
										// handed back to the short pool to keep the database work
										// off the UI.
										ThreadManager.getInstance()
												.createShortPool()
												.execute(new Runnable() {
													@Override
													public void run() {
														db.indexCards(
																reader,
																gson,
																map,
																new SyncDao.MergeInsertListener() {
																	@Override
																	public void onInsert(
																			int size,
																			int index) {
																		final int current = index + 1;
																		// Here size comes from the listener argument rather
																		// than the map, and feeds the same percent formula
																		// as the first pass.
																		final int percent = (index + 1)
																				* 100
																				/ size;
																		final String percent_text = current
																				+ "/" + size;
																		CommonUtil
																				.runOnUiThead(new Runnable() {
																					@Override
																					public void run() {
																						tv.setText(percent_text);
																						npb.setProgress(percent);
																						if (current == size) {
																							// An empty buffer means merging produced no log
																							// text, so no sync log request is made.
																							if (TextUtils
																									.isEmpty(sb
																											.toString())) {
																								if (callback != null) {
																									callback.run();
																								}
																							} else {
																								final SyncUtils syncUtils = new SyncUtils(getActivity());
																								final SetSynclogV2 tempBean = new SetSynclogV2(
																										"10000",
																										uid,
																										lastanchor,
																										CommonUtil
																												.systemTime(),
																										sb.toString(),
																										CommonUtil
																												.systemTime());
																								
																								// The sync log request is started from the main
																								// thread.
																								CommonUtil
																								.runOnUiThead(new Runnable() {
																									@Override
																									public void run() {
																										syncUtils
																										.setSyncLog(
																												tempBean,
																												new SyncUtils.EndSyncRun() {
																													// The callback runs on both success and failure, so
																													// the caller always continues whether or not the log
																													// was stored.
																													@Override
																													public void successSyncRun(
																															int errorcode,
																															String errormessage,
																															String lastanchor) {
																														if (callback != null) {
																															callback.run();
																														}
																													}

																													@Override
																													public void fialSyncRun(
																															int errorcode,
																															String errormessage) {
																														if (callback != null) {
																															callback.run();
																														}
																													}
																												});
																									}
																								});
																							}
																						}
																					}
																				});

																	}
																});
													}
												});
									}
								});

							}
						}
					});
				}
			}
		});

	}
}
