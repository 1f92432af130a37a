/*
 * Turns an alarm broadcast that carries a serialized Remind under "alarmContent" into a status-bar
 * notification. Tapping the notification opens RemindNotifyActivity with the same Remind under
 * "notifyContent".
 */
package com.telvano.contactcard.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Remind;
import com.telvano.contactcard.ui.remind.RemindNotifyActivity;

public class RemindAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "RemindAlarmReceiver";
	/**
	 * Set on each onReceive so that notification() can reach system services.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Log.e(TAG, "Alarm......");

		Bundle bundle = intent.getExtras();
		Remind remind = (Remind) bundle.getSerializable("alarmContent");// 获取定时服务传来的数据,提醒相关信息
		Log.e(TAG, remind.toString());

		notification(remind);// 通知
	}

	/**
	 * 显示notification
	 */
	private void notification(Remind remind) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String tiv = "来自ContactCard的通知";
		Notification notification = new Notification(R.drawable.ic_launcher, tiv,
				System.currentTimeMillis());
		String title = remind.getTheme();
		title="提醒：";
		// The title is "提醒：", then "在" plus the location when one is present, then the theme. For
		// example, location "A" and theme "B" give "提醒：在AB", and with no location it is "提醒：B".
		if(!TextUtils.isEmpty(remind.getLocationdescription())){
			title=title+"在"+remind.getLocationdescription();
		}
		title=title+remind.getTheme();
		Intent i = new Intent(mContext, RemindNotifyActivity.class);
		// 把提醒传到 RemindNotifyActivity显示
		i.putExtra("notifyContent", remind);
		// The remind id is the request code, and FLAG_CANCEL_CURRENT replaces any earlier
		// PendingIntent for that id, so the activity receives this Remind rather than stale
		// extras.
		PendingIntent pd = PendingIntent.getActivity(mContext,
				remind.getId(), i, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = pd;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, tiv);
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;

		// The remind id is also the notification id, so a second alarm for the same remind
		// replaces its notification instead of adding another.
		nm.notify(remind.getId(), notification);
	}

}
