/*
 * Lists a signed-in user's earlier server backups and restores a chosen one into the local card
 * tables. onLoad fetches the backup list, drops its first entry and binds the rest to the list
 * view. Tapping a row opens a confirm dialog (onHistoryRecovery), whose callback calls recoveryEx;
 * that fetches the backup's content and shows a progress dialog whose runnable starts
 * recoveryData. recoveryData pulls the sync log, then tempRecover writes each entry on a pool
 * thread through cardType1 or cardType2 and uploads the collected change record with setSyncLog on
 * the UI thread. The static context and activity are set only by newInstance, so it must run
 * before the view is created.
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
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.telvano.contactcard.ui.evenmore.backuprecovery.adapter.RecoveryNewAdapter;
import com.telvano.contactcard.ui.evenmore.backuprecovery.dialog.BackGrounpDialogFragment;
import com.telvano.contactcard.ui.evenmore.dialog.HistoryRecoveryDialogFragment;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen state is spread over the list view, the adapter and the progress dialog; the dialog field
 * links recoveryEx, the sync callbacks in tempRecover, and onDestroy.
 */
public class HistoryRecoveryFragment extends Fragment {

    /**
     * Static, so every instance shares the context passed to the most recent newInstance call;
     * recoveryEx casts it to RecoveryNewActivity, so it must be that activity when a restore
     * starts.
     */
    private static Context context;
    private static FragmentActivity activity;
    private ListView lv_history_recovery;

    private View view;
    /**
     * Created on the first non-empty load and then cleared and refilled, so the same list object
     * is kept across reloads.
     */
    private ArrayList<Backupinfo> allContacts;
    private RecoveryNewAdapter adapters;

    /**
     * Assigned by recoveryEx; tempRecover and onDestroy set its myflag and replace its callback,
     * and both check it for null first.
     */
    private BackGrounpDialogFragment dialogFragment;

    public TextView tv_no_history;

    /**
     * The cast throws ClassCastException if the context is not a FragmentActivity; no arguments
     * Bundle is used, so the context lives only in the static fields.
     */
    public static HistoryRecoveryFragment newInstance(Context context) {
        HistoryRecoveryFragment.context = context;
        activity = (FragmentActivity) HistoryRecoveryFragment.context;
        HistoryRecoveryFragment newFragment = new HistoryRecoveryFragment();
        return newFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("@@@HistoryRecoveryFragment.onCreateView()\u5f00\u59cb\u6267\u884c");
        view = inflater.inflate(R.layout.fragment_history_recovery, container, false);
        lv_history_recovery = (ListView) view.findViewById(R.id.lv_history_recovery);
        tv_no_history= (TextView) view.findViewById(R.id.tv_no_history);
        // setInit only calls onLoad, so the backup list is fetched again every time the view is
        // created.
        setInit();
        return view;
    }

    private void setInit() {
        onLoad();
    }

    public void onLoad() {
        // Only the value "0" lets the request go out; an empty result and any other value both end
        // in the same toast.
        final String check = CommonUtil.checkUserIsRegist(context);
        if (!TextUtils.isEmpty(check)) {
            if(TextUtils.equals(check, "0")){
                final String uid = CommonUtil.getUserUid(context);
                final QueryBackupListV2 queryBackupListV2 = new QueryBackupListV2("10000", uid, CommonUtil.getUserUid(context));
                HttpUtilsV2.getInstance().yzcApiReq(context, "https://cardservice.example/mobile/card/queryBackupListv2", queryBackupListV2, new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        if (mPostBasic.getErrorcode() == 1) {
                            ArrayList<Backupinfo> backupinfoList = mPostBasic.getBackupinfolist();
                            if (backupinfoList != null && backupinfoList.size() != 0) {

                                // The first entry is removed below, so a single-entry list leaves
                                // nothing to show and the empty text is made visible; with three
                                // entries, two rows are shown and the text is hidden.
                                if(backupinfoList.size()==1){
                                    tv_no_history.setVisibility(View.VISIBLE);
                                }else{
                                    tv_no_history.setVisibility(View.GONE);
                                }

                                // The server list's first entry is dropped here, so it is never
                                // offered for restore.
                                backupinfoList.remove(0);

                                if (allContacts == null) {
                                    allContacts = new ArrayList<Backupinfo>();
                                } else {
                                    allContacts.clear();
                                }
                                allContacts.addAll(backupinfoList);
                                // A new adapter is built on each successful load instead of
                                // refreshing the old one.
                                adapters = new RecoveryNewAdapter(getActivity(), allContacts);
                                lv_history_recovery.setAdapter(adapters);
                                lv_history_recovery.setDividerHeight(0);
                                lv_history_recovery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Row data is read from the view's tag set by the adapter,
                                        // not looked up in allContacts by position.
                                        RecoveryNewAdapter.RecoveryViewHolder holder = (RecoveryNewAdapter.RecoveryViewHolder) view.getTag();
                                        int backupid = holder.getBackupId();
                                        long longtime = holder.getLongtime();
                                        int backupcount = holder.getBackupCount();
                                        // The network is checked before the confirm dialog opens;
                                        // without it only a toast is shown.
                                        boolean isNet = CommonUtil.isNetConnected(context);
                                        if (isNet) {
                                            onHistoryRecovery(backupid, longtime, backupcount);
                                        } else {
                                            ToastUtils.show("\u5f53\u524d\u6ca1\u6709\u7f51\u7edc");
                                        }
                                    }
                                });
                            } else {
                                // A null or empty list shows the empty text and clears rows left
                                // over from an earlier load; on a first load with no adapter there
                                // is nothing to clear.
                                tv_no_history.setVisibility(View.VISIBLE);
                                if(adapters!=null){
                                    adapters.removeAll();
                                }
                            }
                        } else {
                            // Any error code other than 1 counts as failure, even when the HTTP
                            // call itself succeeded.
                            ToastUtils.show("\u670d\u52a1\u5668\u9519\u8bef\u6216\u7f51\u7edc\u4e0d\u7ed9\u529b");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        ToastUtils.show("\u670d\u52a1\u5668\u9519\u8bef\u6216\u7f51\u7edc\u4e0d\u7ed9\u529b");
                    }
                });
            }else{
                ToastUtils.show("\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u64cd\u4f5c");
            }
        } else {
            ToastUtils.show("\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u64cd\u4f5c");
        }
    }

    private void onHistoryRecovery(final int backupId, long longtime, final int backupcount) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The backup time is in seconds and Date wants milliseconds: 1,500,000,000 becomes
        // 1,500,000,000,000; it is formatted in the device's default time zone.
        String time = sdf.format(new Date(longtime * 1000));

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        HistoryRecoveryDialogFragment dialog = HistoryRecoveryDialogFragment.newInstance(activity, backupcount
                + " \u8054\u7cfb\u4eba", time, "\u786e\u5b9a\u8981\u6062\u590d\u6b64\u5907\u4efd\u5417\uff1f");
        // The callback set below checks the network and login state again when it runs, because
        // both can change while the dialog is open.
        dialog.setCancelable(false);
        dialog.setCallBack(new Runnable() {

            @Override
            public void run() {

                boolean isNet = CommonUtil.isNetConnected(context);
                if (isNet) {
                    final String check = CommonUtil.checkUserIsRegist(context);
                    if (!TextUtils.isEmpty(check)) {
                        if(TextUtils.equals(check, "0")){
                            String uid = CommonUtil.getUserUid(context);
                            recoveryEx(uid,backupId);
                        }else{
                            ToastUtils.show("\u670d\u52a1\u5668\u9519\u8bef\u6216\u7f51\u7edc\u4e0d\u7ed9\u529b");
                        }

                    } else {
                        ToastUtils.show("\u670d\u52a1\u5668\u9519\u8bef\u6216\u7f51\u7edc\u4e0d\u7ed9\u529b");
                    }
                } else {
                    ToastUtils.show("\u5f53\u524d\u6ca1\u6709\u7f51\u7edc");
                }
            }
        });
        dialog.show(ft, "import");
    }

    public void recoveryEx(final  String uid,int dataId){
        // The backup id is sent as a string, together with the current system time from
        // CommonUtil.
        final QueryBackupContentV2 queryBackupContentV2 = new QueryBackupContentV2("10000", uid, "" + dataId, "1", CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(context, "https://cardservice.example/mobile/card/queryBackupContentv2", queryBackupContentV2,
                new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        if (mPostBasic.getErrorcode() == 1) {
                            final ArrayList<Backupcontentobj> backupContentList = mPostBasic.getBackupcontent();
                            if (backupContentList != null && backupContentList.size() != 0) {
                                // The transaction comes from the context cast to
                                // RecoveryNewActivity, not from the activity field used in
                                // onHistoryRecovery.
                                FragmentTransaction ft = ((RecoveryNewActivity) context).getSupportFragmentManager()
                                        .beginTransaction();
                                // The dialog is given the entry count as text; it runs the
                                // runnable below, which starts the local restore.
                                dialogFragment = BackGrounpDialogFragment.newInstance("" + backupContentList.size(), 2);
                                dialogFragment.setCancelable(false);
                                dialogFragment.setRunnable(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The list captured here is the one tempRecover later
                                        // reverses in place.
                                        recoveryData(uid,backupContentList);
                                    }
                                });
                                dialogFragment.show(ft, "recovery");
                            } else {
                                // A backup with no content entries ends here with a toast and no
                                // dialog.
                                ToastUtils.show("\u8be5\u5907\u4efd\u6ca1\u6709\u540d\u7247");
                            }
                        } else {
                            ToastUtils.show("\u670d\u52a1\u5668\u9519\u8bef\u6216\u7f51\u7edc\u4e0d\u7ed9\u529b");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        ToastUtils.show("\u7cfb\u7edf\u6216\u7f51\u7edc\u5f02\u5e38");
                    }
                });
    }

    private void recoveryData(final  String uid,final ArrayList<Backupcontentobj> backupContentList) {
        // The anchor is stored per user under "lastanchor_" plus the uid and defaults to "0" when
        // none is saved.
        String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0");
        SyncUtils syncUtils = new SyncUtils(context);
        GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
        syncUtils.getSyncLog(getSynclogV2,new SyncUtils.EndSyncRun() {

            @Override
            public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                tempRecover(uid, backupContentList);
            }

            @Override
            public void fialSyncRun(int errorcode, String errormessage) {
                // Error codes -3 and -1 still let the restore go on, just like success; any other
                // code stops it with a toast.
                if (errorcode == -3) {
                    tempRecover(uid, backupContentList);
                } else if (errorcode == -1) {
                    tempRecover(uid, backupContentList);
                }else{
                    ToastUtils.show("\u7cfb\u7edf\u6216\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });

    }

    /**
     * Database work runs on a pool thread; only the sync log upload returns to the UI thread once
     * every entry is written.
     */
    public void  tempRecover(final String uid, final List<Backupcontentobj> backupContentList) {
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final StringBuffer sb = new StringBuffer();
                MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
                CardHolderDao cardholderDao = DaoFactory.createDao(CardHolderDao.class);
                MyCardItemDao myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
                CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);

                // Reverses the caller's list in place, so entries are applied from the last one
                // the server sent to the first.
                Collections.reverse(backupContentList);
                int size = 0;
                for (int i = 0; i < backupContentList.size(); i++) {
                    // size and i are passed to the card methods, which do not use them.
                    size = backupContentList.size();
                    Backupcontentobj bucObj = backupContentList.get(i);
                    String bucUuid = bucObj.getUuid();
                    int version = bucObj.getVersion();
                    // Each entry holds Base64-encoded JSON; the decoded text is parsed, while the
                    // raw Base64 is kept for the change record. new String uses the platform's
                    // default charset.
                    String jsonData = new String(SecurityCoder.base64Decoder(bucObj.getData()));
                    // Types other than 1 and 2 are skipped and add nothing to the record.
                    if (bucObj.getType() == 1) {
                        cardType1(myCardsDao, myCardItemDao, jsonData, bucUuid, version, sb, i, size, bucObj.getData());
                    } else {
                        if (bucObj.getType() == 2) {
                            cardType2(cardholderDao, cardHolderItemDao, jsonData, bucUuid, version, sb, i, size, bucObj.getData());
                        }
                    }
                }

                // tempSb is the same buffer as sb, given an extra final name for the UI thread
                // runnable.
                final StringBuffer tempSb = sb;
                CommonUtil.runOnUiThead(new Runnable() {

                    @Override
                    public void run() {
                      // The anchor is read from preferences again here rather than reused from the
                      // value recoveryData read.
                      String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0");
                        SyncUtils syncUtils = new SyncUtils(context);
                        // The tab-separated record built by cardType1 and cardType2 is sent as the
                        // log body; it is empty if no card was added or changed.
                        SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor,
                                CommonUtil.systemTime(), tempSb.toString(), CommonUtil.systemTime());
                        syncUtils.setSyncLog(setSynclogV2,new SyncUtils.EndSyncRun() {

                            @Override
                            public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                // Success and failure run the same steps, so the restore is
                                // reported done once the local writes finish, whatever the upload
                                // result.
                                EventBus.getDefault().post(new MessageEvent(1));
                                EventBus.getDefault().post(new MessageEvent(8));
                                if (dialogFragment != null) {
                                    // The flag and the new callback make the dialog's completion
                                    // send the backup-list broadcast and the toast.
                                    dialogFragment.myflag = true;
                                   dialogFragment.setCallBack(new Runnable() {

                                        @Override
                                        public void run() {
                                            context.sendBroadcast(new Intent("com.action.backuplist"));
                                            ToastUtils.show("\u540d\u7247\u8fd8\u539f\u6210\u529f");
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
                                            ToastUtils.show("\u540d\u7247\u8fd8\u539f\u6210\u529f");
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
     * Applies one type 1 entry to the my-card tables and appends a record
     * "uuid,ismycard,opttype,data", with ismycard "1" and opttype "1" for an insert or "2" for an
     * update.
     */
    public void cardType1(MyCardsDao myCardsDao, MyCardItemDao myCardItemDao, String jsonData, String bucUuid, int version,
                          StringBuffer sb, int i, int size, String data) {
        MyCard netWorkMC = JsonUtils.parseExchangeJsonToMyCard(jsonData);
        UuidAndVersion uv = myCardsDao.getUuidAndVersionByCarduuid(bucUuid);
        if (uv != null) {
            // An existing card is overwritten only when its local version is higher than the
            // backup's: local 5 and backup 3 updates it, while local 3 and backup 5 changes and
            // records nothing.
            if (uv.getVersion() > version) {
                // The stored card is read before the update so its id and old items can be used to
                // delete and re-add items.
                MyCard myCard = myCardsDao.getCardByUuid(bucUuid);
                myCardsDao.updateMyCard(netWorkMC);
                myCardItemDao.deleteMyCardItem(myCard);
                for (MyCardItem mycardItem : netWorkMC.getCarditem()) {
                    // New items are attached to the existing local row id, not to any id in the
                    // parsed card.
                    myCardItemDao.addMyCardItem(myCard.getId(), mycardItem);
                }
                String ismycard = "1";
                String opttype = "2";
                String tempStr;
                // A tab goes only between records: the first gives "u1,1,1,data" and a second adds
                // "\tu2,1,2,data".
                if (sb.length() == 0) {
                    tempStr = "" + bucUuid + "," + ismycard + "," + opttype + "," + data;
                } else {
                    tempStr = "\t" + bucUuid + "," + ismycard + "," + opttype + "," + data;

                }
                sb.append(tempStr);
            }
        } else {
            // The row id returned by the insert is narrowed to int before items are linked to it.
            int cardid = (int) myCardsDao.addMyCard(netWorkMC);
            for (MyCardItem mycardItem : netWorkMC.getCarditem()) {

                myCardItemDao.addMyCardItem(cardid, mycardItem);
            }
            String ismycard = "1";
            String opttype = "1";
            String tempStr;
            if (sb.length() == 0) {
                tempStr = "" + bucUuid + "," + ismycard + "," + opttype + "," + data;
            } else {
                tempStr = "\t" + bucUuid + "," + ismycard + "," + opttype + "," + data;

            }
            sb.append(tempStr);
        }
    }

    /**
     * Applies one type 2 entry to the card holder tables; unlike cardType1 there is no version
     * check, so an existing holder is always overwritten.
     */
    public void cardType2(CardHolderDao cardholderDao, CardHolderItemDao cardHolderItemDao, String jsonData, String bucUuid,
                          int version, StringBuffer sb, int i, int size, String data) {

        CardHolder netWorkCH = JsonUtils.parseExchangeJsonToCardHolder(jsonData);
        UuidAndVersion uv = cardholderDao.getUuidAndVersionByCarduuid(bucUuid);
        if (uv != null) {
            // The stored holder is read before the update so its id and old items can be replaced.
            CardHolder cardHolder = cardholderDao.getCardHolderByUuid(bucUuid);
            cardholderDao.updateCardHolder(netWorkCH);
            cardHolderItemDao.deleteCardHolderItem(cardHolder);
            cardHolderItemDao.addCardHolderItems(cardHolder.getId(), netWorkCH.getCarditems());
            // Holder records use ismycard "0", which separates them from my-card records in the
            // same log.
            String ismycard = "0";
            String opttype = "2";
            String tempStr;
            if (sb.length() == 0) {
                tempStr = "" + bucUuid + "," + ismycard + "," + opttype + "," + data;

            } else {
                tempStr = "\t" + bucUuid + "," + ismycard + "," + opttype + "," + data;
            }
            sb.append(tempStr);
        } else {
            // The row id returned by the insert is narrowed to int before the items are linked to
            // it.
            int cardHolderId = (int) cardholderDao.addCardHolder(netWorkCH);
            cardHolderItemDao.addCardHolderItems(cardHolderId, netWorkCH.getCarditems());
            String ismycard = "0";
            String opttype = "1";
            String tempStr;
            if (sb.length() == 0) {
                tempStr = "" + bucUuid + "," + ismycard + "," + opttype + "," + data;

            } else {
                tempStr = "\t" + bucUuid + "," + ismycard + "," + opttype + "," + data;

            }
            sb.append(tempStr);
        }
    }

    /**
     * Marks the progress dialog done and gives it an empty callback, so a dialog that completes
     * after this fragment is destroyed sends no broadcast or toast; a restore that finishes later
     * still sets its own callback again in tempRecover.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialogFragment != null) {
            dialogFragment.myflag = true;
            dialogFragment.setCallBack(new Runnable() {

                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * adapters is assigned only in onLoad after a non-empty response, so call this only after such
     * a load.
     */
    public int getHistoryRecCount() {
        return adapters.getCount();
    }
}
