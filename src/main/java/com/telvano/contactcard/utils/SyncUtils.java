/*
 * Keeps the local card tables and the server's change log in step for one user id, and tracks
 * progress as an anchor string stored per user in a preferences file. getSyncData fetches the
 * server's full card set and then takes one of three paths: when the server anchor is "0" it
 * uploads every local card, when the local store is empty it inserts the server cards, and
 * otherwise it merges them through mergeCards and uploads the resulting log with setSyncLog.
 * getSyncLog applies incremental logs and falls back to getSyncData when the server answers -1,
 * while getSynclogByEditcardAll sends one local edit through tempSync. Database work runs on a
 * short thread pool inside SyncDao transactions. Results reach the caller through EndSyncRun,
 * mostly posted back to the UI thread.
 */
package com.telvano.contactcard.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.backup.UuidAndVersion;
import com.telvano.contactcard.bean.bean_v2.req.GetSyncDataV2;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.sync.bean.Syncdata;
import com.telvano.contactcard.bean.sync.bean.Synclogwithanchor;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.dao.RemarkExDao;
import com.telvano.contactcard.dao.SyncDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SyncUtils {
    /**
     * Log tag used by the insert and merge log lines below.
     */
    private static final String TAG = "TAG";
    /**
     * Used both as the request context for HttpUtilsV2 and for reading and writing the per-user
     * anchor in the "filename_sync" preferences file.
     */
    private Context context;
    /**
     * One Gson instance is reused for every card, holder and remark that is parsed here or handed
     * to SyncDao, including from pool threads; Gson instances may be shared between threads.
     */
    private Gson gson = new Gson();

    public SyncUtils(Context context) {
        this.context = context;
    }


    /**
     * 获取同步数据
     */
    public void getSyncData(final String uid, final EndSyncRun endSyncRun) {
        // Builds the full-data request from the user id and the current system time; the first
        // argument is the same fixed value that every request built in this class sends.
        final GetSyncDataV2 getSyncDataV2 = new GetSyncDataV2("10000", uid,
                CommonUtil.systemTime());

        // The callback picks its path from the server's errorcode and lastanchor; only errorcode 1
        // leads to local database work, and every other outcome ends in fialSyncRun.
        HttpUtilsV2.getInstance().yzcApiReqEx(context,
                "https://sync-server.example/mobile/card/getSyncDataExv2", getSyncDataV2, new
                        HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(final ResponseInfoV2 mPostBasic) {
                        // A null response body skips all branches and falls through to the generic
                        // failure at the end.
                        if (mPostBasic != null) {
                            // The anchor, message and code are read once and captured as finals,
                            // because the pool and UI-thread runnables below read them after
                            // onSuccess has returned.
                            final String lastanchor = mPostBasic.getLastanchor();
                            final String errormessage = mPostBasic.getErrormessage();
                            final int errorcode = mPostBasic.getErrorcode();
                            // errorcode 1 is the only success value; the anchor then selects the
                            // branch: null, "0", or any other string.
                            if (errorcode == 1) {
                                if (lastanchor == null) {
                                    // A missing anchor is stored as "0" under the per-user key,
                                    // but the callback still receives the null value, so callers
                                    // cannot rely on lastanchor being non-null here.
                                    ConfigPreUtil.setStringForFile(context,
                                            "filename_sync", "lastanchor_" + uid, "0");
                                    endSyncRun.successSyncRun(errorcode, errormessage,
                                            lastanchor);
                                } else if (TextUtils.equals(lastanchor, "0")) {        //同步置0时
                                    // Anchor "0" sends the other way: every local card is turned
                                    // into a log and uploaded. Reading all local tables happens on
                                    // a pool thread, not on the HTTP callback's thread.
                                    ThreadManager.getInstance().createShortPool().execute
                                            (new Runnable() { // 将本地数据全部转为接口字段，上传至服务器
                                                @Override
                                                public void run() {
                                                    // initSynclog reads the MyCard and CardHolder tables
                                                    // and returns an empty string when neither has rows,
                                                    // which selects the branch below.
                                                    final String synclog = initSynclog
                                                            (lastanchor);
                                                    if (TextUtils.isEmpty(synclog)) {  //没有数据，保存 lastanchor
                                                        // With nothing to upload, the anchor "0" is saved
                                                        // directly so the next sync starts from it.
                                                        ConfigPreUtil.setStringForFile
                                                                (context,
                                                                        "filename_sync",
                                                                        "lastanchor_" +
                                                                                uid, lastanchor);
                                                        // The callback is posted back to the UI thread
                                                        // because this code is running on a pool thread.
                                                        CommonUtil.runOnUiThead(new Runnable
                                                                () {
                                                            @Override
                                                            public void run() {
                                                                endSyncRun.successSyncRun
                                                                        (errorcode,
                                                                                errormessage,
                                                                                lastanchor);
                                                            }
                                                        });

                                                    } else {    //有数据，转为日志上传
                                                        // The upload carries the server's anchor "0" and the
                                                        // tab-separated log; setSyncLog later stores the
                                                        // anchor from its own response, not this one.
                                                        final SetSynclogV2 setSynclogV2 = new SetSynclogV2
                                                                ("10000", uid, lastanchor,
                                                                        CommonUtil.systemTime(),
                                                                        synclog,
                                                                        CommonUtil.systemTime());
                                                        SetSynclogV2 tempBean = setSynclogV2;
                                                        // setSyncLog is started from the UI thread; its
                                                        // result comes back through its own HTTP callback,
                                                        // which forwards to the same endSyncRun.
                                                        CommonUtil.runOnUiThead(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setSyncLog(tempBean, endSyncRun);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                } else {        //其他情况，与本地数据合并
                                    // Any other anchor means the server has data. The local row
                                    // counts then decide whether the server set is inserted as is
                                    // or merged with existing rows.
                                    ThreadManager.getInstance().createShortPool().execute(new
                                            Runnable() {
                                        @Override
                                        public void run() {
                                            final SyncDao syncDao = DaoFactory.createDao(SyncDao
                                                    .class);
                                            final MyCardsDao myCardsDao = DaoFactory.createDao
                                                    (MyCardsDao.class);
                                            final CardHolderDao cardHolderDao = DaoFactory
                                                    .createDao(CardHolderDao.class);
                                            final RemarkExDao remarkExDao = DaoFactory.createDao
                                                    (RemarkExDao.class);
                                            // Only the MyCard and CardHolder counts decide the
                                            // branch. Remarks do not count as local data, so a
                                            // store holding only remarks still takes the plain
                                            // insert path.
                                            final int mycardCount = myCardsDao
                                                    .getCountByMyCard();
                                            final int cardHolderCount = cardHolderDao
                                                    .getCountByCardHolder();
                                            // The remark count is only passed on to mergeCards,
                                            // where it decides whether the remark index pass runs.
                                            final int remarkExCount = remarkExDao.getCountByRemarkEx();
                                            // Each server entry carries a card uuid, an ismycard
                                            // flag and a Base64 card body; the same list feeds
                                            // both branches.
                                            final List<Syncdata> syncs = mPostBasic
                                                    .getSyncdata();
                                            if (mycardCount + cardHolderCount == 0) {    //本地查询mycard和cardholder 都为0，单独将同步的数据存进去
                                                // Every entry is handled inside one
                                                // setTransactionByWritableDatabase call, with the
                                                // same db handle for every lookup and insert, and
                                                // the anchor is saved only after the loop.
                                                syncDao.setTransactionByWritableDatabase(new
                                                        SyncDao.RunInterface() {
                                                    @Override
                                                    public void running(SQLiteDatabase db) {
                                                        // The lookup calls fill uav and it is reused across
                                                        // iterations; the ContentValues object is likewise
                                                        // shared by every insert in this loop.
                                                        UuidAndVersion uav = new UuidAndVersion();
                                                        ContentValues values = new ContentValues();
                                                        for (int i = 0; i < syncs.size(); i++) {
                                                            Syncdata syncdata = syncs.get(i);
                                                            String carduuid = syncdata
                                                                    .getCarduuid();
                                                            String ismycard = syncdata
                                                                    .getIsmycard();
                                                            // Flag "1" is a MyCard, "0" a CardHolder and "2" a
                                                            // remark; an entry with any other flag is skipped
                                                            // without error.
                                                            if (TextUtils.equals(ismycard, "1")) {
                                                                // The lookup fills uav for this uuid. An empty uuid
                                                                // together with version 0 is taken to mean that no
                                                                // local MyCard exists, and only then is the server
                                                                // card inserted.
                                                                uav = syncDao
                                                                        .getUuidAndVersionWhitMyCard
                                                                                (db, carduuid, uav);
                                                                if (TextUtils.isEmpty(uav
                                                                        .getUuid()) && uav
                                                                        .getVersion() == 0) {
                                                                    // The card body is Base64 of a JSON document. It is
                                                                    // decoded and turned into a String with the platform
                                                                    // default charset before SyncDao parses it with
                                                                    // gson.
                                                                    String json = new String
                                                                            (SecurityCoder
                                                                                    .base64Decoder(syncdata
                                                                                            .getCard()));
                                                                    syncDao.addMyCardBySyncData
                                                                            (db, gson, json,
                                                                                    values);
                                                                    Log.i(TAG, "$$$ MyCard添加成功");
                                                                    // Setting uav back to a null uuid and version 0
                                                                    // restores the empty state that the check above
                                                                    // compares against for the next entry.
                                                                    uav.initData(null, 0);
                                                                }
                                                            } else if (TextUtils.equals(ismycard,
                                                                    "0")) {
                                                                // Same presence check and insert as for MyCard, run
                                                                // against the CardHolder table.
                                                                uav = syncDao
                                                                        .getUuidAndVersionWhitCardHolder
                                                                                (db, carduuid, uav);
                                                                if (TextUtils.isEmpty(uav
                                                                        .getUuid()) && uav
                                                                        .getVersion() == 0) {
                                                                    String json = new String
                                                                            (SecurityCoder
                                                                                    .base64Decoder(syncdata
                                                                                            .getCard()));
                                                                    syncDao
                                                                            .addCardHolderBySyncData
                                                                                    (db, gson, json,
                                                                                            values);
                                                                    Log.i(TAG, "$$$ CardHolder添加成功");
                                                                    uav.initData(null, 0);
                                                                }
                                                            } else if (TextUtils.equals(ismycard,
                                                                    "2")) {     //备注处理
                                                                // Remarks are looked up as whole objects, and null
                                                                // means there is no local remark with this uuid.
                                                                RemarkEx rex = syncDao.getRemarkExByUuid(db, carduuid);
                                                                if (rex == null) {      //本地没有该备注
                                                                    String json = new String(SecurityCoder.base64Decoder(syncdata
                                                                            .getCard()));
                                                                    syncDao.addRemarkExBySyncData(db, gson, json, values); //存储备注信息
                                                                } else {        //本地有，则取最新的那个
                                                                    String json = new String(SecurityCoder
                                                                            .base64Decoder(syncdata
                                                                                    .getCard()));
                                                                    // The server copy is parsed here only to compare
                                                                    // creation times; the update call below receives the
                                                                    // raw JSON again.
                                                                    RemarkEx netRex = gson.fromJson(json, new TypeToken<RemarkEx>() {}.getType());
                                                                    // Both createtime strings must be decimal integers
                                                                    // within int range, otherwise parseInt throws
                                                                    // NumberFormatException out of this transaction
                                                                    // callback.
                                                                    int time = Integer.parseInt(rex.getCreatetime());
                                                                    // Example: a local time of 100 and a server time of
                                                                    // 150 replace the local remark, while equal times
                                                                    // keep the local one because the test is strictly
                                                                    // greater.
                                                                    int netTime = Integer.parseInt(netRex.getCreatetime());
                                                                    if (netTime > time) {       //网络更新的备注，需要保存
                                                                        syncDao.updateRemarkExBySyncData(db, gson, json, values);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // The anchor is saved and success reported only
                                                        // after every entry has been processed; the post is
                                                        // made from inside the transaction callback.
                                                        CommonUtil.runOnUiThead(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The key joins a fixed prefix with the uid, so each
                                                                // user keeps a separate anchor in the same
                                                                // preferences file.
                                                                ConfigPreUtil.setStringForFile
                                                                        (context,
                                                                                "filename_sync",
                                                                                "lastanchor_" +
                                                                                        uid,
                                                                                lastanchor);
                                                                endSyncRun.successSyncRun
                                                                        (errorcode,
                                                                                errormessage,
                                                                                lastanchor);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {                    //合并处理
                                                // mergeCards runs synchronously on this pool thread
                                                // and ends by calling merge with the log that the
                                                // index passes built up.
                                                mergeCards(syncDao, mycardCount, cardHolderCount,
                                                remarkExCount, syncs, new
                                                        Merge() {
                                                            @Override
                                                            public void merge(String str) {
                                                                Log.i(TAG,
                                                                        "SyncUtils:getSyncData:mergeCards:merge:str = " + str);
                                                                // An empty log means there is nothing to send back,
                                                                // so the server's anchor is stored unchanged and
                                                                // success is reported right away.
                                                                if (TextUtils.isEmpty(str)) {
                                                                    CommonUtil.runOnUiThead(new
                                                                            Runnable() {
                                                                                @Override
                                                                                public void run
                                                                                        () {
                                                                                    ConfigPreUtil
                                                                                            .setStringForFile
                                                                                                    (context,
                                                                                                            "filename_sync",
                                                                                                            "lastanchor_" +
                                                                                                                    uid,
                                                                                                            lastanchor);
                                                                                    endSyncRun
                                                                                            .successSyncRun
                                                                                                    (errorcode,
                                                                                                            errormessage,
                                                                                                            lastanchor);
                                                                                }
                                                                            });
                                                                } else {
                                                                    // A non-empty merge log is uploaded together with
                                                                    // the anchor just received; the stored anchor is
                                                                    // replaced later by the one in setSyncLog's
                                                                    // response.
                                                                    final SetSynclogV2
                                                                            setSynclogV2 = new
                                                                            SetSynclogV2
                                                                            ("10000",
                                                                                    uid, lastanchor,
                                                                                    CommonUtil
                                                                                            .systemTime(),
                                                                                    str,
                                                                                    CommonUtil
                                                                                            .systemTime());
                                                                    SetSynclogV2 tempBean =
                                                                            setSynclogV2;
                                                                    CommonUtil.runOnUiThead(new
                                                                            Runnable() {
                                                                                @Override
                                                                                public void run
                                                                                        () {
                                                                                    setSyncLog
                                                                                            (tempBean,
                                                                                                    endSyncRun);
                                                                                }
                                                                            });
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Any errorcode other than 1 is passed straight to the caller with
                                // the server's message, and nothing local changes.
                                endSyncRun.fialSyncRun(errorcode, errormessage);
                            }
                        } else {
                            // A null response body is reported with code 0 and an empty message,
                            // the same values used for transport failures.
                            endSyncRun.fialSyncRun(0, "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        // The HTTP status code is shown as a toast before the generic failure is
                        // reported.
                        ToastUtils.show("getSyncData:statusCode = " + statusCode);
                        endSyncRun.fialSyncRun(0, "");
                    }
                });
    }

    /**
     * 设置同步
     * errorcode 1 成功，成功时保存 lastanchor
     */
    public void setSyncLog(SetSynclogV2 setSynclogV2, final EndSyncRun endSyncRun) {
        // Uploads a log string. No thread switch happens here, so the callbacks run on whatever
        // thread HttpUtilsV2 calls back on.
        HttpUtilsV2.getInstance().yzcApiReqEx(context, "https://sync-server.example/mobile/card/setSyncLogExv2", setSynclogV2,
                new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        if (mPostBasic != null) {
                            int errorcode = mPostBasic.getErrorcode();
                            String errormessage = mPostBasic.getErrormessage();
                            String lastanchor = mPostBasic.getLastanchor();
                            // Only errorcode 1 changes the stored anchor; on failure the previous
                            // anchor stays as it was.
                            if (errorcode == 1) {
                                // The anchor in this response replaces the stored one. For
                                // example, an upload sent with anchor "0" ends by storing whatever
                                // anchor the server returns for it.
                                ConfigPreUtil.setStringForFile(context, "filename_sync",
                                        "lastanchor_" +
                                                setSynclogV2.getUid(), lastanchor);
                                endSyncRun.successSyncRun(errorcode, errormessage, lastanchor);
                            } else {
                                // Server-side failures forward the server's code and message
                                // unchanged.
                                endSyncRun.fialSyncRun(mPostBasic.getErrorcode(), mPostBasic
                                        .getErrormessage());
                            }
                        } else {
                            // A null body or a transport failure is reported with code 0 and an
                            // empty message.
                            endSyncRun.fialSyncRun(0, "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        endSyncRun.fialSyncRun(0, "");
                    }
                });
    }

    /**
     * 获取同步日志
     * errorcode 为 -1 时重新获取同步数据
     */
    public void getSyncLog(final GetSynclogV2 getSynclogV2, final EndSyncRun endSyncRun) {
        // The uid is read up front because the -1 fallback and SyncDao both need it after the
        // request has finished.
        final String uid = getSynclogV2.getUid();
        HttpUtilsV2.getInstance().yzcApiReqEx(context, "https://sync-server.example/mobile/card/getSyncLogExv2",
                getSynclogV2, new HttpUtilsV2
                        .HttpCallBack() {
                    @Override
                    public void onSuccess(final ResponseInfoV2 resp) {
                        if (resp != null) {
                            final int errorcode = resp.getErrorcode();
                            final String errormessage = resp.getErrormessage();

                            // errorcode 1 carries incremental logs, which are applied in one
                            // transaction on a pool thread.
                            if (errorcode == 1) {
                                ThreadManager.getInstance().createShortPool().execute(new
                                        Runnable() {
                                    @Override
                                    public void run() {
                                        // The log list is read on the pool thread, and SyncDao
                                        // receives it as is.
                                        final List<Synclogwithanchor> synclogwithanchors = resp
                                                .getSynclogwithanchor();
                                        final SyncDao syncDao = DaoFactory.createDao(SyncDao
                                                .class);
                                        syncDao.setTransactionByWritableDatabase(new SyncDao
                                                .RunInterface() {
                                            @Override
                                            public void running(SQLiteDatabase db) {
                                                // byGetSyncLog receives the context, the uid and the
                                                // logs, and reports the resulting anchor through
                                                // TempSyncLogRes; this method does not write the
                                                // anchor itself.
                                                syncDao.byGetSyncLog(context, db, gson, uid,
                                                        synclogwithanchors,
                                                        new SyncDao.TempSyncLogRes
                                                                () {
                                                            @Override
                                                            public void res(final String lastanchor) {
                                                                // The success callback carries the anchor from
                                                                // byGetSyncLog rather than a field of the response,
                                                                // and it is posted to the UI thread.
                                                                CommonUtil.runOnUiThead(new
                                                                        Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                endSyncRun
                                                                                        .successSyncRun
                                                                                                (errorcode,
                                                                                                        errormessage,
                                                                                                        lastanchor);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                });
                            } else if (errorcode == -1) {
                                // errorcode -1 falls back to a full getSyncData for the same uid,
                                // and its success or failure is forwarded unchanged to the caller.
                                getSyncData(uid, new EndSyncRun() {
                                    @Override
                                    public void successSyncRun(int errorcode, String errormessage,
                                                               String lastanthor) {
                                        endSyncRun.successSyncRun(errorcode, errormessage,
                                                lastanthor);
                                    }

                                    @Override
                                    public void fialSyncRun(int errorcode, String errormessage) {
                                        endSyncRun.fialSyncRun(errorcode, errormessage);
                                    }
                                });
                            } else if (errorcode == -3) {
                                // errorcode -3 and every other code besides 1 and -1 end in the
                                // same failure callback with the server's code and message.
                                endSyncRun.fialSyncRun(errorcode, errormessage);
                            } else {
                                endSyncRun.fialSyncRun(errorcode, errormessage);
                            }
                        } else {
                            // With no response body the generic failure is reported with code 0.
                            endSyncRun.fialSyncRun(0, "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        endSyncRun.fialSyncRun(0, "");
                    }
                });
    }


    /**
     * 网络获取更改日志后，对更改后本地的所有同步标识进行更改
     *
     * @param ismy     是否myCard
     * @param opt      保留
     * @param uuid     名片uuid
     * @param data     名片数据
     * @param getSynclogV2 同步日志请求
     */
    public void getSynclogByEditcardAll(final String ismy, final String opt, final String uuid, final String data,
                                        final GetSynclogV2 getSynclogV2, final EndSyncRun endSyncRun) {
        // Fetches the server's pending logs first. The edit described by ismy, opt, uuid and data
        // is then sent either merged with those logs or on its own.
        final String uid = getSynclogV2.getUid();
        HttpUtilsV2.getInstance().yzcApiReqEx(context, "https://sync-server.example/mobile/card/getSyncLogExv2",
                getSynclogV2, new HttpUtilsV2
                        .HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        // A null body ends the call early with the generic failure, posted to the
                        // UI thread like every other outcome of this method.
                        if (mPostBasic == null) {
                            CommonUtil.runOnUiThead(new Runnable() {
                                @Override
                                public void run() {
                                    endSyncRun.fialSyncRun(0, "");
                                }
                            });
                            return;
                        }
                        int errorcode = mPostBasic.getErrorcode();
                        final String errormessage = mPostBasic.getErrormessage();
                        // Only errorcode 1 continues; its log list decides whether a merge is
                        // needed.
                        if (errorcode == 1) {
                            final List<Synclogwithanchor> synclogwithanchors = mPostBasic
                                    .getSynclogwithanchor();
                            // With an empty log list there is nothing to merge, and the edit is
                            // uploaded at once with the server's anchor.
                            if(synclogwithanchors.size()!=0){
                                // A non-empty log list is merged with the edit in a transaction on
                                // a pool thread.
                                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This SyncDao is built directly from the context, whereas
                                        // the other methods get theirs from DaoFactory.
                                        final SyncDao syncDao = new SyncDao(context);
                                        syncDao.setTransactionByWritableDatabase(new SyncDao
                                                .RunInterface() {
                                            @Override
                                            public void running(SQLiteDatabase db) {
                                                // bySyncLogEditAll receives the edit, the logs, the
                                                // uid and the caller's callback, and returns a log
                                                // string and an anchor through
                                                // TempSyncLogEditAllRes.
                                                syncDao.bySyncLogEditAll(db, gson, synclogwithanchors, ismy, opt,
                                                        uuid, data, uid, endSyncRun, new SyncDao
                                                        .TempSyncLogEditAllRes() {
                                                    @Override
                                                    public void res(String str, String uid,
                                                                    String lastanchor,
                                                                    EndSyncRun endSyncRun) {
                                                        // tempSync uploads the log that bySyncLogEditAll
                                                        // produced, with the anchor it chose.
                                                        tempSync(str, uid, lastanchor, endSyncRun);
                                                    }
                                                });
                                            }
                                        });

                                    }
                                });
                            } else {
                                // Builds a one-record log in the same uuid,flag,opt,data form that
                                // initSynclog writes; for example, card X with flag "0" and opt
                                // "1" gives "X,0,1,<data>".
                                tempSync(uuid + "," + ismy + "," + opt + "," + data, uid,
                                        mPostBasic.getLastanchor(), endSyncRun);
                            }
                        } else {
                            // Server errors are forwarded with their code and message on the UI
                            // thread.
                            CommonUtil.runOnUiThead(new Runnable() {
                                @Override
                                public void run() {
                                    endSyncRun.fialSyncRun(errorcode, errormessage);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        // Transport failures are also posted to the UI thread, with code 0 and an
                        // empty message.
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                endSyncRun.fialSyncRun(0, "");
                            }
                        });
                    }
                });
    }

    /**
     * Uploads one prepared log string with the given anchor. On success it announces the change on
     * the event bus before calling the caller back; jsoncard is the whole log body, which may hold
     * several records.
     */
    private void tempSync(String jsoncard, final String uid, final String lastanchor, final EndSyncRun endSyncRun) {
        // The request object is built on the UI thread, and a second UI-thread post then starts
        // setSyncLog, so the upload begins only after this runnable has finished.
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                // The request is built in the same form as in getSyncData: fixed value, uid,
                // anchor, current time, log body and current time again.
                final SetSynclogV2 setSynclogV2 = new SetSynclogV2
                        ("10000", uid, lastanchor,
                                CommonUtil.systemTime(),
                                jsoncard,
                                CommonUtil.systemTime());
                SetSynclogV2 tempBean1 = setSynclogV2;
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        setSyncLog(tempBean1, new EndSyncRun() {
                            @Override
                            public void successSyncRun(int errorcode, String errormessage, String lastanthor) {
                                // Two MessageEvent objects with codes 8 and 1 are posted on the
                                // default EventBus, in that order, before the caller's success
                                // callback runs.
                                EventBus.getDefault().post(new MessageEvent(8));
                                EventBus.getDefault().post(new MessageEvent(1));
                                endSyncRun.successSyncRun(errorcode, errormessage, lastanthor);
                            }

                            @Override
                            public void fialSyncRun(int errorcode, String errormessage) {
                                // Failures skip the event bus and go straight to the caller.
                                endSyncRun.fialSyncRun(errorcode, errormessage);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 将本地所有名片数据转为同步日志，没有数据时返回空字符串
     */
    public String initSynclog(String lastanchor) {
        // Returns an empty string when both tables are empty; otherwise it returns one record per
        // card, joined by tab characters.
        String synclog = "";
        StringBuffer sb = new StringBuffer();
        MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
        MyCardItemDao mCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        // Only MyCard and CardHolder rows are exported; remarks are not part of this full log.
        List<MyCard> myCards = myCardsDao.getAllMyCard();
        List<CardHolder> cardHolders = cardHolderDao.getAllMyCardHolder();
        if ((myCards.size() + cardHolders.size()) > 0) {     //保证myCard和CardHolder 至少存在一个
            if (myCards.size() != 0) {     //有myCard，将myCard数据转为同步标识
                for (int i = 0; i < myCards.size(); i++) {
                    MyCard mycard = myCards.get(i);
                    String uuid = mycard.getUuid();
                    // Flag "1" marks a MyCard record, and the opttype field is always "1" in this
                    // method.
                    String ismycard = "1";
                    String opttype = "1";       //备用
                    // The data field is the Base64 exchange JSON for this uuid, built by
                    // getMyCardsJsons from the card and its item rows.
                    String data = getMyCardsJsons(myCardsDao, mCardItemDao, uuid);
                    String tempStr;
                    // A tab goes before every record except the first. For example, card A as a
                    // MyCard and card B as a CardHolder give "A,1,1,<a>\tB,0,1,<b>".
                    if (sb.length() == 0) {
                        tempStr = uuid + "," + ismycard + "," + opttype + "," + data;
                    } else {
                        tempStr = "\t" + uuid + "," + ismycard + "," + opttype + "," + data;
                    }
                    sb.append(tempStr);
                }
            }
            if (cardHolders.size() != 0) {     //有CardHolder，将CardHolder数据转为同步标识
                for (int i = 0; i < cardHolders.size(); i++) {
                    String uuid = cardHolders.get(i).getUuid();
                    // CardHolder records use flag "0" and continue the same buffer, so they always
                    // come after all MyCard records.
                    String ismycard = "0";
                    String opttype = "1";
                    String data = getCardHoldersJsons(cardHolderDao, cardHolderItemDao, uuid);
                    String tempStr;
                    if (sb.length() == 0) {
                        tempStr = uuid + "," + ismycard + "," + opttype + "," + data;
                    } else {
                        tempStr = "\t" + uuid + "," + ismycard + "," + opttype + "," + data;
                    }
                    sb.append(tempStr);
                }
            }
            synclog = sb.toString();
        }
        return synclog;
    }

    /**
     * Rebuilds one MyCard as exchange JSON, with one item object per stored MyCardItem, and
     * returns it Base64-encoded. The uuid must belong to an existing MyCard, because getId is
     * called on the lookup result.
     */
    public String getMyCardsJsons(MyCardsDao myCardDao, MyCardItemDao mCardItemDao,
                                  String uuid) {
        MyCard card = myCardDao.getCardByUuid(uuid);
        // Items are fetched by the card's row id, not by its uuid.
        List<MyCardItem> mycarditems = mCardItemDao.getAllMyCardItem(card.getId());
        List<JSONObject> carditem = new ArrayList<>();
        for (MyCardItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            // Each item becomes a JSON object built from its type, type description and value, and
            // the objects keep the order in which the DAO returned the items.
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeGson(card, carditem);
        // json.getBytes() uses the platform default charset; the encoded text becomes the last
        // field of a log record.
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }

    /**
     * Same construction as getMyCardsJsons, but it reads CardHolder and CardHolderItem rows and
     * uses the CardHolder form of the exchange JSON.
     */
    public String getCardHoldersJsons(CardHolderDao cardHolderDao, CardHolderItemDao cardHolderItemDao,
                                      String uuid) {
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card
                .getId());
        List<JSONObject> carditem = new ArrayList<>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }

    /**
     * 将服务器同步数据与本地数据合并，本地没有的名片直接添加，合并产生的日志通过 merge 回调返回
     */
    public void mergeCards(final SyncDao syncDao, final int myCount, final int chCount,final int rexCount, final List<Syncdata>
            syncs, final Merge merge) {
        // Keys join the uuid and the flag; for example, uuid "abc" with flag "1" gives "abc_1", so
        // the same uuid as a MyCard and as a CardHolder stays two entries. A repeated key keeps
        // the card body of the last entry.
        final Map<String, String> map = new HashMap<>();
        // The map and the buffer are shared by all three index passes, which receive both and may
        // change them before the insert loop below reads them.
        final StringBuffer sb = new StringBuffer();
        for (Syncdata sync : syncs) {
            String uuid = sync.getCarduuid();
            String imc = sync.getIsmycard();
            String cstr = sync.getCard();
            map.put(uuid + "_" + imc, cstr);
        }
        // Each index pass runs only when the matching local table has rows, each in its own
        // transaction, in the order MyCard, CardHolder, then remarks.
        if (myCount != 0) {
            syncDao.setTransactionByWritableDatabase(map, sb, new SyncDao.IndexInterface() {
                @Override
                public void running(SQLiteDatabase db, Map<String, String> map, StringBuffer sb) {
                    syncDao.indexsAllMyCard(db, gson, map, sb);
                }
            });
        }
        if (chCount != 0) {
            syncDao.setTransactionByWritableDatabase(map, sb, new SyncDao.IndexInterface() {
                @Override
                public void running(SQLiteDatabase db, Map<String, String> map, StringBuffer sb) {
                    syncDao.indexsAllCardHolder(db, gson, map, sb);
                }
            });

        }

        if(rexCount != 0) {
            syncDao.setTransactionByWritableDatabase(map, sb, new SyncDao.IndexInterface() {
                @Override
                public void running(SQLiteDatabase db, Map<String, String> map, StringBuffer sb) {
                    syncDao.indexsAllRemarkEx(db, gson, map, sb);
                }
            });
        }

        // 键的最后一位为 ismycard 标识
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries still in the map after the index passes are written as new local rows, each
            // in its own transaction.
            String key = entry.getKey();
            // Only the last character is read; for example, "abc_2" yields "2", which selects the
            // remark branch.
            String ismycard = key.substring(key.length() - 1, key.length());
            String cardstr = entry.getValue();
            // Decoded the same way as in getSyncData: Base64 body to a JSON string in the platform
            // default charset.
            String json = new String(SecurityCoder.base64Decoder(cardstr));
            if (TextUtils.equals(ismycard, "1")) {
                final MyCard netCard = gson.fromJson(json, new TypeToken<MyCard>() {
                }.getType());
                syncDao.setTransactionByWritableDatabase(new SyncDao.RunInterface() {
                    @Override
                    public void running(SQLiteDatabase db) {
                        // MyCard and CardHolder entries are added here with no presence check,
                        // whereas remarks are checked below.
                        syncDao.addMyCard(db, netCard);
                    }
                });
            } else if (TextUtils.equals(ismycard, "0")) {
                final CardHolder netCard = gson.fromJson(json, new TypeToken<CardHolder>() {
                }.getType());
                syncDao.setTransactionByWritableDatabase(new SyncDao.RunInterface() {
                    @Override
                    public void running(SQLiteDatabase db) {
                        syncDao.addCardHolder(db, netCard);
                    }
                });
            } else if (TextUtils.equals(ismycard, "2")) {
                final RemarkEx netRex = gson.fromJson(json, new TypeToken<RemarkEx>() {}.getType());
                syncDao.setTransactionByWritableDatabase(new SyncDao.RunInterface() {
                    @Override
                    public void running(SQLiteDatabase db) {
                        // A remark is added only when no row with its uuid exists, so a remark
                        // already present locally is left as it is.
                        int count = syncDao.getCountByRemarkUuid(db, netRex.getUuid());
                        if (count == 0) {
                            syncDao.addRemarkEx(db, netRex);
                        }
                    }
                });
            }
        }
        // merge runs on the calling thread with the collected log, which is empty when no pass
        // appended anything.
        merge.merge(sb.toString());
    }


    //同步回调
    public interface EndSyncRun {
        /**
         * Receives the server errorcode (1 on success), its message and an anchor; on
         * getSyncData's no-anchor path the anchor is null.
         */
        void successSyncRun(int errorcode, String errormessage, String lastanthor);

        /**
         * Code 0 with an empty message marks a transport failure or a missing response body; other
         * codes come from the server.
         */
        void fialSyncRun(int errorcode, String errormessage);
    }

    /**
     * Receives the log built by mergeCards; an empty string means there is nothing to upload and
     * the server anchor can be stored directly.
     */
    public interface Merge {
        void merge(String str);
    }
}
