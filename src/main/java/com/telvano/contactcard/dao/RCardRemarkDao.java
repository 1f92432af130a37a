/*
 * Keeps the RCardRemark link table, which pairs a card id with a remark id so that one card can
 * carry several remarks. Each method opens the shared helper's database and runs one statement
 * inside its own transaction. Queries return either side of a link: the remark ids for a card, or
 * the link rows' own id values. updateCardidByPid takes one of those link ids and moves that link
 * to another card.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RCardRemarkDao {

	private ContactCartDBOpenHelper helper;

	public RCardRemarkDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * 为RemarkId设置名片
	 * 
	 * @param cardId
	 *            名片ID
	 * @param remarkId
	 *            备注ID
	 */
	public long addRCardRemark(int cardId, int remarkId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		long id;
		try {
			ContentValues cv = new ContentValues();
			cv.put("cardid", cardId);
			cv.put("remarkid", remarkId);

			// Returns the new link row's id, or -1 if SQLite rejects the row; this method does not
			// check for an existing link, so the same pair can be added more than once.
			id =db.insert("RCardRemark", null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * 根据名片ID获取相应的remarkId集合
	 * 
	 * @param cardId
	 *            名片ID
	 * @return remarkId集合
	 */
	public List<Integer> getRemarkIdsByCardId(int cardId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from RCardRemark where cardid = ?";
		List<Integer> remarkIdList = new ArrayList<Integer>();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { "" + cardId });
			if (cursor != null) {
				// Collects the remarkid of every link for the card; a card with no links gives an
				// empty list.
				while (cursor.moveToNext()) {
					remarkIdList.add(cursor.getInt(cursor
							.getColumnIndex("remarkid")));
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return remarkIdList;

	}
	
	
	public List<Integer> getIdsByCardId(int cardId){
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from RCardRemark where cardid = ?";
		List<Integer> idList = new ArrayList<Integer>();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[] {"" +cardId});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Reads the link table's own id column, the key that updateCardidByPid matches
					// on, not the remark id.
					idList.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		return idList;
	}

	/**
	 * 根据remarkId删除pk标示的那条数据
	 * 
	 * @param remarkId
	 *            备注Id
	 */
	public void deleteRCardRemarkByRemarkId(int remarkId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { "" + remarkId };
		db.beginTransaction();
		try {
			// Drops every link to this remark, whichever card it belongs to; the Remark row itself
			// is not deleted by this method.
			db.delete("RCardRemark", "remarkid = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 根据cardId删除这张名片对应的所有备注
	 * 
	 * @param cardId
	 *            名片Id
	 */
	public void deleteRCardRemarkByCardId(int cardId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { "" + cardId };
		db.beginTransaction();
		try {
			// Removes only the card's links; the Remark rows they point to stay in the Remark
			// table.
			db.delete("RCardRemark", "cardid = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public void updateCardidByPid(int pid, int cardid){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			ContentValues cv = new ContentValues();
			cv.put("cardid", cardid);
			String[] args = {"" + pid};
			// Reassigns the link whose id equals pid to another card and keeps its remark id; an
			// unknown pid changes nothing.
			db.update("RCardRemark", cv, "id = ?", args);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
}
