/*
 * Records which select code each card uses, in the RCardSelectCode table matched on cardid. A
 * card's entry is created with addRCardSelectCode, changed with updateRCardSelectCodeByCardid and
 * read back with getSelectidByCardid. Each of these runs one statement in its own transaction on
 * the shared helper's database.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.db.ContactCartDBOpenHelper;

public class RCardSelectCodeDao {

	private ContactCartDBOpenHelper helper;

	public RCardSelectCodeDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}
	
	public long addRCardSelectCode(int cardId, int codeId){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		long id;
		try{
			ContentValues cv = new ContentValues();
			cv.put("cardid", cardId);
			cv.put("selectcodeid", codeId);
			// Returns the new row id, or -1 if the row is rejected; the method does not look for
			// an existing row for the same card.
			id = db.insert("RCardSelectCode", null, cv);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		return id;
	}
	
	public void updateRCardSelectCodeByCardid(int cardId, int codeId){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			ContentValues cv = new ContentValues();
			cv.put("cardid", cardId);
			cv.put("selectcodeid", codeId);
			// Only rows that already hold this cardid are changed; if the card was never added,
			// nothing is written and no row is created.
			db.update("RCardSelectCode", cv, "cardid = ?", new String[] {
					"" + cardId });
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	public int getSelectidByCardid(int cardid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { "" + cardid };
		String sql = "select selectcodeid from RCardSelectCode where cardid = ?";
		int slectcodeId = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				// If several rows share the cardid, the loop leaves the last one's code; with no
				// rows the result stays 0.
				while (cursor.moveToNext()) {
					slectcodeId = cursor.getInt(0);
				}
				cursor.close();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return slectcodeId;
	}
	

}
