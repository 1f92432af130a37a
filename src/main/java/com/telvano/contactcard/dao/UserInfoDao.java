/*
 * Reads and writes rows of the usersinfo table through the helper the constructor obtains,
 * matching rows either by account text or by integer row id. The single-column getters share one
 * shape: return a default for a null account, run a parameterised select inside a transaction,
 * take the first row if there is one, close the cursor and commit. The full-row add and update
 * wrap their writes in a transaction, while the single-field updates and getNicknameByJid run a
 * bare statement. The schema declares account unique, so a lookup by account matches at most one
 * row.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.User;
import com.telvano.contactcard.db.ContactCardDB.UsersInfo;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {

	/**
	 * Obtained once through the static getInstance call; every method asks it for a database on
	 * each call instead of keeping one.
	 */
	private ContactCartDBOpenHelper helper;

	public UserInfoDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}
	
	/** 通过账号查询用户id */
	public int getUserIdByAccount(String account){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Zero is the result both for a null account and for an account with no row; autoincrement
		// ids start at 1, so no stored row has id 0.
		int userid = 0;
		if (account == null) {
			return userid;
		}
		String sql = "select " + UsersInfo.COLUMN_ID + " from "
				+ UsersInfo.TABLE_NAME + " where "
				+ UsersInfo.COLUMN_ACCOUNT + " = ?";
		// The finally block ends the transaction even if the query throws; if
		// setTransactionSuccessful was never reached it rolls back, which changes nothing for a
		// select.
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { account });
			// On a fresh cursor moveToNext lands on the first row; with account unique there is no
			// second row to consider.
			if (cursor.moveToNext()) {
				userid = cursor.getInt(cursor.getColumnIndex(UsersInfo.COLUMN_ID));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return userid;
	}

	/** 判断用户是否存在 */
	public boolean isExistByAccount(String account) {
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean isExist = false;
		String[] args = { account };
		String sql = "select * from " + UsersInfo.TABLE_NAME + " where "
				+ UsersInfo.COLUMN_ACCOUNT + " = ?";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				// The loop only drains rows: any one match sets true, and two matches still give
				// true.
				while (cursor.moveToNext()) {
					isExist = true;
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return isExist;
	}

	/** 通过账号查询头像url */
	public String getHeadimgurlByAccount(String account) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Empty string covers both a null account and no match, but a matched row whose column
		// holds SQL NULL makes getString return null instead.
		String headimgurl = "";
		if (account == null) {
			return headimgurl;
		}
		String sql = "select " + UsersInfo.COLUMN_HEADIMGURL + " from "
				+ UsersInfo.TABLE_NAME + " where "
				+ UsersInfo.COLUMN_ACCOUNT + " = ?";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { account });
			if (cursor.moveToNext()) {
				headimgurl = cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_HEADIMGURL));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return headimgurl;
	}

	/** 通过账号查询昵称 */
	public String getNickNameByAccount(String account) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Same defaults as the head-image lookup: "" for a null or unknown account, null when the
		// stored nickname is SQL NULL.
		String nickname = "";
		if (account == null) {
			return nickname;
		}
		String sql = "select " + UsersInfo.COLUMN_NICKNAME + " from "
				+ UsersInfo.TABLE_NAME + " where "
				+ UsersInfo.COLUMN_ACCOUNT + " = ?";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { account });
			if (cursor.moveToNext()) {
				nickname = cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_NICKNAME));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return nickname;
	}

	/** 获取所有用户信息 */
	public List<User> findAllUserInfo() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String	sql = "select * from " + UsersInfo.TABLE_NAME;
		// The whole table is read, outside any transaction.
		Cursor cursor = db.rawQuery(sql, null);
		// Stays null until the first row arrives, so an empty table yields null rather than an
		// empty list, and callers must check for it.
		List<User> list = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if(list == null)
					list = new ArrayList<User>();
                User userInfo = new User();
                // Each column is found by name, so the column order in the table does not matter
                // here.
                userInfo.setId(cursor.getInt(cursor.getColumnIndex(UsersInfo.COLUMN_ID)));
				userInfo.setAccount(cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_ACCOUNT)));
				userInfo.setNickname(cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_NICKNAME)));
                userInfo.setPwd(cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_PWD)));
				userInfo.setEmail(cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_EMAIL)));
				userInfo.setHeadimgurl(cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_HEADIMGURL)));
                userInfo.setStatus(cursor.getInt(cursor.getColumnIndex(UsersInfo.COLUMN_STATUS)));
				list.add(userInfo);
			}
		}
		cursor.close();
		return list;
	}

	/** 添加用户信息 */
	public void addUserInfo(User userInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(UsersInfo.COLUMN_ACCOUNT, userInfo.getAccount());
			values.put(UsersInfo.COLUMN_NICKNAME, userInfo.getNickname());
			values.put(UsersInfo.COLUMN_PWD, userInfo.getPwd());
			values.put(UsersInfo.COLUMN_EMAIL, userInfo.getEmail());
            values.put(UsersInfo.COLUMN_HEADIMGURL, userInfo.getHeadimgurl());
			values.put(UsersInfo.COLUMN_STATUS, userInfo.getStatus());
			// insert returns -1 instead of throwing when a constraint fails, for example a
			// duplicate account or a null password against NOT NULL, so the transaction still
			// commits with no row added.
			db.insert(UsersInfo.TABLE_NAME, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 更新用户信息 */
	public void updateUserInfo(User userInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Account is written back with the same value the where clause matches on, so this
			// call can change every other column but cannot rename an account.
			values.put(UsersInfo.COLUMN_ACCOUNT, userInfo.getAccount());
			values.put(UsersInfo.COLUMN_NICKNAME, userInfo.getNickname());
			values.put(UsersInfo.COLUMN_PWD, userInfo.getPwd());
			values.put(UsersInfo.COLUMN_EMAIL, userInfo.getEmail());
			values.put(UsersInfo.COLUMN_HEADIMGURL, userInfo.getHeadimgurl());
			values.put(UsersInfo.COLUMN_STATUS, userInfo.getStatus());
			// Concatenating with "" turns a null account into the literal text "null", which then
			// matches only a row whose account is that text.
			db.update(UsersInfo.TABLE_NAME, values, UsersInfo.COLUMN_ACCOUNT + "=?", new String[] { "" + userInfo.getAccount() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**通过用户名获取用户昵称*/
	public String getNicknameByJid(String jid){
		SQLiteDatabase	db=helper.getReadableDatabase();
		
		// The first 11 characters are taken as the account, e.g. "abcdefghijkXYZ" gives
		// "abcdefghijk"; a jid shorter than 11 throws StringIndexOutOfBoundsException and a null
		// jid throws NullPointerException.
		String account=jid.substring(0, 11);
		String sql  = "select " + UsersInfo.COLUMN_NICKNAME + " from "
				+ UsersInfo.TABLE_NAME + " where "
				+ UsersInfo.COLUMN_ACCOUNT + " = ?";
		Cursor  cursor=db.rawQuery(sql, new String[] { account });
		// Unlike getNickNameByAccount, no match gives null here, not "".
		String nickname = null;
		if(cursor.moveToFirst()){
			 nickname=cursor.getString(cursor.getColumnIndex(UsersInfo.COLUMN_NICKNAME));
		}
		cursor.close();
		return nickname;
	}

	/**
	 * Only the nickname of the row whose id equals userInfo.getId() is changed; the other fields
	 * of the User are ignored.
	 */
	public void updateNickName(User userInfo) {
		SQLiteDatabase	db = helper.getReadableDatabase();
		ContentValues values=new ContentValues();
		values.put(UsersInfo.COLUMN_NICKNAME, userInfo.getNickname());
		String[] args = { String.valueOf(userInfo.getId())};
        db.update(UsersInfo.TABLE_NAME, values, "id =  ?", args);
	}
    /**
     * Same pattern for account; a value already held by another row breaks the unique constraint,
     * and update then throws instead of returning.
     */
    public void updateAccount(User userInfo) {
		SQLiteDatabase	db = helper.getReadableDatabase();
		ContentValues values=new ContentValues();
		values.put(UsersInfo.COLUMN_ACCOUNT, userInfo.getAccount());
		String[] args = { String.valueOf(userInfo.getId())};
        db.update(UsersInfo.TABLE_NAME, values, "id =  ?", args);
	}

    /**
     * Same pattern for the head image URL; an id of 0 matches no row, so the call changes nothing.
     */
    public void updateHeadUrl(User userInfo) {
        SQLiteDatabase	db = helper.getReadableDatabase();
        ContentValues values=new ContentValues();
        values.put(UsersInfo.COLUMN_HEADIMGURL, userInfo.getHeadimgurl());
        String[] args = { String.valueOf(userInfo.getId())};
        db.update(UsersInfo.TABLE_NAME, values, "id =  ?", args);
    }

    /**
     * Matches by account rather than id; the count of changed rows is not returned, so an unknown
     * account changes nothing without any signal.
     */
    public void updatePwd(String cell_phont_number, String new_password) {
        SQLiteDatabase	db = helper.getReadableDatabase();
        ContentValues values=new ContentValues();
        values.put(UsersInfo.COLUMN_PWD, new_password);
        String[] args = { cell_phont_number };
        db.update(UsersInfo.TABLE_NAME, values, "account =  ?", args);
    }

}
