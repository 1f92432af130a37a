/*
 * Reads and writes reminder events in the remind table, where status shows whether a reminder is
 * still active. Unlike the other data access classes here, these methods call the database
 * directly without beginning a transaction. Deletion is logical: deleteRemindLogically sets status
 * to -1, and getAllRemind returns only rows whose status is 0, sorted by remindtime. Deleted
 * reminders therefore drop out of the list but stay in the table and in getLatestRemindId's count.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.Remind;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 与数据库中的remind表交换数据
 */

public class RemindDao {

	private ContactCartDBOpenHelper helper;

	public RemindDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * 添加一条提醒数据
	 * 
	 * @param remind
	 *            添加的提醒数据
	 */
	public void addRemind(Remind remind) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("theme", remind.getTheme());
		cv.put("createtime", remind.getCreatetime());
		cv.put("remindtime", remind.getRemindtime());
		cv.put("locationdescription", remind.getLocationdescription());
		// Longitude is stored in the column spelled locationlongitudy; getAllRemind and
		// updateRemind use the same spelling, so all three must change together.
		cv.put("locationlongitudy", remind.getLocationlongitude());
		cv.put("locationlantitude", remind.getLocationlantitude());
		cv.put("ismessage", remind.getIsmessage());
		cv.put("status", remind.getStatus());
		// The result of insert is discarded, so this method gives callers neither the new id nor a
		// failure signal.
		db.insert("remind", null, cv);
	}

	/**
	 * 得到所有未过期提醒事件
	 * 
	 * @return remind list
	 */
	public List<Remind> getAllRemind() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only rows with status 0 are listed, earliest remindtime first; rows set to -1 by
		// deleteRemindLogically are left out.
		String sql = "select * from remind where status=? order by remindtime ASC";
		Cursor cursor = db.rawQuery(sql, new String[] { "0" });
		Remind remind;
		List<Remind> list = new ArrayList<Remind>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				remind = new Remind();
				remind.setId(cursor.getInt(cursor.getColumnIndex("id")));
				remind.setTheme(cursor.getString(cursor.getColumnIndex("theme")));
				// createtime and remindtime are read back as int values, and the coordinates below
				// as double.
				remind.setCreatetime(cursor.getInt(cursor.getColumnIndex("createtime")));
				remind.setRemindtime(cursor.getInt(cursor.getColumnIndex("remindtime")));
				remind.setLocationdescription(cursor.getString(cursor.getColumnIndex("locationdescription")));
				remind.setLocationlongitude(cursor.getDouble(cursor.getColumnIndex("locationlongitudy")));
				remind.setLocationlantitude(cursor.getDouble(cursor.getColumnIndex("locationlantitude")));
				remind.setIsmessage(cursor.getInt(cursor.getColumnIndex("ismessage")));
				remind.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				list.add(remind);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 逻辑删除提醒事件
	 * 
	 * @param remindId
	 *            要删除的提醒id
	 */
	public void deleteRemindLogically(int remindId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Marks the row as deleted instead of removing it, so the row, and its place in the
		// table's row count, stay.
		cv.put("status", -1);
		String selection = "id=?";
		String[] selectionArgs = { "" + remindId };
		db.update("remind", cv, selection, selectionArgs);
	}
	
	/**
	 * 更新提醒
	 * 
	 * @param remind
	 *            要更新的提醒
	 */
	public void updateRemind(Remind remind) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// createtime and status are not among the values, so an update keeps the original creation
		// time and leaves the reminder active or deleted as it was.
		cv.put("theme", remind.getTheme());
		cv.put("remindtime", remind.getRemindtime());
		cv.put("locationdescription", remind.getLocationdescription());
		cv.put("locationlongitudy", remind.getLocationlongitude());
		cv.put("locationlantitude", remind.getLocationlantitude());
		cv.put("ismessage", remind.getIsmessage());
		String selection = "id=?";
		String[] selectionArgs = { remind.getId() + "" };
		db.update("remind", cv, selection, selectionArgs);
	}

	/**
	 * 获取最新的remindId（取remind表的总条数）
	 * 
	 * @return 最新的remindId
	 */
	public int getLatestRemindId() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Counts every row, including those with status -1, and returns that total; for example,
		// three inserted reminders with one logically deleted still give 3.
		String sql = "select * from remind";
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}

}
