/*
 * Reads and writes rows of the mycarditem table, each row being one typed field (type,
 * typedescription, value) of the card given by cardid. All methods get their database from the
 * shared ContactCartDBOpenHelper instance obtained in the constructor. A status of 0 marks a live
 * row: deleteItemsByCardId sets status to -1 instead of removing rows, while deleteMyCardItem
 * deletes them. Only getNameByCardId, getPhoneByCardId and getCardItemsJsonByCardId filter on
 * status=0, so the other reads also return rows marked -1.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:</p>
 * 声明了对于MyCardItem操作的方法
 */
public class MyCardItemDao {
    private ContactCartDBOpenHelper helper;

    public MyCardItemDao(Context context) {
        helper = ContactCartDBOpenHelper.getInstance(context);
    }

    /**
     * Returns every item of the card regardless of status, in cursor order; a card with no rows
     * gives an empty list, never null.
     */
    public List<MyCardItem> getAllMyCardItem(int cardId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycarditem where cardid = ?";
        List<MyCardItem> allMyCard = new ArrayList<MyCardItem>();
        // If building an item throws, setTransactionSuccessful is skipped and the finally block
        // still ends the transaction before the exception propagates.
        db.beginTransaction();// 开启事物
        try {
            Cursor query = db.rawQuery(sql, new String[]{cardId + ""});
            if (query != null) {
                while (query.moveToNext()) {
                    MyCardItem myCardItem = new MyCardItem();
                    myCardItem.setId(query.getInt(query.getColumnIndex("id")));
                    myCardItem.setCardId(query.getInt(query.getColumnIndex("cardid")));
                    myCardItem.setType(query.getInt(query.getColumnIndex("type")));
                    myCardItem.setTypedescription(query.getString(query.getColumnIndex("typedescription")));
                    myCardItem.setValue(query.getString(query.getColumnIndex("value")));
                    myCardItem.setStatus(query.getInt(query.getColumnIndex("status")));
                    allMyCard.add(myCardItem);
                }
                query.close();
            }
            db.setTransactionSuccessful();// 设置任务成功,这样在关闭事物的时候才能提交事物
        } finally {
            db.endTransaction();// 关闭事物
        }
        return allMyCard;
    }

    /**
     * 根据cardid获取其name
     *
     * @param cardid
     */
    public String getNameByCardId(int cardid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select value from mycarditem where cardid=? AND type=? AND status=0";
        String id = "";
        // The int arguments are turned into strings for binding, and the query matches live type 1
        // rows. Only the first row is read; with no match the method returns the empty string.
        Cursor cursor = db.rawQuery(sql, new String[]{cardid + "", 1 + ""});
        if (cursor.moveToNext()) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 根据cardid获取其phone
     *
     * @param cardid
     */
    public String getPhoneByCardId(int cardid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select value from mycarditem where cardid=? AND type=? AND status=0";
        // Starts as null so that a null cursor returns null, while a cursor with no matching type
        // 3 row returns the empty string; callers can get either.
        String phone = null;
        Cursor cursor = db.rawQuery(sql, new String[]{cardid + "", 3 + ""});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                phone = cursor.getString(0);
            } else phone = "";
            cursor.close();
        }
        return phone;
    }

    /**
     * 根据cardid和type获取其typedescription
     *
     * @param cardid
     * @param type
     */
    public String getFieldByCardIdAndType(int cardid, int type) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select typedescription from mycarditem where cardid=? AND type=?";
        String typedescription = "";
        Cursor cursor = db.rawQuery(sql, new String[]{cardid + "", type + ""});
        // Includes rows of any status; if several rows share the card and type, only the first
        // one's typedescription is returned, and no row gives the empty string.
        if (cursor.moveToNext()) {
            typedescription = cursor.getString(0);
        }
        cursor.close();
        return typedescription;
    }

    /**
     * 根据cardid和type获取其value
     *
     * @param cardid
     * @param type
     */
    public List<String> getFieldValueByCardIdAndType(int cardid, int type) {
        // Returns one value per matching row, soft-deleted rows included; for example two type 3
        // rows for the card give a two-element list.
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select value from mycarditem where cardid=? AND type=?";
        List<String> list = new ArrayList<String>();
        db.beginTransaction();// 开启事物
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{cardid + "", type + ""});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("value")));
            }
            cursor.close();
            db.setTransactionSuccessful();// 设置任务成功,这样在关闭事物的时候才能提交事物
        } finally {
            db.endTransaction();// 关闭事物
        }
        return list;
    }

    /**
     * 添加多个card
     *
     * @param cardid
     * @param myCardItems
     */
    public void addMyCardItems(int cardid, List<MyCardItem> myCardItems) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();// 开启事物
        try {
            // All inserts share one transaction: if insertOrThrow rejects any row, the exception
            // skips setTransactionSuccessful and endTransaction rolls back the rows already
            // inserted in this call. An empty list commits nothing.
            for (MyCardItem item : myCardItems) {
                ContentValues values = new ContentValues();
                // The cardid argument is written instead of each item's own card id, and no id is
                // put, so the stored id is left to the table.
                values.put("cardid", cardid);
                values.put("type", item.getType());
                values.put("typedescription", item.getTypedescription());
                values.put("value", item.getValue());
                values.put("status", item.getStatus());
                db.insertOrThrow("mycarditem", null, values);
            }
            db.setTransactionSuccessful();// 设置任务成功,这样在关闭事物的时候才能提交事物
        } finally {
            db.endTransaction();// 关闭事物
        }
    }

    /**
     * 添加单个mycarditem
     *
     * @param cardId
     * @param cardItem
     */
    public void addMyCardItem(int cardId, MyCardItem cardItem) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();// 开启事物
        try {
            ContentValues values = new ContentValues();
            values.put("cardid", cardId);
            values.put("type", cardItem.getType());
            values.put("typedescription", cardItem.getTypedescription());
            values.put("value", cardItem.getValue());
            values.put("status", cardItem.getStatus());
            // If the row is rejected this throws, the transaction ends without being marked
            // successful, and nothing is kept.
            db.insertOrThrow("mycarditem", null, values);
            db.setTransactionSuccessful();// 设置任务成功,这样在关闭事物的时候才能提交事物
        } finally {
            db.endTransaction();// 关闭事物
        }
    }

    /**
     * Only live rows are converted; each becomes the string form of JsonUtils.createCardItemGson
     * for its type, typedescription and value, in cursor order.
     */
    public ArrayList<String> getCardItemsJsonByCardId(Integer cardid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycarditem where cardid=? AND status=0";
        Cursor cursor = db.rawQuery(sql, new String[]{cardid + ""});
        ArrayList<String> data = new ArrayList<>();
        while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String typedescription = cursor.getString(cursor.getColumnIndex("typedescription"));
            String value = cursor.getString(cursor.getColumnIndex("value"));
            data.add(JsonUtils.createCardItemGson(type, typedescription, value).toString());
        }
        cursor.close();
        return data;
    }

    /**
     * 根据cardid删除所有item(将status置为-1)
     *
     * @param cardid
     */
    public void deleteItemsByCardId(int cardid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Soft delete: every row of the card, live or already marked, gets status -1, so the
        // status=0 queries stop seeing it while the unfiltered reads still return it.
        values.put("status", -1);
        db.beginTransaction();// 开启事物
        try {
            String[] whereArgs = {cardid + ""};
            db.update("mycarditem", values, "cardid=?", whereArgs);
            db.setTransactionSuccessful();// 设置任务成功,这样在关闭事物的时候才能提交事物
        } finally {
            db.endTransaction();// 关闭事物
        }
    }

    /**
     * 删除myCard对应的所有item
     *
     * @param myCard
     */
    public void deleteMyCardItem(MyCard myCard) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();// 开启事物
        try {
            // The card's own id is matched against the item's cardid column; rows are removed for
            // good, whatever their status.
            String[] whereArgs = {myCard.getId() + ""};
            db.delete("mycarditem", "cardid= ?", whereArgs);
            db.setTransactionSuccessful();// 设置任务成功,这样在关闭事物的时候才能提交事物
        } finally {
            db.endTransaction();// 关闭事物
        }
    }

    /**
     * Changes only the value column of the row with the item's id, outside any transaction; an id
     * with no row updates nothing and raises no error.
     */
    public void updateMyCardItem(MyCardItem myCardItem) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("value", myCardItem.getValue());
        db.update("mycarditem", values, "id = ?", new String[]{myCardItem.getId() + ""});
    }

    /**
     * Matches on the item's cardId and type only, ignoring its id and value, and includes rows of
     * any status; an empty list means no such row.
     */
    public List<Integer> findAllIdByCardidAndType(MyCardItem myCardItem) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select id from mycarditem where cardid=? AND type=?";
        List<Integer> idList = new ArrayList<Integer>();
        Cursor cursor = db.rawQuery(sql, new String[]{myCardItem.getCardId() + "", myCardItem.getType() + ""});
        while (cursor.moveToNext()) {
            idList.add(cursor.getInt(cursor.getColumnIndex("id")));
        }
        cursor.close();
        return idList;
    }
}
