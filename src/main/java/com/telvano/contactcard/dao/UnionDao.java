/*
 * Deletes one held card together with its items and its group links, running all three deletes in
 * one transaction so they succeed or fail together.
 */
package com.telvano.contactcard.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.db.ContactCartDBOpenHelper;

public class UnionDao {
	private ContactCartDBOpenHelper helper;
	public SQLiteDatabase db;

	public UnionDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	// 持有这张名片的同一张名片的所有条目
	public void deleteChAndChiAndGroupChByCardid(int cardid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The same value is matched as cardid in CardHolderItem and groupcardholder, but as id in
		// CardHolder.
		String[] whereArgs = { cardid + "" };
		db.beginTransaction();
		try {
			db.delete("CardHolderItem", "cardid = ?", whereArgs);
			db.delete("CardHolder", "id = ?", whereArgs);
			db.delete("groupcardholder","cardid = ?", whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
