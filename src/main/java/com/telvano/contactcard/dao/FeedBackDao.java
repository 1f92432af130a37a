/*
 * Records feedback messages in the Feedback table and reads them back. addFeedBack returns the new
 * row id. getComparableRerult takes that id and compares the lastupdate of that row with the row
 * one id below it, reporting whether the gap exceeds a given threshold.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.FeedBackBean;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.utils.LogUtil;

import java.util.ArrayList;

public class FeedBackDao {
	
	private ContactCartDBOpenHelper helper;

	public FeedBackDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}
	
	public long addFeedBack(FeedBackBean bean){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("message", bean.getMessage());
		values.put("type", bean.getType());
		values.put("lastupdate", bean.getLastupdate());
		
		// Returns the row id SQLite assigns, or -1 if the insert fails.
		long id = db.insert("Feedback", null, values);
		return id;
		
	}
	
	
	public boolean getComparableRerult(long id,int time){
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select lastupdate from Feedback where id in (?,?)";
		// For id 8 the bound arguments are "7" and "8".
		String[] args = {(id-1)+"",id+""};
		Cursor cursor = db.rawQuery(sql, args);
		int lastTime = 0;
		int nextTime = 0;
		int count = 0 ;
		// The first row read goes to lastTime and the second to nextTime. If only one row is
		// found, nextTime stays 0 and the difference is negative.
		while(cursor.moveToNext()){
			if (count==0) {
				lastTime = cursor.getInt(cursor.getColumnIndex("lastupdate"));
				count++;
			}else if (count==1) {
				nextTime = cursor.getInt(cursor.getColumnIndex("lastupdate"));
			}
		}
		
		LogUtil.i("getComparableRerult lastTime = "+lastTime);
		LogUtil.i("getComparableRerult nextTime = "+nextTime);
		int diffTime = nextTime - lastTime;
		boolean flag = false;
		// With lastupdate values 100 and 130, a threshold of 20 gives a gap of 30 and returns
		// true; a gap exactly equal to the threshold returns false.
		if(diffTime>time){
			flag = true;
			LogUtil.i("getComparableRerult flag = true");
		}else{
			flag = false;
			LogUtil.i("getComparableRerult flag = false");
		}
		cursor.close();
		return flag;
	}
	
	
	public ArrayList<FeedBackBean> getAllFeedBackBean(){
		ArrayList<FeedBackBean> list = new ArrayList<FeedBackBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from Feedback";
		Cursor cursor = db.rawQuery(sql, null);
		// Every feedback row is copied into a new FeedBackBean; an empty table gives an empty
		// list.
		db.beginTransaction();
		try {
			if (cursor!=null) {
				while(cursor.moveToNext()){
					FeedBackBean fbb = new FeedBackBean();
					fbb.setId(cursor.getInt(cursor.getColumnIndex("id")));
					fbb.setType(cursor.getInt(cursor.getColumnIndex("type")));
					fbb.setLastupdate(cursor.getInt(cursor.getColumnIndex("lastupdate")));
					fbb.setMessage(cursor.getString(cursor.getColumnIndex("message")));
					list.add(fbb);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return list;
		
	}

}
