/*
 * Stores and reads the meetings the user takes part in, one row per meeting in the MyMeeting
 * table, with lookups, updates and deletes matched on the meetingid column. Every method gets its
 * database from the shared ContactCartDBOpenHelper instance and wraps its single insert, update,
 * delete or query in a transaction. That transaction is marked successful only after the statement
 * returns, so an exception makes endTransaction in the finally block roll it back. addMyMeeting
 * does not look for an existing meetingid, so checkColumnExistsByMid is the way to choose between
 * adding and updating a meeting.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.meeting.Meeting;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我参加的会议信息数据交互
 */
public class MyMeetingDao {

	/**
	 * Shared helper obtained once in the constructor; each method opens its database through it
	 * instead of keeping a database reference.
	 */
	private ContactCartDBOpenHelper helper;

	public MyMeetingDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * 添加数据到数据库表中
	 * 
	 * @param meeting
	 *            会议
	 * @return _id_
	 */
	public long addMyMeeting(Meeting meeting) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		long _id_ = 0;
		try {
			ContentValues  cv = new ContentValues();
			// The meeting's mid is stored in meetingid, the column that the delete, lookup and
			// update methods all match on.
			cv.put("meetingid", meeting.getMid());
			cv.put("meetingname", meeting.getMeetingname());
			cv.put("meetingaddress", meeting.getMeetingaddress());
			cv.put("starttime", meeting.getStarttime());
			cv.put("endtime", meeting.getEndtime());
			cv.put("meetingcoverurl", meeting.getMeetingcoverurl());
			// insert returns the new row id, or -1 when SQLite rejects the row; if it throws
			// instead, the exception propagates after the rollback and nothing is returned.
			_id_ = db.insert("MyMeeting", null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return _id_;
	}

	/**
	 * 删除数据
	 * 
	 * @param mid
	 *            会议id
	 */
	public void deleteMyMeetingByMid(String mid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] id_ = { mid };
		db.beginTransaction();
		try {
			// Removes every row whose meetingid equals mid; when nothing matches, nothing is
			// deleted and no error is raised.
			db.delete("MyMeeting", "meetingid=?", id_);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询这个会议是否存在
	 * 
	 * @param mid
	 *            会议id
	 */
	public boolean checkColumnExistsByMid(String mid) {
		boolean result = false;

		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		try {
			String sql = "select * from MyMeeting where meetingid = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { mid });
			// A row exists when the cursor can move to its first record; an empty result or a null
			// cursor leaves result false.
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
			if (cursor != null) {
				cursor.close();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * 获取所有会议信息
	 */
	public List<Meeting> getAllMyMeeting() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from MyMeeting";
		List<Meeting> list = new ArrayList<Meeting>();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// moveToNext starts from before the first row, so every stored meeting is mapped
				// in turn; an empty table gives an empty list, never null.
				while (cursor.moveToNext()) {
					Meeting meeting = new Meeting();
					meeting.setMid(cursor
							.getString(cursor.getColumnIndex("meetingid")));
					meeting.setMeetingname(cursor.getString(cursor
							.getColumnIndex("meetingname")));
					meeting.setMeetingaddress(cursor.getString(cursor
							.getColumnIndex("meetingaddress")));
					meeting.setStarttime(cursor.getString(cursor
							.getColumnIndex("starttime")));
					meeting.setEndtime(cursor.getString(cursor
							.getColumnIndex("endtime")));
					meeting.setMeetingcoverurl(cursor.getString(cursor
							.getColumnIndex("meetingcoverurl")));
					list.add(meeting);
				}
				cursor.close();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return list;
	}

	/**
	 * 查询单个会议信息
	 */
	public Meeting getMyMeetingByMid(String mid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from MyMeeting where meetingid = ?";
		String[] meetingid = { mid };
		Meeting meeting = null;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, meetingid);
			if (cursor != null) {
				// Only the first matching row is read, so any further rows with the same meetingid
				// are ignored; with no match the method returns null.
				if (cursor.moveToFirst()) {
					meeting = new Meeting();
					meeting.setMid(cursor.getString(cursor
							.getColumnIndex("meetingid")));
					meeting.setMeetingname(cursor.getString(cursor
							.getColumnIndex("meetingname")));
					meeting.setMeetingaddress(cursor.getString(cursor
							.getColumnIndex("meetingaddress")));
					meeting.setStarttime(cursor.getString(cursor
							.getColumnIndex("starttime")));
					meeting.setEndtime(cursor.getString(cursor
							.getColumnIndex("endtime")));
					meeting.setMeetingcoverurl(cursor.getString(cursor
							.getColumnIndex("meetingcoverurl")));
				}
				cursor.close();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return meeting;
	}

	/**
	 * 修改会议卡片信息
	 * 
	 * @param meeting
	 * @return 受影响的行数
	 */
	public int updateMyMeeting(Meeting meeting) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		int _id_ = 0;
		try {
			ContentValues cv = new ContentValues();
			// meetingid is not among the values, so the row keeps its id and only the descriptive
			// fields are replaced.
			cv.put("meetingname", meeting.getMeetingname());
			cv.put("meetingaddress", meeting.getMeetingaddress());
			cv.put("starttime", meeting.getStarttime());
			cv.put("endtime", meeting.getEndtime());
			cv.put("meetingcoverurl", meeting.getMeetingcoverurl());
			// Matches on the meeting's mid turned into text by string concatenation; the result is
			// the number of rows changed, 0 when no row has that meetingid.
			_id_ = db.update("MyMeeting", cv, "meetingid = ?",
					new String[] { "" + meeting.getMid() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return _id_;
	}

}
