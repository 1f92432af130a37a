/*
 * Records cards received from remote users in the "remotereceivecard" table and tracks how far
 * each record has been handled. insertReceiveCard parses a batch of JSON messages inside one
 * transaction. For each card it checks the uuid against CardHolder rows with status 0 and stores
 * the message fields with status 2 if such a row exists, or 0 if not. updateTheStatusById later
 * moves 0 to 1 and 2 to 3. findTheCardWithStatus reads every record back and rebuilds the card
 * JSON, and the delete methods remove either one record or all of them.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.RemoteReceiveCardBean;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteReceiveDao {
	private ContactCartDBOpenHelper helper;

	public RemoteReceiveDao(Context context) {
		helper = ContactCartDBOpenHelper
				.getInstance(context);
	}

	/**
	 * Each string must be a JSON object with a "card" object holding "uuid", plus string fields
	 * nickname, headurl, fromuser and touser. A string that fails to parse, or lacks a field, is
	 * logged and skipped before any row is inserted, and the rest of the batch still goes ahead.
	 */
	public void insertReceiveCard(ArrayList<String> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String str : list) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					String uuid = jsonObject.getJSONObject("card")
							.getString("uuid");

					// Only whether a match exists matters: the loop keeps the last matching row's
					// values in cardHolder, but only its nullness is used below.
					String sql = "select * from CardHolder where uuid =? AND status=0";
					CardHolder cardHolder = null;
					String[] selectionArgs = { uuid };
					Cursor cursor = db.rawQuery(sql, selectionArgs);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							if (cardHolder == null) {
								cardHolder = new CardHolder();
							}
							cardHolder.setId(cursor.getInt(cursor
									.getColumnIndex("id")));
							cardHolder.setOwner(cursor.getString(cursor
									.getColumnIndex("owner")));
							cardHolder.setUuid(cursor.getString(cursor
									.getColumnIndex("uuid")));
							cardHolder.setLastupdate(cursor.getInt(cursor
									.getColumnIndex("lastupdate")));
							cardHolder.setVersion(cursor.getInt(cursor
									.getColumnIndex("version")));
							cardHolder.setHeadimgurl(cursor.getString(cursor
									.getColumnIndex("headimgurl")));
							cardHolder.setBackgroundurl(cursor.getString(cursor
									.getColumnIndex("backgroundurl")));
							cardHolder.setRemark(cursor.getString(cursor
									.getColumnIndex("remark")));
							cardHolder.setStatus(cursor.getInt(cursor
									.getColumnIndex("status")));
						}
						cursor.close();
					}

					ContentValues values = new ContentValues();
					// Every inserted record is marked direct 1.
					values.put("direct", 1);
					values.put("nickname", jsonObject.getString("nickname"));
					values.put("headurl", jsonObject.getString("headurl"));
					values.put("fromuser", jsonObject.getString("fromuser"));
					values.put("touser", jsonObject.getString("touser"));
					// The whole card object is kept as JSON text, which findTheCardWithStatus
					// parses back into a JSONObject.
					values.put("card", jsonObject.getJSONObject("card").toString());
					// 2: 名片已存在, 0: 名片不存在
					if (cardHolder != null) {
						values.put("status", 2);
					} else {
						values.put("status", 0);
					}
					db.insert("remotereceivecard", null, values);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached even when some entries were skipped, so all valid rows commit together. An
			// exception other than JSONException ends the transaction without this call, which
			// rolls back the whole batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 根据名片Id跟新数据库查看状态
	public void updateTheStatusById(int id) {
		// Rows already at 1 or 3 are not matched, so calling this again does not move the status
		// any further.
		SQLiteDatabase db = helper.getWritableDatabase();
		// A send record (0) becomes saved (1), an update record (2) updated (3).
		db.execSQL("update remotereceivecard set status = status + 1 where id = ? and status in (0, 2)",
				new Object[] { id });
	}

	public void deleteReceiveCardRecordById(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] whereArgs = { id + "" };
		// Removes the row itself, unlike the status-only update above.
		db.delete("remotereceivecard", "id=?", whereArgs);
	}

	public List<RemoteReceiveCardBean> findTheCardWithStatus() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Has no filter or ordering, so records of every status are returned.
		String sql = "select * from remotereceivecard";
		List<RemoteReceiveCardBean> list = new ArrayList<RemoteReceiveCardBean>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			RemoteReceiveCardBean remote = new RemoteReceiveCardBean();
			remote.setId(cursor.getInt(cursor.getColumnIndex("id")));
			remote.setDirect(cursor.getInt(cursor.getColumnIndex("direct")));
			remote.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			remote.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
			remote.setFromuser(cursor.getString(cursor
					.getColumnIndex("fromuser")));
			remote.setTouser(cursor.getString(cursor.getColumnIndex("touser")));
			// If the card column is not valid JSON, the bean's card stays unset but the record is
			// still added to the list.
			try {
				remote.setCard(new JSONObject(cursor.getString(cursor
						.getColumnIndex("card"))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			remote.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			list.add(remote);
		}
		cursor.close();
		return list;
	}

	/**
	 * Empties the table in one statement, outside any transaction.
	 */
	public void clearReceiveCardRecord() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from remotereceivecard";
		db.execSQL(sql);
	}
}
