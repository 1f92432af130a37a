/*
 * Stores and reads meeting messages in the MeetingMsg table through the shared open helper. Rows
 * are keyed by meetingid and carry msg, msgtime, msgtype, title, url and coverurl. The "last
 * message" lookups sort by id descending and take one row, so the last message is the row inserted
 * most recently, not the one with the latest msgtime. Each call runs inside its own transaction,
 * which is ended in finally.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.meeting.MeetingMsgBody;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MeetingMsgDao {
    private ContactCartDBOpenHelper helper;

    public MeetingMsgDao(Context context) {
        helper = ContactCartDBOpenHelper.getInstance(context);
    }

    /**
     * 添加消息
     *
     * @return 插入行的id
     */
    public long addMeetingMsgBody(MeetingMsgBody meetingmsg) {
        // Returns the row id from SQLiteDatabase.insert, which is -1 when the row cannot be
        // inserted.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        long id=0;
        try{
            ContentValues values = new ContentValues();
            values.put("meetingid", meetingmsg.getMeetingid());
            values.put("msg", meetingmsg.getMsg());
            values.put("msgtime", meetingmsg.getMsgtime());
            values.put("msgtype", meetingmsg.getMsgtype());
            values.put("title", meetingmsg.getTitle());
            values.put("url", meetingmsg.getUrl());
            values.put("coverurl", meetingmsg.getCoverurl());
            id = db.insert("MeetingMsg", null, values);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * 通过会议号获取多条会议消息
     *
     * @param mid 会议id
     */
    public List<MeetingMsgBody> getMeetingMsgBodyListByMid(String mid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The query has no order by, so the order of the returned list is whatever SQLite yields.
        String sql = "select * from MeetingMsg where meetingid = ?";
        List<MeetingMsgBody> list = new ArrayList<MeetingMsgBody>();
        String[] selectionArgs = new String[]{mid};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Fields are read by column name, so the table's column order does not matter.
                    // The row id is not copied into the body.
                    MeetingMsgBody body = new MeetingMsgBody();
                    body.setMeetingid(cursor.getString(cursor.getColumnIndex("meetingid")));
                    body.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                    body.setMsgtime(cursor.getString(cursor.getColumnIndex("msgtime")));
                    body.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
                    body.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    body.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    body.setCoverurl(cursor.getString(cursor.getColumnIndex("coverurl")));
                    list.add(body);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * 获取该会议指定消息类型的最后一条消息的url
     *
     * @param mid     会议id
     * @param msgtime 消息类型
     */
    public String getMeetingMsgBodyListByMidAndMsgtype(String mid, String msgtime) {
        String url = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        // The msgtime argument is bound to the msgtype column. With limit 0,1 after the descending
        // id sort, only the newest matching row is read. The method returns null when no message
        // matches.
        String sql = "select url from MeetingMsg where meetingid = ? and msgtype = ? order by id desc limit 0,1";
        String[] selectionArgs = new String[]{mid, msgtime};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (null != cursor) {
                if (cursor.moveToFirst())
                    url = cursor.getString(0);
                cursor.close();
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return url;
    }


    /**
     * 根据会议id删除会议消息
     */
    public void deleteMeetingMsgByMid(String mid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = new String[]{mid};
        db.beginTransaction();
        try {
            // Removes every message of the meeting in one statement; an unknown mid deletes
            // nothing.
            db.delete("MeetingMsg", "meetingid=?", args);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }




    /**
     * @return String msg
     * 获取该会议id 最后一条消息内容
     */
    public String getLastRecord(String mid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String title = null;
        // Picks the msg of the most recently inserted row for this meeting. The method returns
        // null when the meeting has no messages.
        String sql = "select msg from MeetingMsg where meetingid = ? order by id desc limit 0,1";
        String[] selectionArgs = new String[]{mid};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (null != cursor) {
                if (cursor.moveToFirst())
                    title = cursor.getString(0);
                cursor.close();
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return title;
    }
}
