/*
 * Reacts to connectivity broadcasts through the XMPP binder: when the network is up and the
 * connection is not yet authenticated it logs in, and when the network is down it logs out. If the
 * binder does not exist yet, it only logs.
 */
package com.telvano.contactcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvano.contactcard.service.XMPPService;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.lidroid.xutils.util.LogUtils;

/**
 * 网络状态监听
 */
public class NetStatueReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the connectivity action is handled; any other action is ignored.
		if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
			loadNet(context);
		}

	}

	/**
	 * synchronized, so overlapping calls on this receiver instance run one after another.
	 */
	public synchronized void loadNet(final Context context){
		LogUtils.i("---网络变化了");
		final XMPPService.XMPPBinder xmppBinder = XMPPHelper.getInstance().getXMPPBinder();
		if(CommonUtil.isNetConnected(context)){
			LogUtils.i("---网络连接上了");
			// Already-authenticated connections are left alone, so repeated connectivity
			// broadcasts do not start a second login.
			if(XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED){
				if(xmppBinder != null){
					LogUtil.i("---xmppBinder != null(尝试登录)");
					xmppBinder.setGetUserInfoCallBack(context, null);
					xmppBinder.login();
				}else {
					LogUtil.i("---xmppBinder == null(尝试登录)");
				}
			}
		}else{
			LogUtil.i("---xmppBinder网络断开了");
			if(xmppBinder != null){
				LogUtil.i("---xmppBinder != null(尝试退出)");
				xmppBinder.logout();
			}else {
				LogUtil.i("---xmppBinder == null(尝试退出)");
			}
		}
	}

}
