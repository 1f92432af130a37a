/*
 * Edits an existing reminder on top of the add-reminder screen it extends, sharing that screen's
 * form fields, flags and DAOs. echo reads the Remind passed as the "remind" intent extra, keeps
 * its id in remindid and copies theme, time, place, recipients and the message flag into the form.
 * onComplete then writes the form back under that same id, replaces the recipients, optionally
 * sends the text message, sets the alarm again and closes. The delete button that echo shows asks
 * for confirmation, then logically deletes the reminder and cancels its alarm.
 */
package com.telvano.contactcard.ui.remind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.bean.Remind;
import com.telvano.contactcard.dao.RemindDao;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.utils.ToastUtils;

import java.util.ArrayList;

public class RemindEditActivity extends RemindAddActivity {

	/**
	 * Id of the reminder being edited, set only in echo; the update, the recipient queries, the
	 * alarm and the delete all use it, so it stays 0 if no extra was passed.
	 */
	private int remindid;

	@Override
	public String setTitle() {
		return "编辑提醒";
	}


	@Override
	public void onComplete() {
		// 判断有没有提醒人
		if (mIsMessage == 0 && mRemindMen == null) {
			ToastUtils.showToast(this, "请指定短信接收者", 0);
			return;
		}
		// 1.提醒
		Remind remind = new Remind();
		// The id ties this update to the reminder loaded in echo rather than to a new one.
		remind.setId(remindid);
		remind.setTheme(et_theme.getText().toString());
		remind.setRemindtime((int) TimeUtils.calendar2secT(mCalendar));
		remind.setLocationdescription(mLocationDescription);
		remind.setLocationlantitude(mLocationLantitude);
		remind.setLocationlongitude(mLocationLongitude);
		remind.setIsmessage(mIsMessage);
		mRemindDao.updateRemind(remind);

		// 2.提醒人：先逻辑删除旧的提醒人，再重新添加
		if(null != mRemindManDao.getRemindManByRemindId(remindid)){
			// Old recipients are only marked deleted, then the current selection is added fresh,
			// so clearing the selection leaves the reminder with no live recipients.
			for (Contact temp : mRemindManDao.getRemindManByRemindId(remindid)) {
				mRemindManDao.deleteRemindManLogically(temp.getId());
			}
		}

		if(null != mRemindMen){
			for (Contact temp : mRemindMen) {
				// Each chosen contact is bound to this reminder with status 0 before it is
				// inserted.
				temp.setRemindid(remindid);
				temp.setStatus(0);
				mRemindManDao.addRemindMan(temp);
			}
		}
		
		// 3.短信
		if (mIsMessage == 0) {
			// 发送短信
			// 判断有没有提醒人
			if (mRemindMen == null) {
				ToastUtils.showToast(this, "请指定短信接收者", 0);
				return;
			}
			sendMessage(mRemindMen, remind);
		}
		// 4.设置提醒
		startAlarm(remindid, mCalendar, remind);

		finish();
	}

	@Override
	public void echo() {
		// 接受数据，回显
		Remind remind = (Remind) getIntent().getSerializableExtra("remind");
		if (null != remind) {
			remindid = remind.getId();
			et_theme.setText(remind.getTheme());
			// 2.时间
			div_time.setShowContentColor(Color.BLACK);
			div_time.setShowContent(TimeUtils.secT2DateAndTimeStr(remind.getRemindtime()));
			// 需要注意关于闹钟 Calendar的处理
			mCalendar = TimeUtils.secT2Calendar(remind.getRemindtime());
			// 3.地点
			mLocationDescription = remind.getLocationdescription();
			mLocationLantitude = remind.getLocationlantitude();
			mLocationLongitude = remind.getLocationlongitude();
			div_place.setShowContentColor(Color.BLACK);
			div_place.setShowContent(mLocationDescription);
			// 4.提醒人
			mRemindMen = (ArrayList<Contact>) mRemindManDao.getRemindManByRemindId(remindid);
			if (mRemindMen != null && mRemindMen.size() > 0) {
				// 设置数据
				StringBuffer men = new StringBuffer();
				for (Contact temp : mRemindMen) {
					men.append(temp.getName() + " ");
				}
				div_withwho.setShowContentColor(Color.BLACK);
				div_withwho.setShowContent(men.toString());
			} else {
				mRemindMen = null;
			}
			// 5.短信是否提醒
			mIsMessage = remind.getIsmessage();
			// 0 maps to the toggle on, matching the message branch in onComplete.
			if (mIsMessage == 0) {
				tb_message.toggleOn();
			} else {
				tb_message.toggleOff();
			}
			// 6.删除按钮
			tv_delete.setVisibility(View.VISIBLE);
			tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("Edit", "删除");
					// 点击弹出提示对话框
					showConfirmDialog();
				}
			});
		}
	}

	protected void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认删除?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete uses a new RemindDao built on this activity, not the inherited field.
				RemindDao mRemindDao = new RemindDao(RemindEditActivity.this);
				// The alarm for the same id is cancelled right after the logical delete, so it
				// cannot fire for the removed reminder.
				mRemindDao.deleteRemindLogically(remindid);
				// 取消闹钟
				cancleAlarm(remindid);
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
