/*
 * Bound service that runs XMPP and user-info work on a single background HandlerThread. Clients
 * bind to get an XMPPBinder, and each binder call wraps its work in a Runnable. That Runnable is
 * sent to ServiceHandler with an arg1 code, and the handler runs it on the looper thread, so tasks
 * run one at a time in the order they were sent. onCreate builds the handler and looper, and
 * onDestroy quits the looper. Unbinding stops the service. The account-and-password login connects
 * through XMPPHelper, then queues a JSON greeting to a fixed JID.
 */
package com.telvano.contactcard.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.utils.AppUtilsV2;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONException;
import org.json.JSONObject;

/*与XMPP服务器交互*/
public class XMPPService extends Service {


    /**
     * Volatile because onCreate assigns it on the main thread while binder methods read it from
     * whichever thread calls them.
     */
    private volatile ServiceHandler mServiceHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return new XMPPBinder();
    }


    private String TAG = this.getClass().getSimpleName();
    protected SharedPreferences preferences;
    private volatile Looper mServiceLooper;
    private String mName = this.getClass().getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
        // The thread is started before getLooper, which blocks until the thread has prepared its
        // looper.
        HandlerThread thread = new HandlerThread("Service[" + mName + "]");
        thread.start();
        startForeground(5,new Notification());
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looper.quit drops messages still in the queue, so tasks queued but not yet started, such
        // as a pending logout, never run.
        mServiceLooper.quit();
        stopForeground(true);
        Log.e(TAG, "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind");
        // onUnbind is called once every client has unbound, so the service stops then; returning
        // the superclass result means onRebind is not used.
        this.stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * The lock only covers building and sending the message; the tasks still run in queue order on
     * the handler thread.
     */
    public synchronized void login(final AppUtilsV2.GetUserInfoCallBack getUserInfoCallBack) {
        Runnable task_login = new Runnable() {
            public void run() {
                AppUtilsV2.getInstance(XMPPService.this).getUserInfo(
                        getUserInfoCallBack);
            }
        };

        // obtainMessage takes a pooled Message whose target is already this handler.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 0;
        msg.obj = task_login;
        mServiceHandler.sendMessage(msg);

    }

    public void disConnectEx() {
        Runnable task_disConnectEx = new Runnable() {
            @Override
            public void run() {
                XMPPHelper.getInstance().disconnectEx();
            }
        };
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 5;
        msg.obj = task_disConnectEx;
        mServiceHandler.sendMessage(msg);
    }

    public synchronized void logout() {
        Runnable task_logout = new Runnable() {
            public void run() {
                XMPPHelper.getInstance().disconnect();
                Log.e(TAG, "ThreadId_logout: " + Thread.currentThread().getId());
            }
        };

        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 1;
        msg.obj = task_logout;
        mServiceHandler.sendMessage(msg);
    }

    public void sendMessage(final String userJID, final org.jivesoftware.smack.packet.Message message) {

        Runnable task_sendMessage = new Runnable() {
            public void run() {
                XMPPHelper.getInstance().sendMessage(userJID,
                        message);
                Log.e(TAG, "ThreadId_sendMessage: " + Thread.currentThread().getId());

            }
        };

        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 2;
        msg.obj = task_sendMessage;
        mServiceHandler.sendMessage(msg);

    }

    /**
     * Lets callers run any Runnable on the same serial thread, after every task already queued.
     */
    public void post(Runnable task) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 3;
        msg.obj = task;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Unlike login(callback), this overload connects directly with credentials and then sends a
     * greeting.
     */
    public void login(final String account, final String password) {
        Runnable task_login = new Runnable() {
            @Override
            public void run() {
                XMPPHelper.getInstance().connect(account, password);

                JSONObject js = new JSONObject();
                String json = null;
                try {
                    js.put("message", "hello");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body sent is {"message":"hello"}.
                json = js.toString();
                org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                message.setBody(json);
                message.setSubject("110");
                // This queues a second message with arg1 2. It runs only after this task returns,
                // since the handler thread is busy until then, so the send always follows the
                // connect.
                XMPPService.this.sendMessage(UrlConstants.JID_REMOTECARD_EXCHANGE, message);
            }
        };
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 4;
        msg.obj = task_login;
        mServiceHandler.sendMessage(msg);

    }

    public interface IXMPPBinder {
        void login();

        void logout();

        void sendMessage(String userJID, org.jivesoftware.smack.packet.Message message);

        void post(Runnable task);

        void login(String account, String password);

        void disConnectEx();
    }

    /**
     * A new binder is made on each onBind, and every method forwards to the service's method of
     * the same name.
     */
    public class XMPPBinder extends Binder implements IXMPPBinder {
        private AppUtilsV2.GetUserInfoCallBack getUserInfoCallBack;

        /**
         * Stores the callback that login() passes to AppUtilsV2; the value kept is the
         * getUserInfoCallBack argument, since it is assigned last.
         */
        public void setGetUserInfoCallBack(
                Context attach, AppUtilsV2.GetUserInfoCallBack getUserInfoCallBack) {
            if (attach instanceof AppUtilsV2.GetUserInfoCallBack) {
                this.getUserInfoCallBack = (AppUtilsV2.GetUserInfoCallBack) attach;
            }
            this.getUserInfoCallBack = getUserInfoCallBack;
        }

        /**
         * 通过AppUtilsV2从服务器获取用户信息，结果回调给getUserInfoCallBack。
         * <p/>
         * 前提：必须调用setGetUserInfoCallBack方法，为getUserInfoCallBack赋值。
         */
        public synchronized void login() {
            XMPPService.this.login(getUserInfoCallBack);
        }

        public synchronized void logout() {
            XMPPService.this.logout();
        }

        public void sendMessage(String userJID, org.jivesoftware.smack.packet.Message message) {
            XMPPService.this.sendMessage(userJID, message);
        }

        public void post(Runnable task) {
            XMPPService.this.post(task);
        }

        public synchronized void login(String account, String password) {
            XMPPService.this.login(account, password);

        }

        public void disConnectEx() {
            XMPPService.this.disConnectEx();
        }
    }


    /**
     * Each known arg1 code, from 0 to 5, casts msg.obj to a Runnable and runs it; a message with
     * any other code is dropped without running.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    Runnable tast_login = (Runnable) msg.obj;
                    tast_login.run();
                    break;
                case 1:
                    Runnable tast_logout = (Runnable) msg.obj;
                    tast_logout.run();
                    break;
                case 2:
                    Runnable task_sendMessage = (Runnable) msg.obj;
                    task_sendMessage.run();
                    break;
                case 3:
                    Runnable task_post = (Runnable) msg.obj;
                    task_post.run();
                    break;
                case 4:
                    Runnable tast_login_1 = (Runnable) msg.obj;
                    tast_login_1.run();
                    break;
                case 5:
                    Runnable task_disConnectEx = (Runnable) msg.obj;
                    task_disConnectEx.run();
                    break;
                default:
                    break;
            }
        }
    }
}
