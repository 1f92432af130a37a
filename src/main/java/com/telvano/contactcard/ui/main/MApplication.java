/*
 * Sets up process-wide state when the app starts. MultiDex is installed before onCreate. onCreate
 * then stores the application, its context, the main thread id and a main-thread Handler in static
 * fields, initialises location, crash handling, image loading and XMPP, and resets some preference
 * flags. Two XMPP message observers hand their work to a short-lived thread pool: one saves
 * message bodies as feedback rows, the other parses JSON into meeting messages, and each posts an
 * EventBus event after saving. A list of tracked activities lets exit() finish them all before
 * ending the process.
 */
package com.telvano.contactcard.ui.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.FeedBackBean;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.meeting.MeetingMsgBody;
import com.telvano.contactcard.bean.yzx.YzxShowNewBean;
import com.telvano.contactcard.dao.FeedBackDao;
import com.telvano.contactcard.dao.MeetingMsgDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.XMPPService;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.ImageUtils2;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LocationUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.MyCrashHandler;
import com.telvano.contactcard.utils.StorageUtils;
import com.telvano.contactcard.utils.location.AMapLocationUtil;
import com.telvano.contactcard.utils.xmpp.MessageObservable;
import com.telvano.contactcard.utils.xmpp.MessageObserver;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.utils.xmpp.XMPPInitializer;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class MApplication extends Application {

    protected String TAG = getClass().getSimpleName();

    /**
     * Activities registered through addActivity; exit() finishes each one still in the list. The
     * list has no locking of its own.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    
    //保存cardholer
    public static List<CardHolder> cardholderLists;
    public static List<MyCard> allMyCards;

    public static double longitude;//经度
    public static double latitude;//纬度
    
    public static String time;//时间

    public static int type;//类型
    public static boolean isAmapData;
    public static List<YzxShowNewBean> yzxShowNewBeans = new ArrayList<YzxShowNewBean>();
    public static LocationUtil locationUtil;//定位工具类
    public static AMapLocationUtil aMapLocationUtil;
 
    
    
    // 获取Application唯一实例对象
    public static MApplication instance;
    /**
     * onCreate stores the running application here, so calls made after it return that object;
     * only while instance is still null does this construct one itself.
     */
    public static MApplication getInstance() {
        if(instance == null){
            instance = new MApplication();
        }
        return instance;
    }

    // 把操作的activity加入销毁列表
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 把销毁的activity移出列表
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    // 关掉所有的Activity并且推出程序
    public void exit() {
        // Each tracked activity is asked to finish, then System.exit(0) ends the whole process, so
        // no code after a call to exit() in the caller runs.
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes kept in secondary dex
        // files can be loaded by the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance returns this object to anything called later in onCreate.
        instance = this;

        //屏蔽 9.0 以上频繁反射弹框
        closeAndroidPDialog();


        mContext = this;

        aMapLocationUtil = AMapLocationUtil.getInstance();//高德定位
        aMapLocationUtil.init(this);

        // 注冊异常崩溃处理器
         MyCrashHandler.getInstance().init();
         
        // onCreate runs on the main thread, so this records that thread's id, and the Handler
        // created next is bound to the main looper; other code can post UI work through
        // getMainHandler.
        mainTid = android.os.Process.myTid();
        mHandler = new Handler();

        // Both image loader helpers are configured with the application context before any
        // activity is created.
        ImageUtils.imageLoaderConfiguration(this);
        ImageUtils2.imageLoaderConfiguration(this);

        //启动服务
         XMPPInitializer.initialize(this);
        //通迅录显示与不显示的值
       ConfigPreUtil.setBoolean(this, "key_is_show_login",false);
       //通迅录点击了那一项
        ConfigPreUtil.setInt(this, "key_item",0);
        // Like the two values above, this is written on every process start, so
        // 'is_first_get_user_info' reads true again after each restart.
        ConfigPreUtil.setBoolean(this, "is_first_get_user_info", true);

       //消息添加
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
            @Override
            public void update(MessageObservable o, final Message message) {
                // This observer is registered under 112 and the next under 113. update only logs
                // and queues a pool task, so the database work runs off the thread that calls
                // update.
                LogUtil.i("---xmpp:message:resp:112---");
                // Copied into a final local so the pool task can still use the body after update
                // returns.
                final String etStr = message.getBody();
                LogUtil.i("---xmpp:message:body = " + etStr);

                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        FeedBackDao fbDao = DaoFactory.createDao(FeedBackDao.class);
                        // The time is kept in whole seconds: 12345678 ms divided by 1000 gives
                        // 12345, and the remainder is dropped.
                        FeedBackBean fbb = new FeedBackBean(1, new Date().getTime() / 1000, etStr);
                        fbDao.addFeedBack(fbb);
                        // Posted on the pool thread, and only after the insert has returned.
                        EventBus.getDefault().post(new MessageEvent(9));
                    }
                });

            }
        }, 112);

        //会议消息添加
        XMPPHelper.getInstance().registMessageObserver(new MessageObserver() {
            @Override
            public void update(MessageObservable o, Message message) {
                LogUtil.i("---xmpp:message:resp:113---");
                final String body = message.getBody();
                LogUtil.i("---xmpp:message:body = " + body);
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeetingMsgDao meetingMsgDao = DaoFactory.createDao(MeetingMsgDao.class);
                            // Parsing, conversion and the insert share one try block. Invalid JSON
                            // or any exception from them skips both the insert and the event, and
                            // only a log line records the failure.
                            JSONObject jsonObject = new JSONObject(body);
                            MeetingMsgBody meetingmsgbody = JsonUtils.parseMeetingMsgBody(jsonObject);
                            LogUtil.i("---xmpp:message:meetingmsgbody.toString() = " + meetingmsgbody.toString());
                            meetingMsgDao.addMeetingMsgBody(meetingmsgbody);
                            // The event carries the parsed object along with the code 20.
                            EventBus.getDefault().post(new MessageEvent(20, meetingmsgbody));
                            LogUtil.i("---xmpp:message:添加会议消息成功!");
                        } catch (Exception e) {
                            LogUtil.i("---xmpp:message:添加会议消息失败!");
                        }
                    }
                });

            }
        }, 113);
    }
    
    /**
     * Non-static inner class, so an instance of any subclass needs an enclosing MApplication;
     * onGetLatLong is package-private and does nothing unless overridden.
     */
    public abstract class LatLongListener{
    	void onGetLatLong(){
    		
    	}
    }

    public static Context mContext; // 全局Context环境
    private static int mainTid; // 主线程ID
    private static Handler mHandler; // 全局Handler

    /**
     * Returns null until onCreate has set mContext. getMainHandler is likewise null until then,
     * and getMainTid returns 0.
     */
    public static Context getContext() {
        return mContext;
    }
    public static Handler getMainHandler() {
        return mHandler;
    }
    public static int getMainTid() {
        return mainTid;
    }
    /**
     * Delegates to the XMPPHelper singleton; no binder is stored in this class.
     */
    public static XMPPService.XMPPBinder getXMPPBinder(){
        return XMPPHelper.getInstance().getXMPPBinder();
    }

    /**
     * 屏蔽 反射异常
     *
     */
    private void  closeAndroidPDialog(){
        try {
            // Each reflective step sits in its own try block. If the first one fails, for example
            // because the class is absent on this platform version, the second still runs;
            // failures are only printed.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver. Setting
            // mHiddenApiWarningShown to true on the returned object marks the hidden-API warning
            // as already shown for this process.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStorageVolume(){
        // Logs how many storage volumes StorageUtils reports, then each volume's path, removable
        // flag and state; it changes nothing.
        ArrayList<StorageUtils.Volume> list_volume = StorageUtils.getVolume(this);
        LogUtil.i("---list_volume.size() = " + list_volume.size());
        for(int i = 0; i < list_volume.size(); i++){
            LogUtil.i("path:" + list_volume.get(i).getPath() + "----removable:"+list_volume.get(i).isRemovable() +"---state:" + list_volume.get(i).getState());
        }
    }
}
