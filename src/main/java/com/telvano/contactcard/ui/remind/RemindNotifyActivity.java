/*
 * Shows the reminder carried in the "notifyContent" extra as one sentence and, when the user
 * confirms, removes the notification posted under the reminder's id and closes.
 */
package com.telvano.contactcard.ui.remind;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Remind;

/**
 * 提醒界面通知
 * 
 */
public class RemindNotifyActivity extends Activity {

	private TextView tv;
	private Remind remind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_remind_notify);

		tv = (TextView) findViewById(R.id.tv_remind_notify);
		// 获取Remind对象
		remind = (Remind) getIntent().getExtras().getSerializable("notifyContent");

		StringBuilder sb = new StringBuilder();
		sb.append("既然你点开了我，我就大发慈悲地提醒你：记得");
		// The place is prefixed only when it is non-empty; the theme is always appended after it.
		if (!TextUtils.isEmpty(remind.getLocationdescription())) {
			sb.append("在" + remind.getLocationdescription());
		}
		sb.append(remind.getTheme());
		tv.setText(sb.toString());
	}

	/**
	 * 结束提醒
	 * 
	 * @param v
	 */
	public void confirmNotify(View v) {

		// 1.取消通知栏
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes only a notification posted with this reminder's id.
		nm.cancel(remind.getId());

		// 2.finish
		finish();
	}
}
