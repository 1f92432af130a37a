/*
 * Manages the RemarkEx table of derived remarks, each tied to a card through carduuid and
 * identified by its own uuid. Writes, lookups and deletes address rows by uuid or carduuid rather
 * than by the numeric id column, which only the count queries select. Every method takes the
 * shared helper's database and runs its one statement inside a transaction that is committed after
 * the statement returns. A card's derived remarks can be listed, counted or deleted together by
 * carduuid.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 与RemarkEx表交换数据
 */
public class RemarkExDao {

	private ContactCartDBOpenHelper helper;

	public RemarkExDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * 添加RemarkEx
	 * 
	 * @param rex
	 *            实体
	 * @return id
	 */
	public long addRemarkEx(RemarkEx rex) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		long id;
		try {
			ContentValues cv = new ContentValues();
			cv.put("uuid", rex.getUuid());
			cv.put("carduuid", rex.getCarduuid());
			cv.put("data", rex.getData());
			cv.put("createtime", rex.getCreatetime());
			// Returns the row id from insert, or -1 if the row is rejected; this method does not
			// look for an existing uuid before inserting.
			id = db.insert("RemarkEx", null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * 更新衍生备注
	 * 
	 * @param rex
	 *            实体
	 */
	public void updateRemarkEx(RemarkEx rex) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			// uuid is written with the same value the WHERE clause matches, so it stays as it was,
			// while carduuid, createtime and data are overwritten on every row with that uuid.
			cv.put("uuid", rex.getUuid());
			cv.put("carduuid", rex.getCarduuid());
			cv.put("createtime", rex.getCreatetime());
			cv.put("data", rex.getData());
			// If no row has this uuid, nothing is changed and no row is inserted.
			db.update("RemarkEx", cv, "uuid=?", new String[] { "" + rex.getUuid() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 删除衍生备注(UUID)
	 * 
	 * @param uuid
	 *            标记衍生备注(唯一标识)
	 */
	public void deleteRemarkExByUuid(String uuid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { uuid };
		db.beginTransaction();
		try {
			// Deletes all rows with this uuid; an unknown uuid deletes nothing.
			db.delete("RemarkEx", "uuid=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据carduuid删除衍生备注
	 * 
	 * @param carduuid
	 */
	public void deleteRemarkExByCarduuid(String carduuid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { carduuid };
		db.beginTransaction();
		try {
			// Removes every derived remark of one card in a single statement.
			db.delete("RemarkEx", "carduuid=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 依据衍生备注的uuid获取一条衍生备注的实体
	 * 
	 * @param uuid
	 *            备注uuid
	 * @return rex 衍生备注实体
	 */
	public RemarkEx getRemarkExByUuid(String uuid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] args = { uuid };
		String sql = "select * from RemarkEx where uuid = ?";
		RemarkEx rex = null;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				// The last matching row fills rex; with no match the method returns null.
				while (cursor.moveToNext()) {
					rex = new RemarkEx();
					rex.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
					rex.setCarduuid(cursor.getString(cursor.getColumnIndex("carduuid")));
					rex.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
					rex.setData(cursor.getString(cursor.getColumnIndex("data")));
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rex;
	}

	/**
	 * 查询某张名片的衍生备注
	 * 
	 * @param carduuid
	 *            名片uuid
	 * @return rexs 衍生备注集合
	 */
	public List<RemarkEx> getRemarkExAllByCarduuid(String carduuid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The LinkedList is filled in the order the query returns rows and is empty, not null,
		// when the card has no derived remarks.
		List<RemarkEx> rexs = new LinkedList<RemarkEx>();
		String[] args = { carduuid };
		String sql = "select * from RemarkEx where carduuid = ?";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					RemarkEx rex = new RemarkEx();
					rex.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
					rex.setCarduuid(cursor.getString(cursor.getColumnIndex("carduuid")));
					rex.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
					rex.setData(cursor.getString(cursor.getColumnIndex("data")));
					rexs.add(rex);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rexs;
	}
	
	/**
	 * 获取某张名片的衍生备注数量
	 * 
	 * @param carduuid
	 * @return count
	 */
	public int getCountByCarduuid(String carduuid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] args = { carduuid };
		// Only the id column is fetched, and the count comes from the cursor's row total rather
		// than from a SQL count.
		String sql = "select id from RemarkEx where carduuid = ?";
		int count = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				// A null cursor leaves the count at 0.
				count = (int) cursor.getCount();
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}
	
	
	/**
	 * 获取衍生备注所有条数
	 * 
	 * @return 衍生备注所有条数
	 */
	public int getCountByRemarkEx() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Counts the rows of all cards the same way, by fetching every id and taking the cursor's
		// row total.
		String sql = "select id from RemarkEx";
		int count = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				count = (int) cursor.getCount();
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}
	
}
