/*
 * Loads card uuids from the local DAOs, joins them into one comma-separated string, and posts it
 * to the queryYzxUpdateTimev2 endpoint in one of two ways. loadYzxUpdateTime reads every card
 * holder uuid on a pool thread after a 5 second pause. It then calls queryYzxUpdateTime on the UI
 * thread, which compares the newest returned update time with the "yzxUpdatetime" preference. When
 * the returned time is newer, it stores that time, sets "is_show_yzx_dot" and sends the yzx
 * red-dot broadcast. loadYzxShow takes the uuids from getAllUuidAndNotNativeByCardHolder and calls
 * queryYzxShow, which builds a YzxShowNewBean for each returned uuid whose card has a stored yzx
 * url.
 */
package com.telvano.contactcard.utils.savecard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.bean_v2.req.QueryYzxUpdateTimeV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.yzx.YzxShowNewBean;
import com.telvano.contactcard.bean.yzx.YzxUpdateTimeObj;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 一指秀展示的更新工具
 * 查询一指秀是否刷新
 * 展示一指秀的角标
 */
public class YzxUpdateTimeUtil {
    /**
     * 延迟5秒后查询名片夹中所有名片的一指秀更新时间
     * 有更新时发送一指秀角标广播
     * @param context
     */
    public static void loadYzxUpdateTime(final Context context) {
        // The work runs on a short pool thread because it sleeps and reads the database; only the
        // request itself is handed back to the UI thread.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks just this pool thread for 5 seconds before the card holder table is read.
                SystemClock.sleep(5000);
                CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
                List<String> uuidList = chDao.getAllUuidByCardHolder();

                // Joins the uuids with a comma before every element except the first, so
                // ["a","b","c"] gives "a,b,c" and an empty list gives "".
                StringBuffer buffer = new StringBuffer();
                for(int i=0;i<uuidList.size();i++){
                    if(i==0){
                        buffer.append(uuidList.get(i));
                    }else {
                        buffer.append(","+uuidList.get(i));
                    }
                }
                final String us = buffer.toString();
                // The request starts on the UI thread, and the empty check skips it when the card
                // holder has no uuids.
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(us)){
                            queryYzxUpdateTime(context,us);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the DAO's uuid list unchanged; loadYzxShow uses it as the source of uuids to query.
     */
    public static List<String> getAllUuidAndNotNativeByCardHolder(){
        CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
        List<String> uuidList = chDao.getAllUuidAndNotNativeByCardHolder();
        return uuidList;
    }

    /**
     * Same pass-through for the uuids stored in MyCardsDao.
     */
    public static List<String> getAllUuidByMyCards() {
        MyCardsDao mcDao = DaoFactory.createDao(MyCardsDao.class);
        List<String> uuidList = mcDao.getAllUuidByMyCards();
        return uuidList;
    }

    /**
     * 通过loadYzxShow()请求查询一指秀展示的接口
     * @param context
     */
    public static void loadYzxShow(final Context context){
        // Unlike loadYzxUpdateTime, this reads the DAO on the caller's thread and with no delay.
        List<String> uuidList = getAllUuidAndNotNativeByCardHolder();
        final StringBuffer buffer;
        // Builds the same comma-joined form by putting a comma after every element but the last.
        // An empty list leaves buffer null, so uuidStr stays "" and no request is posted.
        if(uuidList.size()!=0){
            buffer = new StringBuffer();
            for(int i=0;i<uuidList.size();i++){
                if(i==uuidList.size()-1){
                    buffer.append(uuidList.get(i));
                }else {
                    buffer.append(uuidList.get(i)+",");
                }
            }
        }else {
            buffer=null;
        }
        String uuidStr="";
        if(buffer!=null){
            uuidStr = buffer.toString();
        }
        final String s = uuidStr;
        if(!TextUtils.isEmpty(uuidStr)){
            // Only the request is moved to the UI thread; the string s was already built on the
            // calling thread.
            CommonUtil.runOnUiThead(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(s)){
                        queryYzxShow(context,s);
                    }
                }
            });
        }
    }

    /**
     * 查询一指秀展示的请求
     * @param context
     * @param uuidStr
     */
    private static void queryYzxShow(final Context context, String uuidStr) {
        // The request is sent only when checkUserIsRegist returns a non-empty session string;
        // otherwise the method returns without doing anything.
        String sess = CommonUtil.checkUserIsRegist(context);
        if(!TextUtils.isEmpty(sess)) {
            String uid = CommonUtil.getUserUid(context);
            // The timestamp is the current time in whole seconds as a decimal string, e.g.
            // 12345678 ms gives "12345".
            QueryYzxUpdateTimeV2 queryYzxUpdateTimeV2 = new QueryYzxUpdateTimeV2("10000",uid,uuidStr,System.currentTimeMillis()/1000+"");
            HttpUtilsV2.getInstance().yzcApiReq(context, "https://card-service.example/mobile/card/queryYzxUpdateTimev2", queryYzxUpdateTimeV2, new HttpUtilsV2.HttpCallBack() {
                @Override
                public void onSuccess(ResponseInfoV2 mPostBasic) {
                    CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
                    CardHolderItemDao chItemDao = DaoFactory.createDao(CardHolderItemDao.class);

                        int errorcode = mPostBasic.getErrorcode();
                        // Only errorcode 1 is processed; any other code ends the callback with
                        // nothing done.
                        if (errorcode == 1) {

                            List<YzxShowNewBean> yzxShowNewBeans = new ArrayList<>();
                            // Reads the list through getYzxupdatetimelist; queryYzxUpdateTime
                            // reads its list through getYzxUpdateTimeObj.
                            ArrayList<YzxUpdateTimeObj> yzxupdatetimelist = mPostBasic.getYzxupdatetimelist();
                            if (yzxupdatetimelist != null) {
                                for (int i = 0; i < yzxupdatetimelist.size(); i++) {
                                    // typeName is the item's position in the response list as
                                    // text, so the items are tagged "0", "1", "2" and so on in
                                    // response order.
                                    String typeName = String.valueOf(i);
                                    YzxUpdateTimeObj jsonObject = yzxupdatetimelist.get(i);
                                    if (jsonObject != null) {
                                        String uuid = jsonObject.getUuid();
                                        String yzxupdatetime = jsonObject.getYzxupdatetime();
                                        String viewcount = String.valueOf(jsonObject.getViewcount());
                                        String zancount = String.valueOf(jsonObject.getZancount());
                                        String coverurl = jsonObject.getCoverurl();
                                        // The stored yzx url decides whether a uuid is used: with
                                        // an empty one no bean is made.
                                        String yzxUrlByUuid = chDao.getYzxUrlByUuid(uuid);


                                        if(TextUtils.isEmpty(yzxUrlByUuid)){

                                        }else {
                                            // The local id is resolved from the uuid so that the
                                            // full CardHolder and its item rows can be read.
                                            int idByUuid = chDao.getIdByUuid(uuid);
                                            CardHolder cardById = chDao.getCardById(idByUuid);
                                            String backgroundurl = cardById.getBackgroundurl();
                                            String yzx = cardById.getYzxurl();
                                            LogUtil.i("一指秀 circle yzx = " + yzx);
                                            // Normalizes the yzx value. An http url is upgraded to
                                            // https, and an https url is kept as is. Any other
                                            // value is taken as an id for the yzx.jsp page. When
                                            // the background url is absolute, cid is added from
                                            // its "id" query parameter. For example, yzx "42" with
                                            // a background "...?id=7" gives yzx.jsp?id=42&cid=7;
                                            // without that parameter cid is left out.
                                            if (yzx.startsWith("http://")) {
                                                yzx =yzx.replace("http://","https://");
                                                LogUtil.i("一指秀 circle 替换过的 yzxurl = " + yzx);
                                            }else if(yzx.startsWith("https://")){

                                            }else {
                                                if(backgroundurl.startsWith("http://")||backgroundurl.startsWith("https://")){
                                                    Uri uri = Uri.parse(backgroundurl);
                                                    String cid = uri.getQueryParameter("id");
                                                    yzx = "https://card-service.example/mobile/yzx.jsp?id=" + yzx + (cid != null ? "&cid=" + cid : "");
                                                }else {
                                                    yzx = "https://card-service.example/mobile/yzx.jsp?id=" + yzx;
                                                }
                                            }
                                            LogUtil.i("一指秀 circle yzxurl = " + yzx);

                                            String headUrlByUuid = chDao.getHeadUrlByUuid(uuid);

                                            // Item type 1 is the one switchDes in VCardUtils
                                            // labels 姓名 and type 7 is 单位; only the first value of
                                            // each is kept, and an empty list leaves "".
                                            List<String> name = chItemDao.getFieldValueByCardIdAndType(idByUuid, 1);
                                            String nameStr = "";
                                            String comStr = "";
                                            if (name.size() != 0) {
                                                nameStr = name.get(0);
                                            }
                                            List<String> company = chItemDao.getFieldValueByCardIdAndType(idByUuid, 7);
                                            if (company.size() != 0) {
                                                comStr = company.get(0);
                                            }
                                            // Each bean joins the server counts and times with the
                                            // locally derived name, company, head url and
                                            // normalized yzx url.
                                            YzxShowNewBean yzxShowNewBean = new YzxShowNewBean(uuid, headUrlByUuid, nameStr, comStr,
                                                    yzx, yzxupdatetime, viewcount, zancount, typeName, "1", coverurl);
                                            yzxShowNewBeans.add(yzxShowNewBean);
                                        }
                                    }
                                }
                            }
                        }
                }

                @Override
                public void onFailure(int statusCode) {

                }
            });
        }
    }

    /**
     * 查询一指秀是否更新的请求
     * 控制一指秀角标的展示与否
     * @param context
     * @param uuidStr
     */
    private static void queryYzxUpdateTime(final Context context, String uuidStr) {
        // Uses the same session gate as queryYzxShow; without a session no request is made.
        String sess = CommonUtil.checkUserIsRegist(context);
        if(!TextUtils.isEmpty(sess)) {
            String uid = CommonUtil.getUserUid(context);
            // The timestamp here comes from CommonUtil.systemTime(), not from the seconds computed
            // in queryYzxShow.
            QueryYzxUpdateTimeV2 queryYzxUpdateTimeV2 = new QueryYzxUpdateTimeV2("10000",uid, uuidStr, CommonUtil.systemTime());
            HttpUtilsV2.getInstance().yzcApiReq(context, "https://card-service.example/mobile/card/queryYzxUpdateTimev2", queryYzxUpdateTimeV2, new HttpUtilsV2.HttpCallBack() {
                @Override
                public void onSuccess(ResponseInfoV2 mPostBasic) {
                    if(mPostBasic!=null){
                        int errorcode = mPostBasic.getErrorcode();
                        String errormessage = mPostBasic.getErrormessage();
                        if (errorcode == 1) {
                            // The list is final because the pool thread below reads it after the
                            // callback returns.
                            final ArrayList<YzxUpdateTimeObj> yzxTimeList = mPostBasic.getYzxUpdateTimeObj();
                            if(yzxTimeList!=null) {

                                // Parsing, comparing and the preference writes run on a pool
                                // thread, not on the thread that delivers the callback.
                                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (yzxTimeList.size() != 0) {
                                            if (yzxTimeList.size() > 1) {
                                                Integer[] cells = new Integer[yzxTimeList.size()];
                                                for (int i = 0; i < yzxTimeList.size(); i++) {
                                                    // Each yzxupdatetime must be an integer string,
                                                    // because Integer.parseInt turns it into the value
                                                    // to compare.
                                                    int updatetime = Integer.parseInt(yzxTimeList.get(i).getYzxupdatetime());
                                                    cells[i] = updatetime;
                                                }
                                                // 按更新时间降序排序，cells[0]为最新时间
                                                int temp = 0;
                                                // Worked example of the sort: [3, 9, 5] becomes [9,
                                                // 5, 3], so only cells[0] is compared below.
                                                for (int i = 0; i < cells.length - 1; i++) {
                                                    for (int j = 0; j < cells.length - i - 1; j++) {
                                                        if (cells[j] < cells[j + 1]) {
                                                            temp = cells[j];
                                                            cells[j] = cells[j + 1];
                                                            cells[j + 1] = temp;
                                                        }
                                                    }
                                                }
                                                // The stored time defaults to 0, and only a strictly
                                                // newer time counts. With 100 stored and cells[0] of
                                                // 120, it stores 120, sets the dot flag and
                                                // broadcasts; a later 120 changes nothing.
                                                int updatetime = ConfigPreUtil.getInt(context, "yzxUpdatetime", 0);
                                                if (updatetime < cells[0]) {
                                                    ConfigPreUtil.setInt(context, "yzxUpdatetime", cells[0]);
                                                    ConfigPreUtil.setBoolean(context, "is_show_yzx_dot", true);
                                                    sendBroadCastRedReceiver(context);
                                                }
                                            } else if (yzxTimeList.size() == 1) {
                                                int updatetime = ConfigPreUtil.getInt(context, "yzxUpdatetime", 0);
                                                int updatetime1 = Integer.parseInt(yzxTimeList.get(0).getYzxupdatetime());
                                                if (updatetime < updatetime1) {
                                                    ConfigPreUtil.setInt(context, "yzxUpdatetime", updatetime1);
                                                    ConfigPreUtil.setBoolean(context, "is_show_yzx_dot", true);
                                                    sendBroadCastRedReceiver(context);

                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // Any errorcode other than 1 is only logged; the preferences are left
                            // unchanged.
                            LogUtil.i("@@@queryYzxUpdateTime:yzxTimeResult != null");
                        }
                    }else{
                        // A null response is only logged.
                        LogUtil.i("@@@queryYzxUpdateTime:yzxTimeResult == null");
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    // A failed request leaves the stored time and dot flag as they were.
                    LogUtil.i("@@@URL_QUERY_YZX_UPDATE_TIME_V2:onFailure()");
                }
            });
        }
    }

    /**
     * 发送推荐版块角标的广播
     * @param context
     */
    public static void sendBroadCastRecoReceiver(Context context){
        // Sends a broadcast with no extras for the action "com.telvano.receiver.recoreceiver".
        context.sendBroadcast(new Intent("com.telvano.receiver.recoreceiver"));
    }

    /**
     * 一指秀角标展示的广播
     * @param context
     */
    public static void sendBroadCastRedReceiver(Context context){
        // The intent carries no extras; the new time and the dot flag live only in ConfigPreUtil
        // under "yzxUpdatetime" and "is_show_yzx_dot".
        context.sendBroadcast(new Intent("com.telvano.receiver.yzxredreceiver"));
    }
}
