/*
 * Stores, reads and deletes contact-card remarks through RemarkExDao and, when a Context has been
 * set, pushes each change to a sync server. Every local change reports success to its callback
 * right after the DAO call, then hands an upload to CommonUtil.runOnUiThead with a null callback,
 * so the caller never hears how the upload went. An upload first checks the network and the user's
 * registration. It then turns each remark into a comma-joined record with a Base64 JSON body and
 * sends it with setSyncLog from the stored last anchor. If that send fails with error code -1, a
 * second sync route is tried and its result goes to the callback.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.RemarkExDao;
import com.telvano.contactcard.dao.SyncDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.google.gson.Gson;

import java.util.List;

/**
 * 备注的增删改查工具类
 */
public class RemarkUtil {
    /**
     * The private constructor and the private, eagerly built instance mean every caller goes
     * through getInstance, so the static DAOs below are set before any instance method can run.
     */
    private RemarkUtil() {
    }

    private static RemarkUtil instance = new RemarkUtil();
    /**
     * These static fields are shared by the single instance and are replaced on every getInstance
     * call.
     */
    private static RemarkExDao rexDao;

    private static SyncDao syncDao;
    private static Gson gson;

    /**
     * Set only through setContext; while it is null, add, update and delete by uuid change the
     * local store but skip the server upload.
     */
    private Context context;

    /**
     * Each call builds fresh DAOs from DaoFactory and a new Gson into the static fields before
     * returning the same instance, so all holders of the instance use the newest DAOs.
     */
    public static RemarkUtil getInstance() {
        rexDao = DaoFactory.createDao(RemarkExDao.class);
        syncDao = DaoFactory.createDao(SyncDao.class);
        gson = new Gson();
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * The write comes first, then callback.success, then the OPT_ADD upload, so the callback
     * reflects only the local write.
     */
    public void addRemarkEx(final RemarkEx rex, RemarkExCallback callback) {
        rexDao.addRemarkEx(rex);
        if (callback != null) {
            callback.success();
        }

        if (context != null) {
            //上传同步服务器
            CommonUtil.runOnUiThead(new Runnable() {
                @Override
                public void run() {
                    // The null callback means network or registration problems during this upload
                    // are not passed back to the caller.
                    uploadRemarkEx(context, rex, OPT_ADD, null);
                }
            });
        }
    }

    /**
     * Follows the same order as addRemarkEx, but sends OPT_UPDATE so the server sees the record as
     * a change.
     */
    public void updateRemarkEx(final RemarkEx rex, RemarkExCallback callback) {
        rexDao.updateRemarkEx(rex);

        if (callback != null) {
            callback.success();
        }

        if (context != null) {
            //上传同步服务器
            CommonUtil.runOnUiThead(new Runnable() {
                @Override
                public void run() {
                    uploadRemarkEx(context, rex, OPT_UPDATE, null);
                }
            });
        }


    }

    public void deleteRemarkExByUuid(String uuid, RemarkExCallback callback) {

        // The remark is read before the delete so its fields can still build the OPT_DEL upload
        // record after the row is gone.
        final RemarkEx rex = rexDao.getRemarkExByUuid(uuid);
        rexDao.deleteRemarkExByUuid(uuid);

        if (callback != null) {
            callback.success();
        }

        if (context != null) {

            //上传同步服务器
            CommonUtil.runOnUiThead(new Runnable() {
                @Override
                public void run() {
                    uploadRemarkEx(context, rex, OPT_DEL, null);
                }
            });

        }

    }

    /**
     * The upload reads the remarks by card uuid before they are deleted; it returns at once if there
     * are none.
     */
    public void deleteRemarkExByCardUuid(String carduuid, RemarkExCallback callback) {
        uploadRemarkExByCard(context, carduuid, OPT_DEL, null);
        rexDao.deleteRemarkExByCarduuid(carduuid);
        // Success follows the local delete whatever the upload did, since the upload was given a
        // null callback.
        if (callback != null) {
            callback.success();
        }
    }

    /**
     * uploadRemarkExByCard calls size() on this result, so the DAO must return a list, even an
     * empty one, rather than null.
     */
    public List<RemarkEx> getRemarkExAll(String carduuid) {
        return rexDao.getRemarkExAllByCarduuid(carduuid);
    }


    public int getCountByCarduuid(String carduuid) {
        return rexDao.getCountByCarduuid(carduuid);
    }


    /**
     * 同步操作类型：新增，修改，删除
     */
    public static final String OPT_ADD = "1";
    public static final String OPT_UPDATE = "2";
    public static final String OPT_DEL = "3";
    /**
     * 同步数据类型：备注
     */
    public static final String ISM = "2";

    /**
     * In this class, success means the local change was made or the server accepted the upload.
     * fail means the -1 fallback sync failed, and error means there was no network or the user was
     * not registered.
     */
    public interface RemarkExCallback {
        void success();

        void fail();

        void error();
    }

    /**
     * 同步备注数据
     *
     * @param context
     * @param opt
     */
    public void uploadRemarkEx(final Context context, RemarkEx rex, final String opt, final RemarkExCallback callback) {
        // Each early exit reports error: no network, an empty registration check (logged as not
        // signed in), or any check value other than "0".
        boolean isNet = CommonUtil.isNetConnected(context);
        if (isNet) {
            final SyncUtils syncUtils = new SyncUtils(context);
            String check = CommonUtil.checkUserIsRegist(context);
            if (!TextUtils.isEmpty(check)) {
                if (TextUtils.equals(check, "0")) { //已经注册
                    final String uid = CommonUtil.getUserUid(context);
                    // The last anchor is kept per user in the "filename_sync" preferences under
                    // "lastanchor_" plus the uid, and is "0" when none is stored.
                    final String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0"); //开始时间

                    final String uuid = rex.getUuid();
                    final String opttype = opt;
                    String json = syncDao.getRemarkExJson(gson, rex.getUuid(), rex.getCarduuid(), rex.getCreatetime(), rex.getData());
                    json = SecurityCoder.base64Encoder(json.getBytes());
                    // A record is uuid, data type, operation and Base64 body joined by commas; for
                    // uuid "a1" and OPT_UPDATE it reads "a1,2,2," followed by the encoded JSON.
                    String synclog = uuid + "," + ISM + "," + opttype + "," + json;
                    // The encoded body is kept on its own because the fallback call below takes
                    // the record's parts one by one, not the joined line.
                    final String data = json;


                    // CommonUtil.systemTime is called separately for the fourth and the last
                    // argument.
                    SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime(), synclog, CommonUtil.systemTime());
                    syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                        @Override
                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                            if (callback != null) {
                                callback.success();
                            }

                        }

                        @Override
                        public void fialSyncRun(int errorcode, String errormessage) {
                            // Only error code -1 leads to the fallback through
                            // getSynclogByEditcardAll with the same anchor; any other failure code
                            // ends here without calling the callback.
                            if (errorcode == -1) {//批量上传
                                GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                syncUtils.getSynclogByEditcardAll(ISM, opttype, uuid, data, getSynclogV2, new SyncUtils.EndSyncRun() {
                                    @Override
                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor1) {
                                        if (callback != null) {
                                            callback.success();
                                        }
                                    }

                                    @Override
                                    public void fialSyncRun(int errorcode, String errormessage) {
                                        if (callback != null) {
                                            callback.fail();
                                        }
                                    }
                                });

                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.error();
                    }
                }
            } else {
                Log.i("TAG", "还没登录，不做async上报");
                if (callback != null) {
                    callback.error();
                }
            }
        } else {
            if (callback != null) {
                callback.error();
            }
        }
    }

    /**
     * Unlike uploadRemarkEx, an empty remark list returns before any network check and without
     * calling the callback.
     */
    public void uploadRemarkExByCard(final Context context, final String carduuid, final String opt, final RemarkExCallback callback) {
        List<RemarkEx> rexs = getRemarkExAll(carduuid);
        if (rexs.size() == 0) {
            return;
        }
        boolean isNet = CommonUtil.isNetConnected(context);
        if (isNet) {
            final SyncUtils syncUtils = new SyncUtils(context);
            String check = CommonUtil.checkUserIsRegist(context);
            if (!TextUtils.isEmpty(check)) {
                if (TextUtils.equals(check, "0")) { //已经注册
                    final String uid = CommonUtil.getUserUid(context);
                    final String lastanchor = ConfigPreUtil.getStringForFile(context, "filename_sync", "lastanchor_" + uid, "0"); //开始时间


                    // All of the card's remarks go in one request, with records joined by a tab.
                    // Two deletions give u1,2,3,B1, then a tab, then u2,2,3,B2, where B1 and B2
                    // are the Base64 bodies.
                    StringBuffer sb = new StringBuffer();
                    for (RemarkEx rex : rexs) {
                        // Each record's first field is the remark's own uuid, as in uploadRemarkEx.
                        String uuid = rex.getUuid();
                        String opttype = opt;
                        String json = syncDao.getRemarkExJson(gson, rex.getUuid(), rex.getCarduuid(), rex.getCreatetime(), rex.getData());
                        json = SecurityCoder.base64Encoder(json.getBytes());
                        String temp = uuid + "," + ISM + "," + opttype + "," + json;
                        if (sb.length() == 0) {
                            sb.append(uuid + "," + ISM + "," + opttype + "," + json);
                        } else {
                            sb.append("\t" + uuid + "," + ISM + "," + opttype + "," + json);
                        }

                    }
                    final String strs = sb.toString();

                    // The next anchor is taken once so that the first send and the retry below
                    // carry the same value.
                    final String nextabchor = CommonUtil.systemTime();
                    SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor, nextabchor, strs, CommonUtil.systemTime());//通过批量上传接口
                    syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                        @Override
                        public void successSyncRun(int errorcode, String errormessage, String lastanchor1) {
                            if (callback != null) callback.success();
                        }

                        @Override
                        public void fialSyncRun(int errorcode, String errormessage) {
                            // On error code -1 the sync log is first fetched from the stored
                            // anchor; the anchor returned by that fetch replaces the old one, and
                            // the same batch is sent again.
                            if (errorcode == -1) { //批量同步。
                                GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid, lastanchor, CommonUtil.systemTime());
                                syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
                                    @Override
                                    public void successSyncRun(int errorcode, String errormessage, String lastanchor2) {//获取成功
                                        Log.i("TAG", "删除同步成功");
                                        // Uses lastanchor2 from the fetch instead of the anchor
                                        // read from preferences, together with the unchanged
                                        // nextabchor and batch.
                                        SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid, lastanchor2, nextabchor, strs, CommonUtil.systemTime());
                                        syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                            @Override
                                            public void successSyncRun(int errorcode, String errormessage, String lastanchor1) {//上传成功
                                                if (callback != null) callback.success();
                                            }

                                            @Override
                                            public void fialSyncRun(int errorcode, String errormessage) {
                                                // A failed upload or fetch in the retry chain
                                                // reports fail.
                                                if (callback != null) callback.fail();//上传失败
                                            }
                                        });
                                    }

                                    @Override
                                    public void fialSyncRun(int errorcode, String errormessage) {
                                        if (callback != null) callback.fail();//同步失败
                                    }
                                });
                            }
                        }


                    });

                } else {
                    if (callback != null) {
                        callback.error();
                    }
                }
            } else {
                Log.i("TAG", "还没登录，不做async上报");
                if (callback != null) {
                    callback.error();
                }
            }
        } else {
            if (callback != null) {
                callback.error();
            }
        }
    }

    public interface UploadSyncCallback {

        void success();

        void fail();

        void error();

    }
}
