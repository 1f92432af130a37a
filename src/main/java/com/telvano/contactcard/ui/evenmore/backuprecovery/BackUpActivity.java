/*
 * Shows how many cards are stored locally, the latest cloud backup's count and time, and a badge
 * with how many cards the next backup would send, and it runs the backup upload itself. initData
 * counts local cards, loads their uuid/version lists on worker threads and queries the cloud
 * backup list; each finishing step sets its ready flag and broadcasts the show-badge action, and
 * ShowTextCicleReceiver starts the badge calculation only once both flags are set. A backup runs
 * from the confirm dialog to sendPostByUpLoadBackUp, a server sync, a reload of the local lists, a
 * fetch of the current backup's content and dealData, which compares cloud and local entries by
 * uuid and version and uploads the added, updated and deleted ones. The worker threads and the
 * callbacks share the native lists, backUpId and the two ready flags.
 */
package com.telvano.contactcard.ui.evenmore.backuprecovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.backup.Backupcontentobj;
import com.telvano.contactcard.bean.backup.Backupinfo;
import com.telvano.contactcard.bean.backup.UuidAndVersion;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.QueryBackupContentV2;
import com.telvano.contactcard.bean.bean_v2.req.QueryBackupListV2;
import com.telvano.contactcard.bean.bean_v2.req.UpLoadBackUpV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.evenmore.backuprecovery.dialog.BackGrounpDialogFragment;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.evenmore.dialog.BackupDialogFragment;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.view.badgeview.BGABadgeImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 备份与恢复界面
 */
public class BackUpActivity extends EvenMoreBaseActivity {

    /**
     * Inflated once, inside the registration guard of onCreateFrameLayoutView, and then handed to
     * initView, which looks up every child view from it.
     */
    private View view;
    private TextView tv_show_lastdate;
    private TextView tv_phone_datacount;
    private TextView tv_cloud_datacount;
    private Button btn_backup;
    private BackGrounpDialogFragment dialogFragment;
    /**
     * Both receivers are registered together in onCreateFrameLayoutView and unregistered together
     * in onDestroy.
     */
    private BackUpListBroadcastReceiver broadcast;
    /**
     * Both native lists are filled on a worker thread by initMcCh and filled again after a
     * successful sync; the add, delete, update and badge methods read them to compare against the
     * cloud entries.
     */
    private List<UuidAndVersion> nativeCardHolderList;// 本地名片夹
    private List<UuidAndVersion> nativeMyCardList;// 本地我的名片
    /**
     * Kept as the DAO's String and stays null until initPhoneData's worker sets it; it feeds both
     * the phone count text and the progress dialog created in sendPostByUpLoadBackUp.
     */
    private String myCardCount;//本地我的名片的数目
    private BGABadgeImageView iv_phone;
    /**
     * Stops a repeated onCreateFrameLayoutView call from registering the receivers a second time
     * or inflating a new layout.
     */
    private boolean isBackupRegister = false;
    /**
     * Set from the first entry of the backup list or from a successful upload response, and reset
     * to 0 by the clear broadcast; content queries send it as a string.
     */
    private int backUpId;// 备份id
    /**
     * The badge calculation and the backup button both wait until isLoadMcCh and isQueryList are
     * true, so the comparison never runs on half-loaded data.
     */
    private boolean isLoadMcCh = false;// 是否加载出本地数据
    private boolean isQueryList = false;// 是否查询出云端备份ID
    private ShowTextCicleReceiver redbroadcast;
    /**
     * Badge number: cards missing from the cloud plus cards whose version differs; deletions are
     * not part of it.
     */
    private int cardcount = 0;//备份与更新数量的名片数量

    @Override
    public String setTitle() {
        return "备份恢复";
    }

    @Override
    public View onCreateFrameLayoutView() {
        // Both receivers must be registered before initData runs, because initData's loaders
        // report completion by broadcasting the show-badge action.
        if (!isBackupRegister) {
            IntentFilter broadcastfilter = new IntentFilter();
            broadcastfilter.addAction("com.action.backuplist");
            broadcastfilter.addAction("com.action.backuplist.nonetword");
            broadcast = new BackUpListBroadcastReceiver();
            registerReceiver(broadcast, broadcastfilter);

            IntentFilter redfilter = new IntentFilter();
            redfilter.addAction("com.action.showtextcicle");
            redbroadcast = new ShowTextCicleReceiver();
            registerReceiver(redbroadcast, redfilter);

            isBackupRegister = true;
            // The layout is inflated only inside the guard; a later call returns the view inflated
            // the first time.
            view = View.inflate(this, R.layout.activity_backupdata, null);
        }
        return view;
    }

    @Override
    public void onInited() {
        // initView must run before initListener and initData, because both of them use the views
        // it looks up.
        initView(view);
        initRecovery();
        initListener();
        // The flags are cleared before loading starts, so the badge waits for this round's local
        // load and list query and not for values left from an earlier round.
        isLoadMcCh = false;
        isQueryList = false;
        initData();
    }
    /**
     * 计算需要备份的名片数量并更新小红点
     */
    public void initAndUpdateRed() {
        String uid = CommonUtil.getUserUid(this);
        // Fetches the content of the backup that backUpId names, so the badge is computed against
        // the current cloud state.
        QueryBackupContentV2 queryBackContent = new QueryBackupContentV2("YOUR_APP_ID", uid, backUpId + "", "0", CommonUtil.systemTime());

        HttpUtilsV2.getInstance().yzcApiReq(this, "https://card-service.example/mobile/card/queryBackupContentv2",
                queryBackContent, new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(final ResponseInfoV2 mPostBasic) {
                        // Only error code 1 counts as success; any other code and any transport
                        // failure clear the badge.
                        if (mPostBasic.getErrorcode() == 1) {
                            final ArrayList<Backupcontentobj> backupContent = mPostBasic.getBackupcontent();
                            // The comparisons loop over every local and cloud entry, so they run
                            // on a pool thread and only the badge update goes back to the UI
                            // thread.
                            ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty backup is compared with the local cards. An
                                    // empty or missing one makes every local card count as new.
                                    if (backupContent != null && backupContent.size() != 0) {
                                        // 不为0，则与本地数据比较
                                        int addcount = getCountByAddUuidAndVersion(backupContent);
                                        int updatecount = getCountByCompareUuidAndVersion(backupContent);
                                        // For example, two local cards missing from the cloud and
                                        // one card with a different version give a badge of 3.
                                        int redcount = addcount + updatecount;
                                        // The badge view and cardcount are changed only on the UI
                                        // thread.
                                        CommonUtil.runOnUiThead(new Runnable() {
                                            @Override
                                            public void run() {
                                                cardcount = redcount;
                                                LogUtil.i("onSuccess()比较:cardCount = " + cardcount);
                                                if (cardcount != 0) {
                                                    LogUtil.i("onSuccess()比较:显示");
                                                    iv_phone.showTextBadge(cardcount + "");
                                                } else {
                                                    LogUtil.i("onSuccess()比较:隐藏");
                                                    iv_phone.hiddenBadge();
                                                }
                                            }
                                        });
                                    } else {
                                        // 为0，则全部添加
                                        int addcount = getCountByAddBackUp();
                                        CommonUtil.runOnUiThead(new Runnable() {
                                            @Override
                                            public void run() {
                                                cardcount = addcount;
                                                LogUtil.i("onSuccess()添加:cardCount = " + cardcount);
                                                // 小红点
                                                if (cardcount != 0) {
                                                    LogUtil.i("onSuccess()添加:显示");
                                                    iv_phone.showTextBadge(cardcount + "");
                                                } else {
                                                    LogUtil.i("onSuccess()添加:隐藏");
                                                    iv_phone.hiddenBadge();
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                        } else {
                            // A server error code hides the badge and leaves it at zero.
                            cardcount = 0;
                            if (cardcount == 0) {
                                iv_phone.hiddenBadge();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode) {
                        // A network or HTTP failure is handled like a server error: count zero,
                        // badge hidden.
                        cardcount = 0;
                        if (cardcount == 0) {
                            iv_phone.hiddenBadge();
                        }
                    }

                });

    }

    /**
     * 数据填充、初始化
     */
    public void initData() {
        // 从本地加载数据
        initPhoneData();
        // Runs in parallel with the count load and the list query; the badge waits for both
        // initMcCh and queryBackupListV2 through their flags.
        initMcCh();
        // Also sets backUpId, which initAndUpdateRed and onQueryConList later send as the backup
        // to compare against.
        queryBackupListV2();// 查询备份id
    }

    /**
     * 获取本地名片夹及我的名片的uuid和version
     */
    private void initMcCh() {
        // Database reads stay off the UI thread; the results go into the shared native lists.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {

            @Override
            public void run() {
                MyCardsDao myCardDao = DaoFactory.createDao(MyCardsDao.class);
                CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                nativeCardHolderList = cardHolderDao.getAllUuidAndAllVersionByCardHolder();
                nativeMyCardList = myCardDao.getAllUuidAndAllVersionByMyCards();
                // The flag is set only after both lists are assigned, so the receiver never sees
                // it true while a list is still unread.
                isLoadMcCh = true;
                // 发送广播
                sendBroadcast(new Intent("com.action.showtextcicle"));
            }
        });
    }

    /**
     * Loads the count of the user's own cards for the phone count text; this count is what the
     * progress dialog is created with.
     */
    private void initPhoneData() {
        // 加载本地的数据
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {

            @Override
            public void run() {
                MyCardsDao MyCardsDao = DaoFactory.createDao(MyCardsDao.class);
                myCardCount = MyCardsDao.getCountByCards();
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // Appending "" turns a null count into the text "null" and never throws.
                        tv_phone_datacount.setText(myCardCount + "");
                    }
                });
            }
        });
    }


    /**
     * tv_update comes from the base activity; initRecovery makes it visible and relabels it as the
     * recovery entry.
     */
    private void initListener() {
        tv_update.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
    }

    private void initView(View view) {
        iv_phone = (BGABadgeImageView) view.findViewById(R.id.iv_phone);
        // Moves the badge inward so it sits on the phone icon and not at its edge.
        iv_phone.getBadgeViewHelper().setBadgeHorizontalMarginDp(10);
        tv_show_lastdate = (TextView) view.findViewById(R.id.tv_show_lastdate);
        tv_phone_datacount = (TextView) view.findViewById(R.id.tv_phone_datacount);
        tv_cloud_datacount = (TextView) view.findViewById(R.id.tv_cloud_datacount);
        btn_backup = (Button) view.findViewById(R.id.btn_backup);
        // Makes the last backup date bold without needing a bold typeface.
        tv_show_lastdate.getPaint().setFakeBoldText(true);
    }

    private void initRecovery() {
        // The base activity's update view is reused here as the recovery button.
        tv_update.setVisibility(View.VISIBLE);
        tv_update.setText("恢复");
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then adds the recovery and backup
        // actions.
        super.onClick(v);
        // Recovery opens only when checkUserIsRegist returns "0"; an empty or any other value
        // shows a login prompt instead.
        if (v.getId() == R.id.tv_evenmore_update) {
            String isRegist = CommonUtil.checkUserIsRegist(this);
            if (!TextUtils.isEmpty(isRegist)) {
                if (TextUtils.equals(isRegist, "0")) {
                    startActivity(new Intent(this, RecoveryNewActivity.class));
                } else {
                    ToastUtils.show("请先登录再进行操作");
                }
            } else {
                ToastUtils.show("请先登录再进行操作");
            }
        } else if (v.getId() == R.id.btn_backup) {
            // The confirm dialog opens only after both the local lists and the backup list have
            // loaded, because the upload compares against them.
            if (isLoadMcCh && isQueryList) {
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                BackupDialogFragment dialog = BackupDialogFragment.newInstance(this);
                dialog.setCancelable(false);
                // Network state is checked when the user confirms, not when the dialog opens, so a
                // connection lost in between still stops the upload.
                dialog.setCallBack(new Runnable() {
                    @Override
                    public void run() {
                        // 判断网络状况
                        boolean isConnected = CommonUtil.isNetConnected(BackUpActivity.this);
                        if (isConnected) {
                            sendPostByUpLoadBackUp(backUpId);
                        } else {
                            ToastUtils.show("请先连接网络再备份");
                        }
                    }
                });
                dialog.show(ft, "backup");

            } else {
                // 判断网络状况
                boolean isConnected = CommonUtil.isNetConnected(BackUpActivity.this);
                // When the data is not ready, the toast explains why: no network, not logged in,
                // or, for a logged-in user, local data still loading.
                if (isConnected) {
                    String isRegist = CommonUtil.checkUserIsRegist(this);
                    if (!TextUtils.isEmpty(isRegist)) {
                        if (TextUtils.equals(isRegist, "0")) {
                            ToastUtils.show("正在初始化本地数据");
                        } else {
                            ToastUtils.show("请先登录再备份");

                        }
                    } else {
                        ToastUtils.show("请先登录再备份");
                    }

                } else {
                    ToastUtils.show("请先连接网络再备份");
                }

            }
        }
    }

    // 向服务器请求进行备份
    private void sendPostByUpLoadBackUp(int backUpId) {
        // The login state is checked again here, because this method runs later, from the confirm
        // dialog's callback.
        String isRegist = CommonUtil.checkUserIsRegist(this);
        if (TextUtils.isEmpty(isRegist)) {
            ToastUtils.show("请先登录再备份");
            // 未登录
        } else {
            if (TextUtils.equals(isRegist, "0")) {
                // 请求上传备份
                final String uid = CommonUtil.getUserUid(BackUpActivity.this);
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The progress dialog is stored in a field, because every later outcome of the
                // sync, query and upload chain reaches it through dialogFragment.
                dialogFragment = BackGrounpDialogFragment.newInstance(myCardCount, 1);
                dialogFragment.setCancelable(false);
                // The dialog runs this runnable: sync from the last stored anchor for this uid
                // (default "0"), then query and upload the backup.
                dialogFragment.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // 同步
                        String anchor = ConfigPreUtil.getStringForFile(BackUpActivity.this,
                                "filename_sync", "lastanchor_" + uid, "0");
                        // The sync must finish before the comparison, so the local lists reflect
                        // what the server already has.
                        SyncUtils syncUtil = new SyncUtils(BackUpActivity.this);
                        GetSynclogV2 getSynclogV2 = new GetSynclogV2("YOUR_APP_ID", uid, anchor, CommonUtil.systemTime());
                        syncUtil.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {

                            @Override
                            public void successSyncRun(int errcode, String msg, String anchor) {
                                Log.i("TAG", "同步备份 successSyncRun");
                                // Runs inside the sync callback; the lists are read again here so
                                // the comparison sees the cards the sync just changed.
                                MyCardsDao myCardDao = DaoFactory.createDao(MyCardsDao.class);
                                CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                                nativeCardHolderList = cardHolderDao.getAllUuidAndAllVersionByCardHolder();
                                nativeMyCardList = myCardDao.getAllUuidAndAllVersionByMyCards();

                                CommonUtil.runOnUiThead(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends events 1 and 8 on the UI thread so that other
                                        // screens can respond to the finished sync.
                                        EventBus.getDefault().post(new MessageEvent(1));
                                        EventBus.getDefault().post(new MessageEvent(8));
                                        // 清除本地保存的备份数量
                                        ConfigPreUtil.setInt(BackUpActivity.this, "backupcount", 0);
                                        // Continues the chain: fetch the current backup's content,
                                        // then dealData compares it and uploads the changes.
                                        onQueryConList();
                                    }
                                });

                            }

                            @Override
                            public void fialSyncRun(int errcode, String msg) {
                                // Error code -3 skips the events but still resets the stored count
                                // and continues to the backup comparison.
                                if (errcode == -3) {
                                    CommonUtil.runOnUiThead(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("TAG", "errorcode = " + errcode + ",errormessage = " + msg);
                                            ConfigPreUtil.setInt(BackUpActivity.this, "backupcount", 0);
                                            onQueryConList();
                                        }
                                    });
                                } else if (errcode == -1) {
                                    // Error code -1 continues just like a successful sync, but
                                    // without reloading the native lists first.
                                    CommonUtil.runOnUiThead(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("TAG", "errorcode = " + errcode + ",errormessage = " + msg);
                                            EventBus.getDefault().post(new MessageEvent(1));
                                            EventBus.getDefault().post(new MessageEvent(8));
                                            // 清除本地保存的备份数量
                                            ConfigPreUtil.setInt(BackUpActivity.this, "backupcount", 0);
                                            onQueryConList();
                                        }
                                    });
                                } else {
                                    // 其他错误
                                    if (dialogFragment != null) {
                                        // Any other sync error ends the progress dialog with a
                                        // generic error toast and uploads nothing.
                                        dialogFragment.myflag = true;
                                        dialogFragment.setCallBack(new Runnable() {

                                            @Override
                                            public void run() {
                                                ToastUtils.show("系统或网络异常");
                                            }
                                        });
                                    }

                                }
                            }

                        });
                    }
                });
                dialogFragment.show(ft, "backup");
            } else {
                ToastUtils.show("请先登录再备份");
                // 未登录
            }
        }

    }

    // 比较云端与本地数据后上传备份
    public void dealData(final ArrayList<Backupcontentobj> backupContent) {
        // The comparison and the base64 card encoding read the database, so the whole method runs
        // on a pool thread.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                if (backupContent != null && backupContent.size() != 0) {
                    // 不为0，则与本地数据比较
                    final List<Backupcontentobj> addList = addUuidAndVersion(backupContent);
                    // Deletions are cloud entries whose uuid matches no local card in either list.
                    final List<Backupcontentobj> delList = deleteUUidAndVersion(backupContent);
                    final List<Backupcontentobj> updateList = compareUuidAndVersion(backupContent);

                    // When there is nothing to add, delete or update, no request is sent and the
                    // dialog ends with an already-up-to-date toast.
                    if ((addList.size() + delList.size() + updateList.size()) == 0) {
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogFragment != null) {
                                    dialogFragment.myflag = true;

                                    dialogFragment.setCallBack(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtils.show("已经是最新的备份");
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // A category with no entries is sent as an empty string, not left out.
                        String add = "";
                        String update = "";
                        String del = "";
                        if (addList.size() != 0) {
                            add = transformListToString(addList);
                        }
                        if (updateList.size() != 0) {
                            update = transformListToString(updateList);
                        }
                        if (delList.size() != 0) {
                            del = transformListToString(delList);
                        }
                        String uid = CommonUtil.getUserUid(BackUpActivity.this);
                        // One request carries all three categories, each packed by
                        // transformListToString.
                        final UpLoadBackUpV2 upLoadBackUpV2 = new UpLoadBackUpV2("YOUR_APP_ID", uid, add, update, del, CommonUtil.systemTime());
                        // The HTTP call goes back to the UI thread; the request object was built
                        // on the worker thread.
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                HttpUtilsV2.getInstance().yzcApiReq(BackUpActivity.this, "https://card-service.example/mobile/card/uploadBackupv2", upLoadBackUpV2, new HttpUtilsV2.HttpCallBack() {

                                    @Override
                                    public void onSuccess(final ResponseInfoV2 mPostBasic) {
                                        if (mPostBasic.getErrorcode() == 1) {
                                            // The new backup id is kept and the list is queried
                                            // again, which refreshes the cloud count, the date and
                                            // the badge.
                                            backUpId = mPostBasic.getBackupid();
                                            queryBackupListV2();
                                            // 备份成功
                                            if (dialogFragment != null) {
                                                dialogFragment.myflag = true;
                                                dialogFragment.setCallBack(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ToastUtils.show("名片备份成功");
                                                    }
                                                });
                                            }

                                        } else {
                                            // A server error ends the dialog with the server's own
                                            // error message.
                                            if (dialogFragment != null) {
                                                dialogFragment.myflag = true;
                                                dialogFragment.setCallBack(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ToastUtils.show(mPostBasic.getErrormessage());
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        // 服务器错误或网络不给力
                                        if (dialogFragment != null) {
                                            dialogFragment.myflag = true;

                                            dialogFragment.setCallBack(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ToastUtils.show("服务器错误或网络不给力");
                                                }
                                            });
                                        }
                                    }

                                });
                            }
                        });

                    }

                } else {
                    // 为0，则全部添加
                    final List<Backupcontentobj> addAllCardList = addBackUp();
                    // An empty or missing cloud backup means every local card is sent as an
                    // addition; with no local cards there is nothing to send.
                    if (addAllCardList.size() != 0) {
                        String add = transformListToString(addAllCardList);
                        String uid = CommonUtil.getUserUid(BackUpActivity.this);
                        // A first backup has nothing to update or delete, so those fields are
                        // empty strings.
                        final UpLoadBackUpV2 upLoadBackUpV2 = new UpLoadBackUpV2("YOUR_APP_ID", uid, add, "", "", CommonUtil.systemTime());
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                HttpUtilsV2.getInstance().yzcApiReq(BackUpActivity.this, "https://card-service.example/mobile/card/uploadBackupv2", upLoadBackUpV2, new HttpUtilsV2.HttpCallBack() {

                                    @Override
                                    public void onSuccess(final ResponseInfoV2 mPostBasic) {
                                        if (mPostBasic.getErrorcode() == 1) {
                                            backUpId = mPostBasic.getBackupid();
                                            queryBackupListV2();
                                            // 备份成功
                                            if (dialogFragment != null) {
                                                dialogFragment.myflag = true;

                                                dialogFragment.setCallBack(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ToastUtils.show("名片备份成功");
                                                    }
                                                });
                                            }

                                        } else {
                                            if (dialogFragment != null) {
                                                dialogFragment.myflag = true;
                                                dialogFragment.setCallBack(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ToastUtils.show(mPostBasic.getErrormessage());
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        // 服务器错误或网络不给力
                                        if (dialogFragment != null) {
                                            dialogFragment.myflag = true;

                                            dialogFragment.setCallBack(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ToastUtils.show("服务器错误或网络不给力");
                                                }
                                            });
                                        }
                                    }

                                });
                            }
                        });
                    } else {
                        // 本地没有名片可以备份
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                // With no local cards and no cloud content, the dialog ends
                                // without any request.
                                if (dialogFragment != null) {
                                    dialogFragment.myflag = true;

                                    dialogFragment.setCallBack(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtils.show("本地没有名片可以备份");
                                        }
                                    });
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Each entry becomes uuid,version,type,data, and entries are joined by tabs with none after
     * the last; for example, two entries give "A,4,1,<data>\tC,2,2,<data>", and an empty list
     * gives "".
     */
    public String transformListToString(List<Backupcontentobj> addList2) {
        // 隔开用的是tab
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < addList2.size(); i++) {
            Backupcontentobj backupContent = addList2.get(i);
            sb.append(backupContent.getUuid() + ",");
            sb.append(backupContent.getVersion() + ",");
            sb.append(backupContent.getType() + ",");
            // The last entry gets no tab after it, so splitting on tabs never yields an empty last
            // record.
            if (i == addList2.size() - 1) {
                sb.append(backupContent.getData());
            } else {
                sb.append(backupContent.getData() + "\t");
            }

        }
        return sb.toString();
    }

    // 添加备份
    private List<Backupcontentobj> addBackUp() {
        // Type 1 marks the user's own cards and type 2 marks card-holder entries; own cards come
        // first in the result.
        List<Backupcontentobj> addBackupList = new ArrayList<Backupcontentobj>();
        if (nativeMyCardList.size() != 0) {
            for (UuidAndVersion nativeCard : nativeMyCardList) {
                Backupcontentobj bucObj = new Backupcontentobj();
                bucObj.setUuid(nativeCard.getUuid());
                bucObj.setVersion(nativeCard.getVersion());
                bucObj.setType(1);
                bucObj.setData(getMyCardsJsons(nativeCard.getUuid()));
                addBackupList.add(bucObj);
            }
        }
        if (nativeCardHolderList.size() != 0) {
            for (UuidAndVersion nativeCard : nativeCardHolderList) {
                Backupcontentobj bucObj = new Backupcontentobj();
                bucObj.setUuid(nativeCard.getUuid());
                bucObj.setVersion(nativeCard.getVersion());
                bucObj.setType(2);
                bucObj.setData(getCardHoldersJsons(nativeCard.getUuid()));
                addBackupList.add(bucObj);
            }
        }
        return addBackupList;
    }
    // 对于添加红点的计算
    private int getCountByAddBackUp() {
        // Counts the entries in both native lists; for example, 3 own cards and 5 holder cards
        // give 8.
        int addcount = 0;
        if (nativeMyCardList.size() != 0) {
            for (UuidAndVersion nativeCard : nativeMyCardList) {
                addcount++;
            }
        }
        if (nativeCardHolderList.size() != 0) {
            for (UuidAndVersion version : nativeCardHolderList) {
                addcount++;
            }
        }
        return addcount;
    }
    // 添加本地有，云端没有的备份
    private List<Backupcontentobj> addUuidAndVersion(ArrayList<Backupcontentobj> list) {
        // For each local uuid the inner loop either breaks on a cloud match or, on reaching the
        // last cloud index without one, adds the card; with local A,B and cloud B,C only A is
        // added.
        List<Backupcontentobj> addBackupList = new ArrayList<Backupcontentobj>();
        // 共同点是本地有，服务器没有
        for (UuidAndVersion nativeCard : nativeMyCardList) {
            for (int i = 0; i < list.size(); i++) {
                Backupcontentobj buContent = list.get(i);
                // 云端也有的跳过
                if (nativeCard.getUuid().equals(buContent.getUuid())) {
                    break;
                }
                // Reaching the last index without a break means no cloud entry has this uuid.
                if (i == list.size() - 1) {
                    // 证明没有
                    Backupcontentobj bucObj = new Backupcontentobj();
                    bucObj.setUuid(nativeCard.getUuid());
                    bucObj.setVersion(nativeCard.getVersion());
                    bucObj.setType(1);
                    bucObj.setData(getMyCardsJsons(nativeCard.getUuid()));
                    addBackupList.add(bucObj);
                }
            }
        }
        // The holder pass repeats the own-card check, marking its entries type 2.
        for (UuidAndVersion nativeCard : nativeCardHolderList) {
            for (int i = 0; i < list.size(); i++) {
                Backupcontentobj buContent = list.get(i);
                // 云端也有的跳过
                if (nativeCard.getUuid().equals(buContent.getUuid())) {
                    break;
                }
                if (i == list.size() - 1) {
                    // 证明没有
                    Backupcontentobj bucObj = new Backupcontentobj();
                    bucObj.setUuid(nativeCard.getUuid());
                    bucObj.setVersion(nativeCard.getVersion());
                    bucObj.setType(2);
                    bucObj.setData(getCardHoldersJsons(nativeCard.getUuid()));
                    addBackupList.add(bucObj);
                }
            }
        }
        return addBackupList;
    }
    // 对于添加红点的计算
    private int getCountByAddUuidAndVersion(ArrayList<Backupcontentobj> list) {
        // Counts the same entries that addUuidAndVersion would build, without encoding any card
        // data, so the badge costs less.
        int addcount = 0;
        // 共同点是本地有，服务器没有
        for (UuidAndVersion nativeCard : nativeMyCardList) {
            for (int i = 0; i < list.size(); i++) {
                Backupcontentobj buContent = list.get(i);
                // 云端也有的跳过
                if (nativeCard.getUuid().equals(buContent.getUuid())) {
                    break;
                }
                if (i == list.size() - 1) {
                    addcount++;
                }
            }
        }
        for (UuidAndVersion nativeCard : nativeCardHolderList) {
            for (int i = 0; i < list.size(); i++) {
                Backupcontentobj buContent = list.get(i);
                // 云端也有的跳过
                if (nativeCard.getUuid().equals(buContent.getUuid())) {
                    break;
                }
                if (i == list.size() - 1) {
                    addcount++;
                }
            }
        }
        return addcount;
    }

    // 服务器有，本地数据没有
    private List<Backupcontentobj> deleteUUidAndVersion(ArrayList<Backupcontentobj> list) {
        List<Backupcontentobj> deleteBackupList = new ArrayList<Backupcontentobj>();
        // With no local cards at all, every cloud entry is marked for deletion.
        if ((nativeCardHolderList.size() + nativeMyCardList.size()) == 0) {
            deleteBackupList.addAll(list);
        } else {
            // A cloud entry survives if its uuid matches a card in either local list; with cloud
            // B,C and local A,B, only C is marked for deletion.
            for (Backupcontentobj bucObj : list) {// 服务器的数据
                boolean flag = false;
                String bucUuid = bucObj.getUuid();
                // 服务器有 , 而本地数据库没有的就是删除的名片
                if (nativeMyCardList.size() != 0) {
                    for (UuidAndVersion mcUV : nativeMyCardList) {
                        String mcUuid = mcUV.getUuid();
                        if (mcUuid.equals(bucUuid)) {
                            flag = true;
                            break;
                        }
                    }
                }

                if (nativeCardHolderList.size() != 0) {
                    for (UuidAndVersion chUV : nativeCardHolderList) {
                        String chUuid = chUV.getUuid();
                        if (chUuid.equals(bucUuid)) {
                            flag = true;
                            break;
                        }
                    }
                }
                // A uuid matched in the own-card pass skips the deletion; the holder pass can also
                // set the flag for it.
                if (flag) {
                    continue;
                } else {
                    // 将删除的加到列表中
                    deleteBackupList.add(bucObj);
                }

            }
        }
        return deleteBackupList;
    }

    // 云端与本地都有但版本不同的为更新
    private List<Backupcontentobj> compareUuidAndVersion(ArrayList<Backupcontentobj> list) {
        // Compares uuid matches and ignores which side holds the higher version; with cloud B at
        // version 3 and local B at version 4, B is sent with version 4 and its current local data.
        List<Backupcontentobj> updateBackupList = new ArrayList<Backupcontentobj>();
        // 服务器的UUID 和 version
        for (Backupcontentobj backupObj : list) {
            String backupUuid = backupObj.getUuid();
            int backupVersion = backupObj.getVersion();
            // 本地名片备份
            for (UuidAndVersion mcUV : nativeMyCardList) {
                String uuid = mcUV.getUuid();
                int version = mcUV.getVersion();
                if (backupUuid.equals(uuid)) {
                    // Any difference counts, whether the local version is higher or lower than the
                    // cloud one.
                    if (backupVersion != version) {
                        // 添加本地数据
                        Backupcontentobj bucObj = new Backupcontentobj();
                        bucObj.setUuid(uuid);
                        // The local version and local data are sent, so the upload replaces the
                        // cloud copy with the local card.
                        bucObj.setVersion(version);
                        bucObj.setType(1);
                        // 需要传配置好的json
                        bucObj.setData(getMyCardsJsons(uuid));
                        updateBackupList.add(bucObj);
                    }
                }

            }
            // 本地名片夹备份
            for (UuidAndVersion chUV : nativeCardHolderList) {
                String uuid = chUV.getUuid();
                int version = chUV.getVersion();
                if (backupUuid.equals(uuid)) {
                    if (backupVersion != version) {
                        // 添加本地数据
                        Backupcontentobj bucObj = new Backupcontentobj();
                        bucObj.setUuid(uuid);
                        bucObj.setVersion(version);
                        bucObj.setType(2);
                        // 需要传配置好的json
                        bucObj.setData(getCardHoldersJsons(uuid));
                        updateBackupList.add(bucObj);
                    }
                }
            }
        }

        return updateBackupList;
    }
    //对于更新红点的计算
    private int getCountByCompareUuidAndVersion(ArrayList<Backupcontentobj> list) {
        // Counts the same matches as compareUuidAndVersion without building any entries.
        int updatecount = 0;
        for (Backupcontentobj backupObj : list) {
            String backupUuid = backupObj.getUuid();
            int backupVersion = backupObj.getVersion();
            // 本地名片备份
            for (UuidAndVersion mcUV : nativeMyCardList) {
                String uuid = mcUV.getUuid();
                int version = mcUV.getVersion();
                if (backupUuid.equals(uuid)) {
                    if (backupVersion != version) {
                        updatecount++;
                    }
                }

            }
            // 本地名片夹备份
            for (UuidAndVersion chUV : nativeCardHolderList) {
                String uuid = chUV.getUuid();
                int version = chUV.getVersion();
                if (backupUuid.equals(uuid)) {
                    if (backupVersion != version) {
                        updatecount++;
                    }
                }
            }
        }

        return updatecount;
    }

    // 备份列表查询
    public void queryBackupListV2() {
        // Each outcome below sets isQueryList and broadcasts, so a failed query never blocks the
        // badge or the backup button.
        String uid = CommonUtil.getUserUid(this);
        final QueryBackupListV2 queryBackupList = new QueryBackupListV2("YOUR_APP_ID", uid, CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(BackUpActivity.this, "https://card-service.example/mobile/card/queryBackupListv2", queryBackupList, new HttpUtilsV2.HttpCallBack() {

            @Override
            public void onSuccess(ResponseInfoV2 mPostBasic) {
                // Only the first entry of the backup list is used; it supplies the shown count,
                // the time and backUpId.
                if (mPostBasic.getErrorcode() == 1) {
                    ArrayList<Backupinfo> backupinfolist = mPostBasic.getBackupinfolist();
                    if (backupinfolist.size() != 0) {
                        // 进行数据的填充
                        Backupinfo backInfo = backupinfolist.get(0);
                        // 设置备份总数
                        int backUpCount = backInfo.getBackupcount();
                        // The cloud count and the date change only when the list has an entry; an
                        // empty list leaves both as they were.
                        tv_cloud_datacount.setText(backUpCount + "");
                        // 设置备份时间
                        long lasttime = backInfo.getBackuptimestamp();
                        tv_show_lastdate.setText(TimeUtils.secT2DateAndTimeStr(lasttime));
                        // The first entry's id becomes the backup that later content queries and
                        // comparisons use.
                        backUpId = backInfo.getBackupid();
                        isQueryList = true;
                        // 发送广播
                        sendBroadcast(new Intent("com.action.showtextcicle"));

                    } else {
                        LogUtil.i("数据为0");
                        // An empty list leaves backUpId unchanged but still marks the query as
                        // finished.
                        isQueryList = true;
                        // 发送广播
                        sendBroadcast(new Intent("com.action.showtextcicle"));
                    }

                } else {
                    // A server error shows the server's message and still marks the query as
                    // finished.
                    ToastUtils.show(mPostBasic.getErrormessage());
                    isQueryList = true;
                    // 发送广播
                    sendBroadcast(new Intent("com.action.showtextcicle"));
                }

            }

            @Override
            public void onFailure(int statusCode) {
                // A transport failure also marks the query as finished, so the badge check can
                // still run.
                ToastUtils.show("服务器错误或网络不给力");
                isQueryList = true;
                // 发送广播
                sendBroadcast(new Intent("com.action.showtextcicle"));
            }

        });

    }

    // 调用数据库获取名片JSON数据
    private String getMyCardsJsons(String uuid) {
        MyCardsDao myCardDao = DaoFactory.createDao(MyCardsDao.class);
        MyCardItemDao mCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        // The card is looked up by uuid, and its items are then loaded by the card's database id.
        MyCard card = myCardDao.getCardByUuid(uuid);
        List<MyCardItem> mycarditems = mCardItemDao.getAllMyCardItem(card.getId());
        List<JSONObject> carditem = new ArrayList<JSONObject>();
        for (MyCardItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        // The card and its item objects are combined into one JSON string before encoding.
        String json = JsonUtils.createExchangeGson(card, carditem);
        // 进行base64编码，同时转换成字符
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        // getBytes() uses the platform's default charset for the encoded bytes.
        return base64Json;
    }

    /**
     * Builds the same encoded JSON as getMyCardsJsons, but from the card-holder tables and their
     * exchange format.
     */
    private String getCardHoldersJsons(String uuid) {
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        List<JSONObject> carditem = new ArrayList<JSONObject>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        // 进行base64编码，同时转换成字符
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }

    /**
     * Handles two actions: a request to reload all data, and a disconnect that can also clear the
     * cloud state.
     */
    private class BackUpListBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context cont, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.action.backuplist")) {
                LogUtil.i("---收到了广播");
                // The flags are cleared at once, so the backup button and the badge wait for the
                // reload that follows.
                isLoadMcCh = false;
                isQueryList = false;
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The two-second sleep runs on a pool thread, so the reload is delayed
                        // without blocking the UI thread.
                        SystemClock.sleep(2000);
                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                // The badge is recomputed right away and again through the
                                // show-badge broadcast once both loads finish.
                                initData();
                                initAndUpdateRed();
                            }
                        });
                    }
                });
            } else if (action.equals("com.action.backuplist.nonetword")) {
                LogUtil.i("---收到了断开连接的广播");
                // Only an extra named "clear" with the value "clear" resets backUpId; the shown
                // cloud values below are reset either way.
                if ("clear".equals(intent.getStringExtra("clear"))) {
                    LogUtil.i("@@@clear成功");
                    // With the id reset, the badge is compared against the backup with id 0, and
                    // only when checkUserIsRegist returns "0".
                    backUpId = 0;
                    String isRegist = CommonUtil.checkUserIsRegist(BackUpActivity.this);
                    if (!TextUtils.isEmpty(isRegist)) {
                        if (TextUtils.equals(isRegist, "0")) {
                            initAndUpdateRed();
                        } else {
                            iv_phone.hiddenBadge();
                        }
                    } else {
                        iv_phone.hiddenBadge();
                    }

                }
                // The cloud count and the date are reset on every disconnect broadcast.
                tv_cloud_datacount.setText("0");
                tv_show_lastdate.setText("");
            }

        }
    }

    /**
     * Works like initAndUpdateRed's query, but its result goes to dealData for upload and its
     * failures end the progress dialog.
     */
    private void onQueryConList() {
        String uid = CommonUtil.getUserUid(BackUpActivity.this);
        QueryBackupContentV2 queryBackContent = new QueryBackupContentV2("YOUR_APP_ID", uid, backUpId + "", "0",
                CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(this, "https://card-service.example/mobile/card/queryBackupContentv2", queryBackContent, new HttpUtilsV2.HttpCallBack() {

            @Override
            public void onSuccess(final ResponseInfoV2 mPostBasic) {
                // The result can be null or empty; dealData treats both as a first backup.
                if (mPostBasic.getErrorcode() == 1) {
                    final ArrayList<Backupcontentobj> backupContent = mPostBasic.getBackupcontent();
                    dealData(backupContent);
                } else {
                    // A query error ends the dialog with the server's message, and no upload is
                    // tried.
                    if (dialogFragment != null) {
                        dialogFragment.myflag = true;
                        dialogFragment.setCallBack(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.show(mPostBasic.getErrormessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // A transport failure ends the dialog with a generic network error toast.
                if (dialogFragment != null) {
                    dialogFragment.myflag = true;
                    dialogFragment.setCallBack(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.show("服务器错误或网络不给力");
                        }
                    });
                }
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //关闭dialog运行一段Runnable
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same pattern as the backup outcomes: the open progress dialog gets myflag and a
        // callback, here one that only logs.
        if (dialogFragment != null) {
            dialogFragment.myflag = true;

            dialogFragment.setCallBack(new Runnable() {

                @Override
                public void run() {
                    LogUtil.i("onDestroy()");
                }
            });
        }
        // Unregistering here matches the registration done once in onCreateFrameLayoutView.
        unregisterReceiver(broadcast);
        unregisterReceiver(redbroadcast);
    }

    /**
     * Receives the show-badge action that initMcCh and queryBackupListV2 each send when they
     * finish.
     */
    private class ShowTextCicleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whichever loader finishes second finds both flags true and starts the badge
            // calculation.
            if ("com.action.showtextcicle".equals(intent.getAction())) {
                // 本地数据和云端备份都加载完成后才计算
                if (isLoadMcCh && isQueryList) {
                    // The badge is computed only when checkUserIsRegist returns "0"; an empty or
                    // any other value hides it.
                    String isRegist = CommonUtil.checkUserIsRegist(BackUpActivity.this);
                    if (!TextUtils.isEmpty(isRegist)) {
                        if (TextUtils.equals(isRegist, "0")) {
                            initAndUpdateRed();
                        } else {
                            iv_phone.hiddenBadge();
                        }
                    } else {
                        iv_phone.hiddenBadge();
                    }
                }
            }
        }
    }

}
