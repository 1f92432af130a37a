/*
 * Starts and binds XMPPService, passes its binder to XMPPHelper once bound, and installs the
 * status listener that reacts to connection changes. On AUTHENTICATED it broadcasts the backup
 * action and, if a user name is present, runs the two SaveCardUtil save steps. Any other status
 * broadcasts the no-network action, with a toast shown first for NETWORKERROR.
 */
package com.telvano.contactcard.utils.xmpp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.service.XMPPService;
import com.telvano.contactcard.ui.main.MApplication;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastControllableUtils;
import com.telvano.contactcard.utils.savecard.SaveCardUtil;

import de.greenrobot.event.EventBus;

/**
 * 初始化XMPPService
 * 
 */
public class XMPPInitializer {
    /**
     * Stays null until the service has bound.
     */
    private static XMPPService.XMPPBinder mBinder;

    private static ServiceConnection conn = new ServiceConnection() {
        @Override public void onServiceDisconnected(ComponentName name) {

        }

        // The binder is stored in XMPPHelper before the MessageEvent is posted, so subscribers
        // reacting to the event can already fetch it from there.
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = ((XMPPService.XMPPBinder) service);

            XMPPHelper.getInstance().setXMPPBinder(mBinder);
            EventBus.getDefault().post(new MessageEvent(11));
        }
    };

    public static void initialize(final MApplication context) {
        LogUtil.i("---xmppBinder.initialize()");
        final Intent xmppService = new Intent(context, XMPPService.class);
        // From API 26, a service started this way must use startForegroundService and then move
        // itself to the foreground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(xmppService);
        } else {
            context.startService(xmppService);
        }
        // The service is started as well as bound, so it keeps running even if this binding ends.
        context.bindService(xmppService, conn, 1);
        LogUtil.i("---xmppBinder.initialize() 启动服务");
        // XMPPHelper holds a single listener, so this replaces any set earlier.
        XMPPHelper.getInstance().setConnectionStatusListener(new XMPPHelper.ConnectionStatusListener() {

            @Override public void onConnectionStatusChanged(final XMPPHelper.ConnectionStatus connectionStatus) {

                LogUtil.i("---xmppBinder.initialize() connectionStatus = " + connectionStatus);

                // Status changes arrive on background threads, so posting to the main handler
                // moves toasts and broadcasts onto the UI thread.
                MApplication.getMainHandler().post(new Runnable() {
                    @Override public void run() {
                        if (connectionStatus == XMPPHelper.ConnectionStatus.AUTHENTICATED) {
                            String xmppUserName = XMPPHelper.getInstance().getUsername();
                            LogUtil.i("---xmppUserName = " + xmppUserName);
                            context.sendBroadcast(new Intent("com.action.backuplist"));
                            // Card saving runs only when a user name is present; getUsername
                            // returns an empty string without a connection.
                            if (!TextUtils.isEmpty(xmppUserName)){
                                SaveCardUtil.saveCreateCardV2(context);
                                SaveCardUtil.saveUpdateCardV2(context);
                            }

                        } else {
                            if (connectionStatus == XMPPHelper.ConnectionStatus.NETWORKERROR) {

                                ToastControllableUtils.getInstance().showToast(context, "当前没有网络，请联网以获得更好的体验!", Toast.LENGTH_SHORT);
                                context.sendBroadcast(new Intent("com.action.backuplist.nonetword"));
                            }else {
                                context.sendBroadcast(new Intent("com.action.backuplist.nonetword"));
                            }
                        }
                    }
                });

            }

        });

    }

}
