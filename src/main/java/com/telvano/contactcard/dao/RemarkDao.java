/*
 * Stores remark entries in the Remark table, each with a type, text data and a lastupdate string,
 * addressed by the table's id column. The id returned by addRemark is the value the other methods
 * take as remarkId. RCardRemarkDao stores the same id in its links between cards and remarks. Each
 * call runs its one statement in a transaction on the shared helper's database.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.Remark;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

/**
 * 与数据库的Remark表交换数据
 */
public class RemarkDao {

	private ContactCartDBOpenHelper helper;

	public RemarkDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * 
	 * @param type
	 *            备注类型
	 * @param data
	 *            备注内容
	 * @return 该条Remark数据的id
	 */
	public long addRemark(int type, String data, String lastupdate) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		long id;
		try {
			ContentValues cv = new ContentValues();
			cv.put("type", type);
			cv.put("data", data);
			cv.put("lastupdate", lastupdate);
			// insert returns the new row id, or -1 when SQLite rejects the row.
			id = db.insert("Remark", null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * 根据pk标示的ID获取Remark实体
	 * 
	 * @param remarkId
	 */
	public Remark getRemarkByRemarkid(int remarkId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from Remark where id = ?";
		Remark remark = null;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { "" + remarkId });
			if (cursor != null) {
				// Each matching row overwrites remark, so the last one read is returned; with no
				// match the method returns null.
				while (cursor.moveToNext()) {
					remark = new Remark();
					remark.setId(cursor.getInt(cursor.getColumnIndex("id")));
					remark.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					remark.setData(cursor.getString(cursor
							.getColumnIndex("data")));
					remark.setLastupdate(cursor.getString(cursor
							.getColumnIndex("lastupdate")));
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return remark;

	}

	public void deleteRemark(int remarkId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { "" + remarkId };
		db.beginTransaction();
		try {
			// Deletes only the Remark row; links in RCardRemark that carry this id are removed
			// separately through RCardRemarkDao.
			db.delete("Remark", "id = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateRemarkByRemarkid(int remarkId, String data,
			String lastupdate) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			// The type column is not written, so only the content and its lastupdate value change;
			// an unknown remarkId updates no row.
			cv.put("data", data);
			cv.put("lastupdate", lastupdate);
			db.update("Remark", cv, "id = ?", new String[] { "" + remarkId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
