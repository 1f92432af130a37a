/*
 * Shows the newest cloud backup's contact count and time, and restores that backup into the local
 * card database. onLoad asks the server for the backup list and wires the restore button. A click
 * opens a confirmation dialog that calls recoveryEx, which fetches the backup contents and opens a
 * progress dialog whose runnable calls recoveryData. recoveryData pulls the sync log, then
 * tempRecover writes each entry on a pool thread, builds a log string and uploads it from the UI
 * thread. The static context and activity set by newInstance are used by every request and dialog,
 * so newInstance must run before the fragment is shown.
 */
package com.telvano.contactcard.ui.evenmore.backuprecovery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.backup.Backupcontentobj;
import com.telvano.contactcard.bean.backup.Backupinfo;
import com.telvano.contactcard.bean.backup.UuidAndVersion;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.QueryBackupContentV2;
import com.telvano.contactcard.bean.bean_v2.req.QueryBackupListV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.evenmore.backuprecovery.RecoveryNewActivity;
import com.telvano.contactcard.ui.evenmore.backuprecovery.dialog.BackGrounpDialogFragment;
import com.telvano.contactcard.ui.evenmore.dialog.SpeedyRecoveryDialogFragment;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedyRecoveryFragment extends Fragment {

	/**
	 * Static, so every instance shares the last values passed to newInstance; the cast there needs
	 * a FragmentActivity or it throws ClassCastException.
	 */
	private static FragmentActivity activity;
	private static Context context;
	private TextView tv_count;
	private TextView tv_show_lastdate;
	private Button btn_recovery;
	/**
	 * First entry of the backup list, set only when onLoad's request succeeds with a non-empty
	 * list; otherwise it stays null.
	 */
	private Backupinfo backinfo;
	/**
	 * Progress dialog created in recoveryEx; tempRecover's sync callbacks and onDestroy set its
	 * flag and replace its callback.
	 */
	private BackGrounpDialogFragment dialogFragment;


	/**
	 * Stores the context in static fields instead of fragment arguments, so a fragment re-created
	 * by the system without this call reuses whatever was stored last.
	 */
	public static SpeedyRecoveryFragment newInstance(Context context) {
		SpeedyRecoveryFragment.context = context;
		SpeedyRecoveryFragment.activity = (FragmentActivity) context;
		SpeedyRecoveryFragment newFragment = new SpeedyRecoveryFragment();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_speedy_recovery, container, false);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		tv_show_lastdate = (TextView) view.findViewById(R.id.tv_show_lastdate);
		btn_recovery = (Button) view.findViewById(R.id.btn_recovery);
		
		//日期文字加粗
		tv_show_lastdate.getPaint().setFakeBoldText(true);

		setInit();
		return view;
	}
	private void setInit(){
		// Runs on every onCreateView, so each view re-creation queries the backup list again.
		onLoad();
	}

	public void onLoad(){

		// Only an exact "0" from checkUserIsRegist sends the request; an empty or any other value
		// shows the login prompt.
		final String check =CommonUtil.checkUserIsRegist(context);

		if(!TextUtils.isEmpty(check)){

			if (TextUtils.equals(check,"0")) {
				String uid  = CommonUtil.getUserUid(context);
				QueryBackupListV2 queryBackupListV2 = new QueryBackupListV2("10000", uid, CommonUtil.systemTime());
				HttpUtilsV2.getInstance().yzcApiReq(context, "https://cards.example/mobile/card/queryBackupListv2", queryBackupListV2, new HttpUtilsV2.HttpCallBack() {

					@Override
					public void onSuccess(ResponseInfoV2 mPostBasic) {
						// An errorcode of 1 is the only value treated as success; any other code,
						// like a transport failure, shows the same toast.
						if(mPostBasic.getErrorcode()==1){
							ArrayList<Backupinfo> backupinfoList = mPostBasic.getBackupinfolist();
							if(backupinfoList!=null&&backupinfoList.size()!=0){
								// Only the first entry is used, in the order the server returns
								// them.
								backinfo = backupinfoList.get(0);
								int count = backinfo.getBackupcount();
								long longtime = backinfo.getBackuptimestamp();
								tv_count.setText(count+" 联系人");
								tv_show_lastdate.setText(TimeUtils.secT2DateAndTimeStr(longtime));
								//点击恢复
								btn_recovery.setOnClickListener(new View.OnClickListener(){
									public void onClick(View arg0) {
										boolean isNet = CommonUtil.isNetConnected(context);
										if(isNet){
											// Network and registration are checked again at click
											// time, because they may have changed since the list
											// was loaded.
											String check =CommonUtil.checkUserIsRegist(context);
											if(!TextUtils.isEmpty(check)){
												if (TextUtils.equals(check,"0")) {
													onSpeedyRecovery(backinfo);
												}else {
													ToastUtils.show("服务器错误或网络不给力");
												}
											}else {
												ToastUtils.show("服务器错误或网络不给力");
											}
										}else {
											ToastUtils.show("服务器错误或网络不给力");
										}
									}
								});

							}else {
								// With no backups the count shows "0", the date is cleared and no
								// click listener is attached in this branch.
								tv_count.setText("0");
								tv_show_lastdate.setText("");
								btn_recovery = null;
							}
						}else{//服务器异常
							ToastUtils.show("服务器错误或网络不给力");
						}
					}
					@Override
					public void onFailure(int statusCode) {
						ToastUtils.show("服务器错误或网络不给力");
					}
				});
			}else{
				ToastUtils.show("请先登录再进行操作");
			}
		}else{
			ToastUtils.show("请先登录再进行操作");
		}
	}


	/**
	 * Shows a non-cancelable confirmation dialog tagged "import" on the static activity's fragment
	 * manager; its callback repeats the network and registration checks before calling recoveryEx
	 * with the backup id.
	 */
	public void onSpeedyRecovery(final Backupinfo backinfo) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		SpeedyRecoveryDialogFragment dialog = SpeedyRecoveryDialogFragment
				.newInstance(activity);
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable(){
			@Override
			public void run() {
				boolean isNet = CommonUtil.isNetConnected(context);
				if(isNet){
					final String check =CommonUtil.checkUserIsRegist(context);
					if(!TextUtils.isEmpty(check)){
						if (TextUtils.equals(check,"0")) {
							String uid = CommonUtil.getUserUid(context);
							recoveryEx(uid, backinfo.getBackupid());
						}else {
							ToastUtils.show("系统或网络异常");
						}
					}else{
						ToastUtils.show("系统或网络异常");
					}
				}else {
					ToastUtils.show("当前没有网络");
				}
			}
		});
		dialog.show(ft, "import");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 加载名片
	 * @param uid
	 * @param dataId
	 */
	public void recoveryEx(final String uid, int dataId) {
		// The backup id is sent as a decimal string, so id 42 becomes "42".
		QueryBackupContentV2 queryBackupContentV2 = new QueryBackupContentV2("10000", uid, dataId+"", "1", CommonUtil.systemTime());
		HttpUtilsV2.getInstance().yzcApiReq(context, "https://cards.example/mobile/card/queryBackupContentv2", queryBackupContentV2, new HttpUtilsV2.HttpCallBack() {

			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				if(mPostBasic.getErrorcode()==1){
					final ArrayList<Backupcontentobj> backupContentList =  mPostBasic.getBackupcontent();
					if(backupContentList!=null && backupContentList.size()!=0) {
						//弹出进度框
						final FragmentTransaction ft = ((RecoveryNewActivity)context).getSupportFragmentManager()
								.beginTransaction();
						// The dialog receives the entry count as a string, so 25 entries pass
						// "25"; restoring starts only when the dialog runs the runnable set below.
						dialogFragment = BackGrounpDialogFragment.newInstance(backupContentList.size()+"",2);
						dialogFragment.setCancelable(false);
						//回调
						dialogFragment.setRunnable(new Runnable() {
							@Override
							public void run() {
								//同步
								recoveryData(uid, backupContentList);
							}
						});
						// An empty or null content list never opens the dialog, so nothing is
						// written locally.
						dialogFragment.show(ft, "recovery");
					}else{
						ToastUtils.show("该备份没有名片");
					}
				}else{//服务器异常
					ToastUtils.show("服务器错误或网络不给力");
				}
			}
			@Override
			public void onFailure(int statusCode) {
				ToastUtils.show("服务器错误或网络不给力");
			}
		});
	}


	/**
	 * Reads the anchor from preference file "filename_sync" under key "lastanchor_" plus uid,
	 * defaulting to "0"; uid "u1" gives key "lastanchor_u1". Success, or failure with code -3 or
	 * -1, goes on to tempRecover; any other failure code only shows a toast and leaves the
	 * progress dialog untouched.
	 */
	private void recoveryData(final String uid, final ArrayList<Backupcontentobj> backupContentList) {
		String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0");
		SyncUtils syncUtils = new SyncUtils(context);
		GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
		syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
			@Override
			public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
				tempRecover(uid, backupContentList);
			}
			@Override
			public void fialSyncRun(int errorcode, String errormessage) {
				if (errorcode == -3) {
					tempRecover(uid,backupContentList);
				}else if (errorcode == -1) {
					tempRecover(uid,backupContentList);
				}else{
					ToastUtils.show("系统或网络异常");
				}
			}
		});
	}

	public void tempRecover(final String uid, final List<Backupcontentobj> backupContentList) {
		//在线程池中执行
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {

			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
				CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
				MyCardItemDao myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
				CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
				//将list中的数据反转后存入synclog
				Collections.reverse(backupContentList);
				for (int i = 0; i < backupContentList.size(); i++) {
					int size = backupContentList.size();
					Backupcontentobj bucObj = backupContentList.get(i);
					String bucUuid = bucObj.getUuid();
					int version = bucObj.getVersion();
					// The decoded bytes become JSON in the platform default charset; the raw
					// base64 string is still passed on for the log.
					String jsonData =new String(SecurityCoder.base64Decoder(bucObj.getData()));
					// Entries whose type is neither 1 nor 2 are skipped and add nothing to the
					// log.
					if (bucObj.getType() == 1) {
						cardType1(myCardsDao, myCardItemDao, jsonData, bucUuid, version, sb, i, size, bucObj.getData());
					} else if (bucObj.getType() == 2) {
						cardType2(cardholderDao, cardHolderItemDao, jsonData, bucUuid, version, sb, i, size, bucObj.getData());
					}
				}
				final StringBuffer tempSb = sb;
				CommonUtil.runOnUiThead(new Runnable(){
					@Override
					public void run() {
						// The anchor is read again at upload time rather than reusing the value
						// from recoveryData.
						String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0");
						SyncUtils syncUtils = new SyncUtils(context);
						SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime(),
								tempSb.toString(), CommonUtil.systemTime());
						syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
							@Override
							public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
								// Success and failure of the log upload do the same thing: post
								// events 1 and 8 and set the dialog's completion callback to
								// broadcast "com.action.backuplist" and show the success toast.
								EventBus.getDefault().post(new MessageEvent(1));
								EventBus.getDefault().post(new MessageEvent(8));
								if (dialogFragment != null) {
									dialogFragment.myflag = true;
									dialogFragment.setCallBack(new Runnable() {
										@Override
										public void run() {
											context.sendBroadcast(new Intent("com.action.backuplist"));
											ToastUtils.show("名片还原成功");
										}
									});
								}
							}
							@Override
							public void fialSyncRun(int errorcode, String errormessage) {
								EventBus.getDefault().post(new MessageEvent(1));
								EventBus.getDefault().post(new MessageEvent(8));
								if (dialogFragment != null) {
									dialogFragment.myflag = true;
									dialogFragment.setCallBack(new Runnable() {
										@Override
										public void run() {
											context.sendBroadcast(new Intent("com.action.backuplist"));
											ToastUtils.show("名片还原成功");
										}
									});
								}
							}
						});
					}
				});
			}
		});


	}

	/**
	 * Parses a type-1 entry into a MyCard and looks its uuid up locally. If a row exists and its
	 * version is higher than the backup's, the card is updated, its items are deleted and re-added
	 * under the existing id, and an entry with opttype "2" is logged; an equal or lower local
	 * version changes nothing and logs nothing. A missing row is inserted with its items and
	 * logged with opttype "1".
	 */
	public void cardType1(MyCardsDao myCardsDao,MyCardItemDao myCardItemDao,
						  String jsonData,String bucUuid,int version,StringBuffer sb,int i,int size,String data){

		//bean
		MyCard netWorkMC = JsonUtils.parseExchangeJsonToMyCard(jsonData);
		//根据服务器返回的uuid查询数据库中是否存在这条数据
		UuidAndVersion uv = myCardsDao.getUuidAndVersionByCarduuid(bucUuid);
		if(uv!=null){
			// Local version 5 against backup 3 overwrites; 3 against 3 or against 5 leaves the
			// local card alone.
			if(uv.getVersion() > version){//本地版本大于备份版本时，用备份数据更新本地
				MyCard myCard = myCardsDao.getCardByUuid(bucUuid);
				myCardsDao.updateMyCard(netWorkMC);

				//删除其item
				myCardItemDao.deleteMyCardItem(myCard);
				//添加最新的item
				List<MyCardItem> carditem =  netWorkMC.getCarditem();
				for (MyCardItem mycardItem : carditem) {
					// Items are tied to the existing row's id, since the parsed card carries no
					// local id.
					myCardItemDao.addMyCardItem(myCard.getId(), mycardItem);
				}

				String ismycard ="1";
				String opttype ="2";
				String tempStr="";
				// Entries are uuid, ismycard, opttype and base64 data joined by commas, with a tab
				// before every entry except the first; two new cards give "a,1,1,X\tb,1,1,Y".
				if(sb.length()==0){
					tempStr = bucUuid+","+ismycard+","+opttype+","+data;
				}else{
					tempStr = "\t"+bucUuid+","+ismycard+","+opttype+","+data;
				}
				sb.append(tempStr);
			}
		}else{//本地没有，直接存入本地
			//返回新的id
			int cardid =(int) myCardsDao.addMyCard(netWorkMC);
			//存名片item
			List<MyCardItem> carditem =  netWorkMC.getCarditem();
			for (MyCardItem mycardItem : carditem) {
				myCardItemDao.addMyCardItem(cardid, mycardItem);
			}

			String ismycard ="1";
			String opttype ="1";
			String tempStr="";
			if(sb.length()==0){
				tempStr = bucUuid+","+ismycard+","+opttype+","+data;
			}else{
				tempStr = "\t"+bucUuid+","+ismycard+","+opttype+","+data;
			}
			sb.append(tempStr);
		}
	}
	/**
	 * Same as cardType1 for type-2 entries, logged with ismycard "0", but with no version check:
	 * any existing holder with the uuid is overwritten and logged with opttype "2".
	 */
	public void cardType2(CardHolderDao cardholderDao,CardHolderItemDao cardHolderItemDao,
						  String jsonData,String bucUuid,int version,StringBuffer sb,int i,int size,String data){
		//bean
		CardHolder netWorkCH = JsonUtils.parseExchangeJsonToCardHolder(jsonData);
		//根据服务器返回的uuid查询数据库中是否存在这条数据
		UuidAndVersion uv = cardholderDao.getUuidAndVersionByCarduuid(bucUuid);
		if(uv!=null){
			CardHolder cardHolder = cardholderDao.getCardHolderByUuid(bucUuid);
			cardholderDao.updateCardHolder(netWorkCH);

			//删除其item
			cardHolderItemDao.deleteCardHolderItem(cardHolder);
			//添加最新的item
			cardHolderItemDao.addCardHolderItems(cardHolder.getId(), netWorkCH.getCarditems());

			String ismycard ="0";
			String opttype ="2";
			String tempStr="";
			if(sb.length()==0){
				tempStr = bucUuid+","+ismycard+","+opttype+","+data;
			}else{
				tempStr = "\t"+bucUuid+","+ismycard+","+opttype+","+data;
			}
			sb.append(tempStr);
		}else{//本地没有，直接存入本地
			// The long id from addCardHolder is cast to int and keys the inserted items.
			int cardHolderId = (int)cardholderDao.addCardHolder(netWorkCH);
			cardHolderItemDao.addCardHolderItems(cardHolderId, netWorkCH.getCarditems());
			String ismycard ="0";
			String opttype ="1";
			String tempStr="";
			if(sb.length()==0){
				tempStr = bucUuid+","+ismycard+","+opttype+","+data;
			}else{
				tempStr = "\t"+bucUuid+","+ismycard+","+opttype+","+data;
			}
			sb.append(tempStr);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replaces any completion callback set by tempRecover with one that does nothing, so a
		// restore finishing after the fragment is destroyed sends no broadcast and shows no toast.
		if(dialogFragment!=null){
			dialogFragment.myflag = true;
			dialogFragment.setCallBack(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
	/**
	 * Returns null until onLoad has loaded a non-empty backup list.
	 */
	public Backupinfo getBackinfo() {
		return backinfo;
	}
}
