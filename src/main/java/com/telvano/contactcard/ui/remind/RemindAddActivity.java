/*
 * Collects a reminder's theme, time, place and contacts, then saves it and schedules an alarm for
 * it. Picked values land in fields: the time comes from a date-time dialog into mCalendar, the
 * place and contacts come back from RemindAddPlaceActivity and RemindAddMan2Activity through
 * onActivityResult, and the SMS toggle sets mIsMessage. onComplete checks the theme and time,
 * inserts the Remind through RemindDao, and reads back the newest id. It then links each chosen
 * contact to that id through RemindManDao, optionally opens the SMS app with an invitation text,
 * and sets an AlarmManager broadcast to RemindAlarmReceiver keyed by the reminder id.
 */
package com.telvano.contactcard.ui.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.bean.Remind;
import com.telvano.contactcard.bean.User;
import com.telvano.contactcard.dao.RemindDao;
import com.telvano.contactcard.dao.RemindManDao;
import com.telvano.contactcard.dao.UserInfoDao;
import com.telvano.contactcard.receiver.RemindAlarmReceiver;
import com.telvano.contactcard.ui.remind.base.RemindBaseActivity;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.view.DateAndTimePickerDialog;
import com.telvano.contactcard.view.RemindItemView;
import com.telvano.contactcard.view.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加提醒
 */
public class RemindAddActivity extends RemindBaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult's switch.
	 */
	public static final int REMIND_PLACE = 1;
	public static final int REMIND_MAN = 2;
	private View view;
	public EditText et_theme;
	public RemindItemView div_time;
	public RemindItemView div_place;
	public RemindItemView div_withwho;
	public ToggleButton tb_message;
	public TextView tv_delete;
	/**
	 * 0 means the SMS switch is on and -1 means it is off. The value is stored in the Remind via
	 * setIsmessage.
	 */
	public int mIsMessage = -1;
	/**
	 * Null when no contact is chosen. onActivityResult resets an empty selection to null, which is
	 * what onComplete's SMS check relies on.
	 */
	public ArrayList<Contact> mRemindMen;
	/**
	 * Null until the dialog sets a time. onComplete refuses to save while it is null.
	 */
	public Calendar mCalendar;
	public RemindManDao mRemindManDao;
	public RemindDao mRemindDao;
	public String mLocationDescription;
	/**
	 * These hold the picked point's longitudeE6 and latitudeE6 values. They stay 0 when no place
	 * or location was returned.
	 */
	public double mLocationLongitude;
	public double mLocationLantitude;

	@Override
	public String setTitle() {
		return "添加提醒";
	}

	@Override
	public void onBack() {
		finish();
	}

	/**
	 * Does nothing here. onInited calls it between setting the placeholders and checking the place
	 * description.
	 */
	public void echo() {
	}

	@Override
	public void onComplete() {
		// Both the theme text and a chosen time are required. An empty theme with a set time still
		// shows the "cannot be empty" toast.
		if (!TextUtils.isEmpty(et_theme.getText().toString()) && (mCalendar != null)) {
			///如果发送短信开关开启并且没有指定短信接收者，则提示
			if (mIsMessage == 0 && mRemindMen == null) {
				ToastUtils.showToast(this, "请指定短信接收者", Toast.LENGTH_SHORT);
				return;
			}
			Remind remind = new Remind();
			remind.setTheme(et_theme.getText().toString());
			// Both times are converted to seconds by TimeUtils.calendar2secT and narrowed to int
			// before storage.
			remind.setCreatetime((int) TimeUtils.calendar2secT(Calendar.getInstance()));//创建时间为添加提醒时的公元时
			remind.setRemindtime((int) TimeUtils.calendar2secT(mCalendar));//提醒时间为选中的提醒时间
			remind.setLocationdescription(mLocationDescription);//地址描述
			remind.setLocationlongitude(mLocationLongitude);//经度
			remind.setLocationlantitude(mLocationLantitude);//纬度
			remind.setIsmessage(mIsMessage);//是否发送短信
			remind.setStatus(0);//未提醒
			//将提醒插入数据库中
			mRemindDao.addRemind(remind);
			//插入提醒与人的中间表
			int remindId = mRemindDao.getLatestRemindId();//获取最新的提醒id
			// The Remind object gets no id from the insert, so the id is read back from the DAO.
			// It then tags each contact row and serves as the alarm's request code.
			remind.setId(remindId);//提醒的id
			if (mRemindMen != null) {
				for (Contact r : mRemindMen) {
					// Each contact is stamped with the reminder id before insertion into the join
					// table. This is how the reminder is later linked to its people.
					r.setRemindid(remindId);//每一个联系人都要有一个与之对应的提醒id
					mRemindManDao.addRemindMan(r);
				}
			}
			//===============================以上为初步数据处理================================================
			//如果发送短信开关开启并且指定了短信接收者，则发送短信
			if (mIsMessage == 0)
				sendMessage(mRemindMen, remind);
			//为提醒事件开启闹铃机制
			startAlarm(remindId, mCalendar, remind);
			// Closes the screen once saved. RemindActivity reloads its list in onResume.
			finish();
		} else {
			ToastUtils.showToast(this, "主题和时间不能为空", Toast.LENGTH_SHORT);
		}
	}

	//删除提醒后，取消闹铃
	public void cancleAlarm(int alarmId) {
		Intent intent = new Intent(this, RemindAlarmReceiver.class);
		// Rebuilds the same component and request code used by startAlarm. Extras are ignored when
		// PendingIntents are matched, so this finds and cancels that reminder's alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, alarmId, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	public void startAlarm(int alarmId, Calendar alarmCalendar, Serializable value) {
		Intent intent = new Intent(this, RemindAlarmReceiver.class);
		intent.putExtra("alarmContent", value);
		PendingIntent sender = PendingIntent.getBroadcast(this, alarmId, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time from the Calendar and wakes the device. Using the
		// reminder id as the request code keeps one alarm per reminder, and setting it again
		// replaces the earlier one.
		am.set(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), sender);
	}

	//发送短信
	public void sendMessage(ArrayList<Contact> remindMen, Remind remind) {

		Intent sendToIntent = new Intent();
		sendToIntent.setAction(Intent.ACTION_SENDTO);

		String number = "";
		// With the empty number appended, the "smsto:" URI opens the SMS app with no recipient
		// filled in. The body goes in the "sms_body" extra.
		sendToIntent.setData(Uri.parse("smsto:" + number));

		StringBuilder sb = new StringBuilder();
		UserInfoDao userInfoDao = new UserInfoDao(this);
		List<User> allUserInfo = userInfoDao.findAllUserInfo();
		String accountName;
		// The sender name is the first stored user's nickname. If there is none, it falls back to
		// the device line number, and then to a fixed app-user label.
		if (allUserInfo != null && allUserInfo.size() > 0) {
			accountName = allUserInfo.get(0).getNickname();
		} else {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can return null or an empty string. TextUtils.isEmpty covers both
			// cases before the fallback.
			accountName = tm.getLine1Number();//获取手机号码
			if (TextUtils.isEmpty(accountName)) {
				accountName = "ContactCard"+ "的用户";
			}
		}
		sb.append(accountName);
		// The message reads as sender, then time, then an optional place when a description
		// exists, then the theme.
		sb.append("邀请你于" + TimeUtils.secT2DateAndTimeStr(remind.getRemindtime()) + "(时间)");
		if (!TextUtils.isEmpty(remind.getLocationdescription()))
			sb.append("在" + remind.getLocationdescription() + "(地点)");
		sb.append("参加" + remind.getTheme() + "(主题)");


		sendToIntent.putExtra("sms_body", sb.toString());
		startActivityForResult(sendToIntent, 3);

	}


	@Override
	public View onCreateFrameLayoutView() {
		view = View.inflate(this, R.layout.activity_discovery_remindadd, null);
		return view;
	}

	@Override
	public void onInited() {
		mRemindManDao = new RemindManDao(this);
		mRemindDao = new RemindDao(this);
		et_theme = (EditText) view.findViewById(R.id.et_remind_theme);
		div_time = (RemindItemView) view.findViewById(R.id.div_remind_time);
		div_place = (RemindItemView) view.findViewById(R.id.div_remind_place);
		div_withwho = (RemindItemView) view.findViewById(R.id.div_remind_withwho);
		tb_message = (ToggleButton) view.findViewById(R.id.tb_remind_message);
		tv_delete = (TextView) view.findViewById(R.id.tv_remind_delete);
		// Deletion has no meaning for a reminder that is not yet saved, so the button is hidden
		// here.
		tv_delete.setVisibility(View.GONE);
		div_time.isShowLine(true);
		// Grey 0xff7c7b7c marks placeholder text. Once a value is chosen, the code switches to
		// black 0xff000000.
		div_time.setShowContentColor(0xff7c7b7c);

		div_time.setShowContent("请选择提醒时间");
		div_place.isShowLine(false);
		div_place.setShowContentColor(0xff7c7b7c);
		div_place.setShowContent("请选择提醒地点");
		div_withwho.isShowLine(true);
		div_withwho.setShowContentColor(0xff7c7b7c);
		div_withwho.setShowContent("请选择要提醒的人");
		echo();
		// Restores the place placeholder if nothing set a location description by this point.
		if (TextUtils.isEmpty(mLocationDescription)) {
			div_place.setShowContentColor(0xff7c7b7c);
			div_place.setShowContent("请选择提醒地点");
		}
		div_time.setOnClickListener(this);
		div_place.setOnClickListener(this);
		div_withwho.setOnClickListener(this);
		// Maps the switch to mIsMessage: on gives 0 and off gives -1.
		tb_message.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					System.out.println("短信通知开启");
					mIsMessage = 0;
				} else {
					System.out.println("短信通知关闭");
					mIsMessage = -1;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Passes the click to RemindBaseActivity first, then handles the three picker rows by view
		// id.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.div_remind_place:
				div_place.setPressed(true);
				Intent remindPlaceIntent = new Intent(this, RemindAddPlaceActivity.class);
				startActivityForResult(remindPlaceIntent, REMIND_PLACE);
				break;
			case R.id.div_remind_time:
				div_time.setPressed(true);
				showDateAndTiemPickerDialog();
				break;
			case R.id.div_remind_withwho:
				div_withwho.setPressed(true);
				Intent remindManIntent = new Intent(this, RemindAddMan2Activity.class);
				startActivityForResult(remindManIntent, REMIND_MAN);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent leaves every picked field unchanged. resultCode is not checked.
		if (data == null)
			return;
		switch (requestCode) {
			case REMIND_PLACE:
				// Shows the POI name unless it equals the marker string or has no location. In
				// either of those cases the address is used instead.
				PoiInfo place = (PoiInfo) data.getExtras().get("remindPlace");
				if (place != null) {
					if (!place.name.equals("[位置]") && place.location != null) {
						div_place.setShowContentColor(0xff000000);
						div_place.setShowContent(place.name);
						mLocationDescription = place.name;//地址描述
					} else {
						div_place.setShowContentColor(0xff000000);
						div_place.setShowContent(place.address);
						mLocationDescription = place.address;
					}
					// Coordinates are updated only when a location exists. Otherwise earlier
					// values, or 0, remain.
					if (place.location != null) {
						mLocationLongitude = place.location.longitudeE6;
						mLocationLantitude = place.location.latitudeE6;
					}
				}
				break;
			case REMIND_MAN:
				// An empty list is treated like null, so onComplete's null check covers both
				// cases.
				mRemindMen = data.getParcelableArrayListExtra("remindMen");
				if (mRemindMen != null && mRemindMen.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (Contact man : mRemindMen) {
						// Joins names with trailing spaces. For example, contacts "A" and "B"
						// display as "A B ".
						sb.append(man.getName() + " ");
					}
					div_withwho.setShowContentColor(0xff000000);
					div_withwho.setShowContent(sb.toString());
				} else {
					mRemindMen = null;
					div_withwho.setShowContentColor(0xff7c7b7c);
					div_withwho.setShowContent("请选择要提醒的人");
				}

				break;
		}
	}

	private void showDateAndTiemPickerDialog() {
		// The dialog opens at the previous choice if there is one, otherwise at the current time.
		DateAndTimePickerDialog dateAndTimePickerDialog = new DateAndTimePickerDialog(this,
				new DateAndTimePickerDialog.OnDateAndTimeSetListener() {
					@Override
					public void onDateAndTimeSet(View v, Calendar calendar) {
						mCalendar = calendar;
						div_time.setShowContentColor(0xff000000);
						// The shown text is formatted from the chosen Calendar after converting it
						// to seconds, the same unit that is stored.
						div_time.setShowContent(TimeUtils.secT2DateAndTimeStr(TimeUtils.calendar2secT(calendar)));
					}
				}, mCalendar == null ? Calendar.getInstance() : mCalendar);
		dateAndTimePickerDialog.show();
	}

}
