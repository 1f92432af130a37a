/*
 * Stores and lists the receivers of one of the user's cards in the mycardreceivers table, using
 * the shared ContactCartDBOpenHelper instance. addReceiver writes one row per call, with no
 * transaction; getReceiversByMyCardId reads back every row for a card id.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.MyCardReceiver;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 我的名片接收者的入库操作</p>
 */
public class MyCardReceiversDao {
    private ContactCartDBOpenHelper helper;
    private static final String TAG = MyCardReceiversDao.class.getSimpleName();

    public MyCardReceiversDao(Context context) {
        helper = ContactCartDBOpenHelper.getInstance(context);
    }

    /**
     * insertOrThrow throws when the row is rejected.
     */
    public void addReceiver(MyCardReceiver myCardReceiver) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only these three columns are written, so each receiver row holds the card id, nickname
        // and jid.
        values.put("mycardid", myCardReceiver.getMyCardId());
        values.put("nickname", myCardReceiver.getNickname());
        values.put("jid", myCardReceiver.getJid());
        db.insertOrThrow("mycardreceivers", null, values);
    }

    public List<MyCardReceiver> getReceiversByMyCardId(int mycardid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        // If the database is not open, no query runs and the cursor stays null, so the method
        // closes the database and returns null instead of a list.
        if (db.isOpen()) {
            cursor = db.query("mycardreceivers",
                    new String[]{"mycardid", "nickname", "jid"},
                    "mycardid=?", new String[]{mycardid + ""}, null, null, null, null);
        }
        List<MyCardReceiver> receivers = null;
        if (cursor != null) {
            receivers = new ArrayList<MyCardReceiver>();
            while (cursor.moveToNext()) {
                MyCardReceiver receiver = new MyCardReceiver();
                // The card id comes from the argument rather than column 0; nickname and jid are
                // read by position, 1 and 2, matching the projection order. A card with no
                // receivers gives an empty list.
                receiver.setMyCardId(mycardid);
                receiver.setNickname(cursor.getString(1));
                receiver.setJid(cursor.getString(2));
                receivers.add(receiver);
            }
            cursor.close();
        } else db.close();
        return receivers;
    }
}
