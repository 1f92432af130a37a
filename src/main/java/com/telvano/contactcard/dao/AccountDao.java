/*
 * Stores and reads account strings in the accounts table, using the database from
 * ContactCartDBOpenHelper.getInstance. Reads build new Account objects that carry only the account
 * column. Inserts write that one column, and deletes match rows on the same value.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.Account;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 将Account操作放在AccountDao中
 * 
 */
public class AccountDao {

	private ContactCartDBOpenHelper helper;

	public AccountDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	
	/**
	 * 功能描述：返回Account 集合
	 * @return 
	 */
	public List<Account> findAllAccount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from accounts";
		List<Account> list = new ArrayList<Account>();
		// The read is wrapped in a transaction that is marked successful once the cursor has been
		// drained; an empty table gives an empty list.
		db.beginTransaction();
		Cursor cursor = null;
		/* 保证数据原子性 */
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Account account = new Account();
					account.setAccount(cursor.getString(cursor.getColumnIndex("account")));
					list.add(account);
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return list;
	}

	/**
	 * 功能描述：存入新建的Accounts表中
	 * 
	 */
	public void addAccount(Account account) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("account", account.getAccount());
		db.insert("accounts", null, values);
	}
	/**
	 * 根据账号信息删除数据库表单信息
	 * @param account
	 */
	public void deleteAccount(Account account) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] whereArgs = { account.getAccount() };
		// Every row whose account equals the given value is removed, so duplicate entries are
		// deleted together.
		db.delete("accounts", "account=?", whereArgs);
	}
}
