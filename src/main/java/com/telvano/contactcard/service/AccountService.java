/*
 * Requests an SMS registration code for the number in the intent's "mobile" extra. The outcome
 * goes out as a "telvano.contactcard.register" broadcast with a "data" code: 1 for errorcode 1, 0
 * plus the server message for errorcode 0, and 2 for an HTTP failure.
 */
package com.telvano.contactcard.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.telvano.contactcard.bean.AccountInfo;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.utils.http.AuthHttpUtil;

public class AccountService extends IntentService {

	public AccountService() {
		super("AccountService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service runs in the foreground under id 3 while it lives, and onDestroy removes it.
		startForeground(3, new Notification());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String etStr=intent.getStringExtra("mobile");
		// The timestamp is whole seconds, for example 12345678 ms becomes "12345".
		final AccountInfo accountInfo=new AccountInfo("10000",etStr,""+System.currentTimeMillis()/1000);
		// The POST is posted to the main looper, so onHandleIntent returns at once and the
		// callbacks can run after the service has stopped.
		Handler mHandler=new Handler(getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AuthHttpUtil.getInstance().sendByPOST(AccountService.this, "https://cards.example/mobile/user/registSmsCode", accountInfo, new AuthHttpUtil.AuthHttpCallBack() {
					@Override
					public void onSuccess(MResponseInfo response) {
						if (response != null) {
							if (response.getErrorcode() == 1) {
								Intent intent = new Intent("telvano.contactcard.register");
								intent.putExtra("data",1);
								sendBroadcast(intent);
							} else if (response.getErrorcode() == 0) {
								Intent intent = new Intent("telvano.contactcard.register");
								intent.putExtra("message", response.getErrormessage());
								intent.putExtra("data",0);
								sendBroadcast(intent);
							} else if (response.getErrorcode() == 999) {
								Log.e("request", String.valueOf(response.getErrormessage()));
							} else if (response.getErrorcode() == -1) {
								Log.e("request", String.valueOf(response.getErrormessage()));
							}
						}
					}

					@Override
					public void onFailure(int statusCode) {
						Intent intent = new Intent("telvano.contactcard.register");
						intent.putExtra("data",2);
						sendBroadcast(intent);
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}
}
