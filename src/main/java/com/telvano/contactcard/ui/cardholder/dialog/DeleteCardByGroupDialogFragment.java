/*
 * Removes cards from groups after first trying to report the removed cards to the sync server. A
 * pool thread loads each card by id, serialises it with getCardHoldersJsons and appends an entry
 * to a tab-separated sync log. On the UI thread it checks the network and registration and, if
 * both allow it, posts the log with setSyncLog and then pulls with getSyncLog. Every branch of
 * that chain ends in delectDeal, so the local delete goes ahead whatever the sync result.
 * delectDeal runs the DAO delete on another pool thread, drives the progress bar and runs the
 * callback when the last item is reported.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeleteCardByGroupDialogFragment extends DialogFragment {

	/**
	 * Group membership entries to delete, read from the arguments in onCreate; the same list
	 * supplies the card ids for the sync log and the records that delectDeal deletes.
	 */
	private List<GroupCardHolderNew> groupcardholder;

	public static DeleteCardByGroupDialogFragment newInstance(ArrayList<GroupCardHolderNew> groupcardholder) {
		DeleteCardByGroupDialogFragment f = new DeleteCardByGroupDialogFragment();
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
	 * Run on the UI thread when the delete reports its last index; this fragment does not dismiss
	 * itself.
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
				final CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
				ArrayList<CardHolder> cardholders = new ArrayList<CardHolder>();
				// Shared by the UI runnable and all the sync callbacks, which send the same
				// finished text in the first report and in the retry.
				final StringBuffer sb = new StringBuffer();
				for (GroupCardHolderNew groupcard : groupcardholder) {
					int _id = groupcard.get_id();
					// Each membership's _id is used as the card id; the card's uuid keys both the
					// log entry and the lookup in getCardHoldersJsons.
					CardHolder chs = cardholderDao.getCardById(_id);
					cardholders.add(chs);
					String uuid = chs.getUuid();
					String data = getCardHoldersJsons(uuid);
					String synclog ;
					// Only entries after the first get a leading tab, so two cards A and B give
					// "A,0,3,<dataA>\tB,0,3,<dataB>".
					if(sb.length() == 0){
						synclog = uuid+",0,3,"+data;
					}else{
						synclog = "\t"+uuid+",0,3,"+data;
					}
					sb.append(synclog);
				}	
				// The log is fully built before this is posted, so the UI-side sync steps read a
				// complete payload.
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						boolean isNet = CommonUtil.isNetConnected(getActivity());
						if(isNet){
							final SyncUtils syncUtils = new SyncUtils(getActivity());
							// An empty result skips sync as not logged in; only "0" goes on to
							// report, and any other non-empty value deletes without syncing.
							String check = CommonUtil.checkUserIsRegist(getActivity());
							if(!TextUtils.isEmpty(check)){
								if(TextUtils.equals(check, "0")){
									final String uid = CommonUtil.getUserUid(getActivity());
									// The previous anchor is stored per user in the
									// "filename_sync" preferences and defaults to "0"; the current
									// system time becomes the next anchor.
									final String anchor = ConfigPreUtil.getStringForFile(getActivity(), "filename_sync", "lastanchor_"+uid, "0");
									final String nextabchor = CommonUtil.systemTime();
									SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000",uid,anchor,nextabchor,sb.toString(),CommonUtil.systemTime());
									// On success, the anchor returned by the server is passed to
									// getSyncLog so the pull starts where the report ended.
									syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
										@Override
										public void successSyncRun(int errorcode,
												String errormessage, String lastanchor) {
											GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000",uid,lastanchor,CommonUtil.systemTime());
											syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
												@Override
												public void successSyncRun(
														int errorcode,
														String errormessage,
														String lastanchor) {
													Log.i("TAG", "删除同步成功");
													delectDeal(size, all, tv, npb);
												}
												@Override
												public void fialSyncRun(
														int errorcode,
														String errormessage) {
													delectDeal(size, all, tv, npb);
												}
											});
										}

										@Override
										public void fialSyncRun(int errorcode,
												String errormessage) {
											Log.i("TAG", "fial");
													
													// The retry happens once: it reuses the original
													// nextabchor and log text with the anchor returned
													// by the pull, and any failure after that goes
													// straight to delectDeal.
													switch (errorcode) {
													case -1:
														// 返回码-1：同步冲突，先按原锚点重新拉取数据，再重新上报
														GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000",uid,anchor,CommonUtil.systemTime());
														syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
															@Override
															public void successSyncRun(
																	int errorcode,
																	String errormessage,
																	String lastanchor) {
																Log.i("TAG", "删除同步成功");
																SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000",uid,lastanchor,nextabchor,sb.toString(),CommonUtil.systemTime());
																syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
																	@Override
																	public void successSyncRun(int errorcode,String errormessage, String lastanchor) {
																		delectDeal(size, all, tv, npb);
																	}
																	@Override
																	public void fialSyncRun(int errorcode,String errormessage) {
																		delectDeal(size, all, tv, npb);
																	}
																});
															}
															
															@Override
															public void fialSyncRun(int errorcode, String errormessage) {
																
																delectDeal(size, all, tv, npb);
															}
														});
														break;
	
													// Any error code other than -1 skips sync recovery
													// and only deletes locally.
													default:
														delectDeal(size, all, tv, npb);
														break;
													}
										}
									});
										
								}else{
									delectDeal(size, all, tv, npb);
								}
							}else{
								Log.i("TAG", "还没登录，不做sync上报");
								delectDeal(size, all, tv, npb);
							}
						}else{
							delectDeal(size, all, tv, npb);
						}
					}
				});
				
				
			}
		});
		
	}

	/**
	 * Starts a new pool thread because it is called from UI-thread callbacks, which keeps the DAO
	 * delete and its per-item sleeps off the UI thread.
	 */
	private void delectDeal(final int size, final String all, final TextView tv, final NumberProgressBar npb) {
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
		final GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
		gchDao.deleteCardToGroupByGroupCardHolder2(groupcardholder, new GroupCardHolderDao.DeleteListener() {
			public void onDelete(final int index) {
				final int current = index + 1;
				// With size 3 the reports give percent 33, 66 and 100, because (index + 1) * 100 /
				// size truncates.
				final int percent = ((index + 1) * 100 / size);
				final String percent_text = current + all;
				// Blocks the deleting thread 20 ms for each item, so 50 items add at least one
				// second before completion.
				SystemClock.sleep(20);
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
	
	/**
	 * 获取名片信息，用于同步
	 */
	public String getCardHoldersJsons(String uuid){
		// Reloads the card by uuid, turns each of its items into a JSON object from type,
		// typedescription and value, and wraps them in the card's JSON; the result becomes the
		// data field of one sync-log entry.
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
		CardHolder mycard = cardHolderDao.getCardHolderByUuid(uuid);
		List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(mycard.getId());
		List<JSONObject> carditem = new ArrayList<JSONObject>();

		for(CardHolderItem mycarditem : mycarditems){
			int type = mycarditem.getType();
			String field = mycarditem.getTypedescription();
			String field_value = mycarditem.getValue();
			JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
			carditem.add(json);
		}
		String json = JsonUtils.createExchangeCardHolderGson(mycard, carditem);
		// getBytes() with no argument uses the platform default charset before the Base64
		// encoding.
		String base64Json = SecurityCoder.base64Encoder(json.getBytes());
		return base64Json;
	}
		
}
