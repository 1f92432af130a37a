/*
 * Queues card-exchange work onto one shared background thread and hands each task to a callback
 * implemented by the calling screen. getInstance stores the passed context in one of two static
 * listener fields, depending on which nested interface it implements, and lazily creates the
 * single instance and its single-thread executor. runTypeRunable maps an integer type code to one
 * of the *Runable methods. Each of those wraps one listener call in a Runnable and submits it.
 * Because the executor has one worker, tasks run one at a time in submission order, and each reads
 * its listener field only when it runs.
 */
package com.telvano.contactcard.dao;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.bean.SingleThread;
import com.telvano.contactcard.bean.UserInfoStatus;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>Description:</p>
 * 声明单例模式
 *
 */
public class MultithreadingSingleThreadDao {
    /**
     * Volatile so that the double-checked null test in getInstance sees a fully built instance
     * when another thread created it.
     */
    private volatile static MultithreadingSingleThreadDao dao;
    /**
     * Created together with dao and never replaced, so every task from every caller shares this
     * one worker thread and its queue.
     */
    private static ExecutorService singThread;

    // 被动保存名片的类型
    public static final int PASSIVE_SAVE_CARDHOLDER = 0x00;
    // 主动保存名片的类型
    public static final int INITIATIVE_SAVE_CARDHOLDER = 0x01;
    // 初始跳转的类型
    public static final int INTENT_NEXT_PAGE = 0x02;
    /**
     * Like the three codes above, these are only dispatch keys for runTypeRunable; for example
     * GET_CARDHOLDER_JSON (3) leads to getCardholderJsonRunable with the bean's uuid.
     */
    public static final int GET_CARDHOLDER_JSON = 0x03;
    public static final int INIT_CARDHOLDER_AND_URL = 0x04;
    public static final int INIT_MYCARD = 0x05;
    public static final int GET_MYCARD_JSON = 0x06;

    /**
     * Static, so there is at most one listener of each kind at a time; a later getInstance call
     * with another implementing context replaces it, and tasks still queued then call the newer
     * one.
     */
    private static ExchangeCardActivityInterfase exchangeCardActivityInterfase;
    private static CardHolderInfoNewActivityInterfase cardHolderInfoNewActivityInterfase;

    private MultithreadingSingleThreadDao() {
    }

    /**
     * @param context
     *            声明接口,在调用需要用到回调函数的地方实现该接口
     */
    public static MultithreadingSingleThreadDao getInstance(Context context) {
        // The exchange interface is tested first, so a context implementing both interfaces is
        // stored only as the exchange listener, and one implementing neither leaves both fields
        // unchanged. This runs on every call, outside the lock.
        if (context instanceof ExchangeCardActivityInterfase)
            exchangeCardActivityInterfase = (ExchangeCardActivityInterfase) context;
        else if (context instanceof CardHolderInfoNewActivityInterfase)
            cardHolderInfoNewActivityInterfase = (CardHolderInfoNewActivityInterfase) context;
        if (dao == null) {
            synchronized (MultithreadingSingleThreadDao.class) {
                if (dao == null) {
                    dao = new MultithreadingSingleThreadDao();
                    // The executor is created inside the lock along with the instance, so it
                    // exists before dao becomes non-null for other threads.
                    singThread = Executors.newSingleThreadExecutor();
                }
            }
        }
        return dao;
    }

    /**
     * @param type
     * @param singleThreadBean
     *            解析type后,分发到对应的线程池
     */
    public void runTypeRunable(int type, SingleThread singleThreadBean) {
        // The class lock covers only choosing and queueing the task; the callback itself runs
        // later on the executor thread, outside this lock.
        synchronized (MultithreadingSingleThreadDao.class) {
            switch (type) {
                case PASSIVE_SAVE_CARDHOLDER:
                    // Every branch except INIT_MYCARD reads the bean, so a null bean throws
                    // NullPointerException for all other known types.
                    passiveSaveCardHolderRunable(singleThreadBean.getText(), singleThreadBean.getFrom());
                    break;
                case INITIATIVE_SAVE_CARDHOLDER:
                    initiativeSaveCardHolderRunable(singleThreadBean.getJid(), singleThreadBean.getUserInfoStatus(),
                            singleThreadBean.getSuccess(), singleThreadBean.getReceive(), singleThreadBean.getRemind(),
                            singleThreadBean.getSweetDialog());
                    break;
                case INTENT_NEXT_PAGE:
                    intentNextPageRunable(singleThreadBean.getUuid());
                    break;
                case GET_CARDHOLDER_JSON:
                    getCardholderJsonRunable(singleThreadBean.getUuid());
                    break;
                case INIT_CARDHOLDER_AND_URL:
                    initCardHolderAndUrlRunable(singleThreadBean.getCardid());
                    break;
                case INIT_MYCARD:
                    initMyCardRunable();
                    break;
                case GET_MYCARD_JSON:
                    getMycardJsonRunable(singleThreadBean.getUuid());
                    break;
                // Unknown type codes are ignored and queue nothing.
                default:
                    break;
            }
        }
    }

    /**
     * @param text
     * @param from
     *            被动保存名片
     */
    public void passiveSaveCardHolderRunable(String text, String from) {
        Runnable runnable = null;
        runnable = new Runnable() {
            @Override
            public void run() {
                // The field is read when the task runs, not when it is queued; if no exchange
                // listener is registered by then, the task does nothing.
                if (exchangeCardActivityInterfase != null)
                    exchangeCardActivityInterfase.passiveSaveCardHolder(text, from);
            }
        };
        if (runnable != null)
            singThread.execute(runnable);
    }

    /**
     * @param jid
     * @param sweetDialog
     *            主动保存名片
     */
    public void initiativeSaveCardHolderRunable(String jid, UserInfoStatus userInfoStatus, Button success,
                                                Button receive, TextView remind, SweetAlertDialog sweetDialog) {
        Runnable runnable = null;
        runnable = new Runnable() {
            @Override
            public void run() {
                // The buttons, text view and dialog are passed through unchanged, and the callback
                // receives them on the executor thread rather than on the caller's thread.
                if (exchangeCardActivityInterfase != null)
                    exchangeCardActivityInterfase.initiativeSaveCardHolder(jid, userInfoStatus, success, receive, remind,
                            sweetDialog);
            }
        };
        if (runnable != null)
            singThread.execute(runnable);
    }

    /**
     * @param uuid
     *            在单线程池中回调跳转下一页
     */
    public void intentNextPageRunable(String uuid) {
        Runnable runnable = null;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (exchangeCardActivityInterfase != null)
                    exchangeCardActivityInterfase.intentNextPage(uuid);
            }
        };
        if (runnable != null)
            singThread.execute(runnable);
    }

    /**
     * @param uuid
     *            在单线程池中回调获取名片夹json
     */
    public void getCardholderJsonRunable(String uuid) {
        Runnable runnable = null;
        runnable = new Runnable() {
            @Override
            public void run() {
                // Checks the card-holder listener, so this type does something only if a context
                // implementing CardHolderInfoNewActivityInterfase was passed to getInstance.
                if (cardHolderInfoNewActivityInterfase != null)
                    cardHolderInfoNewActivityInterfase.getCardholderJson2ByUuid(uuid);
            }
        };
        if (runnable != null)
            singThread.execute(runnable);
    }

    /**
     * @param uuid
     *            在单线程池中回调获取我的名片json
     */
    public void getMycardJsonRunable(String uuid) {
        Runnable runnable = null;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (cardHolderInfoNewActivityInterfase != null)
                    cardHolderInfoNewActivityInterfase.getMyCardJson2ByUuid(uuid);
            }
        };
        if (runnable != null)
            singThread.execute(runnable);
    }

    /**
     * @param cardid
     *            在单线程池中回调初始化名片夹和url
     */
    public void initCardHolderAndUrlRunable(int cardid) {
        Runnable runnable = null;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (cardHolderInfoNewActivityInterfase != null)
                    cardHolderInfoNewActivityInterfase.initCardHolderAndUrl(cardid);
            }
        };
        if (runnable != null)
            singThread.execute(runnable);
    }

    /**
     * 在单线程池中回调初始化我的名片信息
     */
    public void initMyCardRunable() {
        Runnable runnable = null;
        runnable = new Runnable() {
            @Override
            public void run() {
                // Although dispatched through the same switch as the card-holder types, this task
                // calls the exchange listener.
                if (exchangeCardActivityInterfase != null)
                    exchangeCardActivityInterfase.initMyCardInfo();
            }
        };
        if (runnable != null)
            singThread.execute(runnable);
    }

    /**
     * Implemented by a context passed to getInstance; its methods are called on the single
     * executor thread, one at a time.
     */
    public interface ExchangeCardActivityInterfase {
        void passiveSaveCardHolder(String text, String from);

        void initiativeSaveCardHolder(String jid, UserInfoStatus userInfoStatus, Button success, Button receive,
                                      TextView remind, SweetAlertDialog sweetDialog);

        void intentNextPage(String uuid);

        void initMyCardInfo();
    }

    /**
     * Its methods are reached through GET_CARDHOLDER_JSON, INIT_CARDHOLDER_AND_URL and
     * GET_MYCARD_JSON.
     */
    public interface CardHolderInfoNewActivityInterfase {
        void getCardholderJson2ByUuid(String uuid);

        void initCardHolderAndUrl(int cardid);

        void getMyCardJson2ByUuid(String uuid);
    }

}
