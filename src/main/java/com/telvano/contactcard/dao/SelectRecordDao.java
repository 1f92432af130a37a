/*
 * Keeps a history of selected card templates in the "SelectRecord" table, with lookups limited to
 * the three rows with the highest ids. getRecordLimit3 is the shared subquery: isExistRecord and
 * getExistSelectId only look for a tempid among those three rows, and getLast3ByRecord returns
 * those rows highest id first. updateSelectRecode rewrites existing rows matched by tempid, while
 * addSelectRecode inserts a new row and returns its id. Each method runs its statement inside its
 * own transaction.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.SelectRecode;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectRecordDao {
	private ContactCartDBOpenHelper helper;
	/**
	 * "limit 0,3" is SQLite's offset, count form, meaning skip none and take three; with "order by
	 * id desc" this selects the three highest ids.
	 */
	private String getRecordLimit3 = "select * from SelectRecord order by id desc limit 0,3";

	public SelectRecordDao(Context context) {
		helper = ContactCartDBOpenHelper
				.getInstance(context);
	}

	/**
	 * 从一定数量的搜索记录中判断该搜索的联系人是否存在，防止重复添加
	 * 
	 * @param tempid
	 * @return 0未存在1存在
	 */
	public int isExistRecord(String tempid) {
		// Stays 0 when the cursor is null. count(*) yields a single row, so the value is the count
		// itself, and it can reach 2 or 3 if the same tempid fills more than one of the three
		// rows.
		int num = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select count(*) from (" + getRecordLimit3
				+ ") where tempid = ?";
		String[] selectionArgs = { tempid };
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					num = cursor.getInt(0);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return num;
	}

	public int getExistSelectId(String tempid) {
		// Returns 0 when the tempid is not among the three rows. If the tempid appears more than
		// once, the loop keeps the id of the last row read.
		int id = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select id from (" + getRecordLimit3
				+ ") where tempid = ?";
		String[] selectionArgs = { tempid };
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					id = cursor.getInt(0);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * 从搜索记录中得到最后的3个记录
	 */
	public List<SelectRecode> getLast3ByRecord() {
		List<SelectRecode> list = new ArrayList<SelectRecode>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Rows arrive in descending id order, so index 0 holds the highest id.
		String sql = getRecordLimit3;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SelectRecode select = new SelectRecode();
					select.setId(cursor.getInt(cursor.getColumnIndex("id")));
					select.setImage(cursor.getString(cursor
							.getColumnIndex("image")));
					select.setImagename(cursor.getString(cursor
							.getColumnIndex("imagename")));
					select.setTempid(cursor.getString(cursor
							.getColumnIndex("tempid")));
					select.setCardstyleid(cursor.getString(cursor
							.getColumnIndex("cardstyleid")));
					list.add(select);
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
	 * 添加个新的单击记录
	 * 
	 * @param select
	 */
	public long addSelectRecode(SelectRecode select) {
		long id = 0L;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("image", select.getImage());
			values.put("imagename", select.getImagename());
			values.put("tempid", select.getTempid());
			values.put("cardstyleid", select.getCardstyleid());
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
			// passed back unchanged.
			id = db.insert("SelectRecord", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * 更新某项单击记录
	 * 
	 * @param select
	 */
	public void updateSelectRecode(SelectRecode select) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("image", select.getImage());
			values.put("imagename", select.getImagename());
			values.put("tempid", select.getTempid());
			values.put("cardstyleid", select.getCardstyleid());
			// Matches every row with this tempid in the whole table, not just the three newest,
			// and writes the tempid back with the same value.
			db.update("SelectRecord", values, "tempid=?",
					new String[] { select.getTempid() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns null when no row has this id. The object returned has no id set, only the four data
	 * fields.
	 */
	public SelectRecode getSelectCodeById(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] selectionArgs = { id + "" };
		String sql = "select * from SelectRecord where id = ?";
		SelectRecode sr = null;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					sr = new SelectRecode();
					sr.setImage(cursor.getString(cursor.getColumnIndex("image")));
					sr.setImagename(cursor.getString(cursor.getColumnIndex("imagename")));
					sr.setTempid(cursor.getString(cursor.getColumnIndex("tempid")));
					sr.setCardstyleid(cursor.getString(cursor.getColumnIndex("cardstyleid")));
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return sr;
	}
}
