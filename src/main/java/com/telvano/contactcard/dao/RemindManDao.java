/*
 * Stores and reads the people attached to a reminder in the "remindman" table, through the
 * database handle shared by ContactCartDBOpenHelper.getInstance. On insert, a contact's phone list
 * is flattened into one comma-joined string, and on read it is split back into a list. Deletion
 * only sets status to -1, which the read query filters out, so deleted rows stay in the table.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the "remindman" table, through the shared database handle.
 */
public class RemindManDao {
	private ContactCartDBOpenHelper helper;

	public RemindManDao(Context context) {
		helper = ContactCartDBOpenHelper
				.getInstance(context);
	}

	// 添加提醒联系人
	public void addRemindMan(Contact man) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("remindid", man.getRemindid());
		values.put("name", man.getName());
		// A null phone list is stored as an empty string, and a list such as ["123","456"] is
		// stored as "123,456".
		values.put("phone", man.getPhones() != null ? TextUtils.join(",", man.getPhones()) : "");
		values.put("status", man.getStatus());
		db.insert("remindman", null, values);
	}

	public List<Contact> getRemindManByRemindId(int remindid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows that deleteRemindManLogically has marked -1 are left out here.
		String sql = "select * from remindman where remindid=? AND status!=-1";
		Cursor cursor = db.rawQuery(sql, new String[] { remindid + "" });
		List<Contact> list = new ArrayList<Contact>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact m = new Contact();
				m.setId(cursor.getInt(cursor.getColumnIndex("id")));
				m.setRemindid(cursor.getInt(cursor.getColumnIndex("remindid")));
				m.setName(cursor.getString(cursor.getColumnIndex("name")));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				ArrayList<String> phones = new ArrayList<String>();
				// A NULL phone column gives an empty list rather than a null one.
				if (phone != null) {
					for (String p : TextUtils.split(phone, ",")) {
						phones.add(p);
					}
				}
				m.setPhones(phones);
				m.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				list.add(m);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Matches on the row's own id column, not on remindid, and leaves the row stored with status
	 * -1.
	 */
	public void deleteRemindManLogically(int remindManId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", -1);
		String whereClause = "id=?";
		String[] whereArgs = { remindManId+"" };
		db.update("remindman", values, whereClause,whereArgs);
	}
}
