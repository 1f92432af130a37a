/*
 * Reads and writes contact-card data in a local SQLite database: card holders and their items,
 * my-card rows and their items, remarks, card-remark links and group names. Every method takes a
 * database handle from the shared helper, begins a transaction, runs one query or one insert,
 * update or delete, marks the transaction successful and ends it in a finally block. An exception
 * therefore skips the success mark, and ending the transaction rolls the work back. Single-object
 * lookups loop over all matching rows, so the last row read wins. Items are tied to holders
 * through a cardid column. Most methods are synchronized on the DAO instance; getCardById and
 * addRemarkEx are not.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The class keeps no state besides the helper and fetches a fresh database handle on every call
 * instead of caching one.
 */
public class MultithreadingDao
{
    /**
     * Source of every database handle; it is set once in the constructor and never reassigned.
     */
    private ContactCartDBOpenHelper helper;
    
    public MultithreadingDao(Context context)
    {
        // The helper comes from its getInstance factory, built from the given context, rather than
        // being constructed here.
        helper = ContactCartDBOpenHelper.getInstance(context);
    }
    
    /**
     * Looks up a CardHolder by numeric id with no status filter and returns null when no row
     * matches. If several rows matched, each pass replaces the bean and the last one is returned.
     * The method is not synchronized, so it can overlap a synchronized call on the same instance.
     */
    public CardHolder getCardById(int id)
    {
        SQLiteDatabase multidb = helper.getReadableDatabase();
        String sql = "select * from CardHolder where id=?";
        String[] selectionArgs = new String[] {id + ""};
        Cursor cursor = null;
        CardHolder cardHolder = null;
        // The read runs inside a transaction that is always ended in finally. Marking it
        // successful before the end commits it; an exception skips that mark, and ending the
        // transaction then rolls it back.
        multidb.beginTransaction();
        try
        {
            cursor = multidb.rawQuery(sql, selectionArgs);
            if (cursor != null)
            {
                cursor.getCount();
                // rawQuery returns a cursor positioned before the first row, so moveToNext both
                // advances and reports whether a row exists; an empty result skips the loop
                // entirely.
                while (cursor.moveToNext())
                {
                    cardHolder = new CardHolder();
                    
                    // Each column is looked up by name, so the mapping does not depend on the
                    // column order that select * returns.
                    cardHolder.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    cardHolder.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                    cardHolder.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    cardHolder.setLastupdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
                    cardHolder.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    cardHolder.setHeadimgurl(cursor.getString(cursor.getColumnIndex("headimgurl")));
                    cardHolder.setBackgroundurl(cursor.getString(cursor.getColumnIndex("backgroundurl")));
                    cardHolder.setYzxurl(cursor.getString(cursor.getColumnIndex("yzxurl")));
                    cardHolder.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    cardHolder.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    cardHolder.setCardstyleid(cursor.getString(cursor.getColumnIndex("cardstyleid")));
                    cardHolder.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
                    cardHolder.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
                    cardHolder.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
                    cardHolder.setReserve4(cursor.getString(cursor.getColumnIndex("reserve4")));
                }
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            // The cursor is closed before the transaction ends. The null check covers an exception
            // thrown by rawQuery before cursor was assigned.
            if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
        return cardHolder;
    }
    
    /**
     * Collects every mycarditem row with the given cardid, in the order SQLite returns them. It
     * returns an empty list, never null, when nothing matches.
     */
    public synchronized List<MyCardItem> getAllMyCardItem(int cardId)
    {
        SQLiteDatabase multidb = helper.getReadableDatabase();
        String sql = "select * from mycarditem where cardid = ?";
        List<MyCardItem> list = new ArrayList<MyCardItem>();
        Cursor cursor = null;
        multidb.beginTransaction();
        try
        {
            // The int is turned into text because rawQuery binds selection arguments as strings;
            // cardId 7, for example, binds "7".
            cursor = multidb.rawQuery(sql, new String[] {cardId + ""});
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    MyCardItem myCardItem = new MyCardItem();
                    
                    myCardItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myCardItem.setCardId(cursor.getInt(cursor.getColumnIndex("cardid")));
                    myCardItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    myCardItem.setTypedescription(cursor.getString(cursor.getColumnIndex("typedescription")));
                    myCardItem.setValue(cursor.getString(cursor.getColumnIndex("value")));
                    myCardItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    
                    list.add(myCardItem);
                }
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
        return list;
    }
    
    /**
     * The MyCard is created before the query, unlike in the CardHolder lookups, so a missing uuid
     * returns a bean left at its default field values rather than null. Because uuid + "" turns a
     * null uuid into the text "null", the query then matches only a row whose uuid is that literal
     * text.
     */
    public synchronized MyCard getCardByUuid(String uuid)
    {
        SQLiteDatabase multidb = helper.getReadableDatabase();
        String sql = "select * from mycards where uuid=?";
        MyCard myCard = new MyCard();
        String[] selectionArgs = new String[] {uuid + ""};
        Cursor cursor = null;
        multidb.beginTransaction();
        try
        {
            cursor = multidb.rawQuery(sql, selectionArgs);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    myCard.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myCard.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                    myCard.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    myCard.setLastupdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
                    myCard.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    myCard.setHeadimgurl(cursor.getString(cursor.getColumnIndex("headimgurl")));
                    myCard.setBackgroundurl(cursor.getString(cursor.getColumnIndex("backgroundurl")));
                    myCard.setYzxurl(cursor.getString(cursor.getColumnIndex("yzxurl")));
                    myCard.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    myCard.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    myCard.setCardstyleid(cursor.getString(cursor.getColumnIndex("cardstyleid")));
                    myCard.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
                    myCard.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
                    myCard.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
                    myCard.setReserve4(cursor.getString(cursor.getColumnIndex("reserve4")));
                }
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
        return myCard;
    }
    
    /**
     * Returns the id of a CardHolder with the given uuid and status 0, or 0 when none matches.
     * With several matches, the id of the last row read is kept.
     */
    public synchronized int getIdByUuid(String cardUuid)
    {
        SQLiteDatabase multidb = helper.getReadableDatabase();
        // The status=0 condition leaves out holders with any other status, unlike
        // getCardHolderByUuid.
        String sql = "select * from CardHolder where uuid =? AND status=0";
        String[] selectionArgs = new String[] {cardUuid};
        Cursor cursor = null;
        int id = 0;
        multidb.beginTransaction();
        try
        {
            cursor = multidb.rawQuery(sql, selectionArgs);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    id = (cursor.getInt(cursor.getColumnIndex("id")));
                    
                }
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
        return id;
    }
    
    /**
     * Uses the same column mapping as getCardById but is keyed by uuid and has no status filter,
     * so it can return holders that getIdByUuid skips. It returns null when no row matches.
     */
    public synchronized CardHolder getCardHolderByUuid(String uuid)
    {
        SQLiteDatabase multidb = helper.getReadableDatabase();
        String sql = "select * from CardHolder where uuid =?";
        String[] selectionArgs = new String[] {uuid};
        Cursor cursor = null;
        CardHolder cardHolder = null;
        multidb.beginTransaction();
        try
        {
            cursor = multidb.rawQuery(sql, selectionArgs);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    cardHolder = new CardHolder();
                    
                    cardHolder.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    cardHolder.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                    cardHolder.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    cardHolder.setLastupdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
                    cardHolder.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    cardHolder.setHeadimgurl(cursor.getString(cursor.getColumnIndex("headimgurl")));
                    cardHolder.setBackgroundurl(cursor.getString(cursor.getColumnIndex("backgroundurl")));
                    cardHolder.setYzxurl(cursor.getString(cursor.getColumnIndex("yzxurl")));
                    cardHolder.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    cardHolder.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    cardHolder.setCardstyleid(cursor.getString(cursor.getColumnIndex("cardstyleid")));
                    cardHolder.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
                    cardHolder.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
                    cardHolder.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
                    cardHolder.setReserve4(cursor.getString(cursor.getColumnIndex("reserve4")));
                }
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
        return cardHolder;
    }
    
    /**
     * Reads the same mycards row as getCardByUuid. When nothing matches, it likewise returns a
     * MyCard left at its default values.
     */
    public synchronized MyCard getMyCardByUuid(String uuid)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycards where uuid=?";
        MyCard myCard = new MyCard();
        String[] selectionArgs = new String[] {uuid + ""};
        db.beginTransaction();
        try
        {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    myCard.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myCard.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                    myCard.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    myCard.setLastupdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
                    myCard.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    myCard.setHeadimgurl(cursor.getString(cursor.getColumnIndex("headimgurl")));
                    myCard.setBackgroundurl(cursor.getString(cursor.getColumnIndex("backgroundurl")));
                    myCard.setYzxurl(cursor.getString(cursor.getColumnIndex("yzxurl")));
                    myCard.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    myCard.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    myCard.setCardstyleid(cursor.getString(cursor.getColumnIndex("cardstyleid")));
                    myCard.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
                    myCard.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
                    myCard.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
                    myCard.setReserve4(cursor.getString(cursor.getColumnIndex("reserve4")));
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return myCard;
    }
    
    /**
     * 根据uuid查询状态为0的cardHolder的Id
     */
    public synchronized int getCardHolderIdByCardHolderUuid(String uuid)
    {
        SQLiteDatabase multidb = helper.getReadableDatabase();
        // Selecting only the id column lets the loop read it by position 0. A miss returns 0, and
        // several matching rows leave the last id.
        String sql = "select id from CardHolder where status = 0 and uuid = ?";
        String[] args = new String[] {uuid + ""};
        int id = 0;
        Cursor cursor = null;
        multidb.beginTransaction();
        try
        {
            cursor = multidb.rawQuery(sql, args);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    id = cursor.getInt(0);
                }
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
        return id;
    }
    
    /**
     * 返回插入数据的id
     */
    
    public synchronized long addCardHolder(CardHolder cardHolder)
    {
        // The returned value comes from insert, which gives -1 when the insert fails.
        SQLiteDatabase multidb = helper.getWritableDatabase();
        long id = 0;
        multidb.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("owner", cardHolder.getOwner());
            values.put("uuid", cardHolder.getUuid());
            // lastupdate is stamped with the current time in whole seconds, and the bean's own
            // value is ignored. For example, 1,700,000,000,123 ms divided by 1000 truncates to
            // 1,700,000,000.
            values.put("lastupdate", new Date().getTime() / 1000);
            values.put("version", cardHolder.getVersion());
            values.put("headimgurl", cardHolder.getHeadimgurl());
            values.put("backgroundurl", cardHolder.getBackgroundurl());
            values.put("yzxurl", cardHolder.getYzxurl());
            values.put("remark", cardHolder.getRemark());
            values.put("status", cardHolder.getStatus());
            values.put("cardstyleid", cardHolder.getCardstyleid());
            values.put("reserve1", cardHolder.getReserve1());
            values.put("reserve2", cardHolder.getReserve2());
            values.put("reserve3", cardHolder.getReserve3());
            values.put("reserve4", cardHolder.getReserve4());
            // When the handle reports it is not open, the insert is skipped, the transaction is
            // still marked successful and 0 is returned.
            if (multidb.isOpen())
            {
                id = multidb.insert("CardHolder", null, values);
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            multidb.endTransaction();
        }
        return id;
    }
    
    /**
     * Inserts the given item into the CardHolderItem table and leaves the id column for the
     * database to assign. Nothing is returned, so the caller does not learn the new row's id.
     */
    public synchronized void addMyCardItem(CardHolderItem cardHolder)
    {
        SQLiteDatabase multidb = helper.getWritableDatabase();
        multidb.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("cardid", cardHolder.getCardId());
            values.put("type", cardHolder.getType());
            values.put("typedescription", cardHolder.getTypedescription());
            values.put("value", cardHolder.getValue());
            values.put("status", cardHolder.getStatus());
            if (multidb.isOpen())
            {
                // insertOrThrow raises SQLException when the insert fails. The exception leaves
                // before setTransactionSuccessful, so the finally block rolls the insert back and
                // the exception reaches the caller.
                multidb.insertOrThrow("CardHolderItem", null, values);
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            multidb.endTransaction();
        }
    }
    
    /**
     * Mirrors getAllMyCardItem for the CardHolderItem table, the rows that addMyCardItem writes
     * and deleteCardHolderItem removes. It returns an empty list when the card has no items.
     */
    public synchronized List<CardHolderItem> getAllCardHolderItem(int cardId)
    {
        SQLiteDatabase multidb = helper.getReadableDatabase();
        String sql = "select * from CardHolderItem where cardid = ?";
        List<CardHolderItem> list = new ArrayList<CardHolderItem>();
        Cursor cursor = null;
        multidb.beginTransaction();
        try
        {
            cursor = multidb.rawQuery(sql, new String[] {cardId + ""});
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    CardHolderItem cardHolderItem = new CardHolderItem();
                    cardHolderItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    cardHolderItem.setCardId(cursor.getInt(cursor.getColumnIndex("cardid")));
                    cardHolderItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    cardHolderItem.setTypedescription(cursor.getString(cursor.getColumnIndex("typedescription")));
                    cardHolderItem.setValue(cursor.getString(cursor.getColumnIndex("value")));
                    cardHolderItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    list.add(cardHolderItem);
                }
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
        return list;
    }
    
    /**
     * 根据唯一标识修改cardHolder的信息
     */
    public synchronized int updateCardHolder(CardHolder cardHolder)
    {
        // Returns the number of rows changed. The result is 0 when no row has the uuid or the
        // handle is not open, and every row sharing the uuid is updated.
        SQLiteDatabase multidb = helper.getWritableDatabase();
        int cardid = 0;
        multidb.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("owner", cardHolder.getOwner());
            // lastupdate is copied from the bean, unlike addCardHolder which stamps the current
            // time, so whatever value the bean holds is stored.
            values.put("lastupdate", cardHolder.getlastupdate());
            values.put("version", cardHolder.getVersion());
            values.put("headimgurl", cardHolder.getHeadimgurl());
            values.put("backgroundurl", cardHolder.getBackgroundurl());
            values.put("yzxurl", cardHolder.getYzxurl());
            values.put("remark", cardHolder.getRemark());
            values.put("status", cardHolder.getStatus());
            values.put("cardstyleid", cardHolder.getCardstyleid());
            values.put("reserve1", cardHolder.getReserve1());
            values.put("reserve2", cardHolder.getReserve2());
            values.put("reserve3", cardHolder.getReserve3());
            values.put("reserve4", cardHolder.getReserve4());
            if (multidb.isOpen())
            {
                // uuid is not among the values, so it serves only as the key. A null uuid becomes
                // the text "null" through the string concatenation and matches only a row holding
                // that text.
                cardid = multidb.update("CardHolder", values, "uuid=?", new String[] {cardHolder.getUuid() + ""});
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            multidb.endTransaction();
        }
        return cardid;
    }
    
    /**
     * Removes every CardHolderItem row whose cardid equals the holder's numeric id, not its uuid.
     * The CardHolder row itself is left untouched, and the count of removed rows is not returned.
     */
    public synchronized void deleteCardHolderItem(CardHolder cardHolder)
    {
        SQLiteDatabase multidb = helper.getWritableDatabase();
        String[] args = new String[] {cardHolder.getId() + ""};
        multidb.beginTransaction();
        try
        {
            if (multidb.isOpen())
            {
                multidb.delete("CardHolderItem", "cardid = ?", args);
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            multidb.endTransaction();
        }
    }
    
    /**
     * Inserts one Remark row with the remark text in the data column and lastupdate stored exactly
     * as the given string. It returns the rowid, -1 when the insert fails, or 0 when the handle is
     * not open.
     */
    public synchronized long addRemark(int type, String remark, String lastupdate)
    {
        SQLiteDatabase multidb = helper.getWritableDatabase();
        long id = 0;
        multidb.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("data", remark);
            values.put("lastupdate", lastupdate);
            if (multidb.isOpen())
            {
                id = multidb.insert("Remark", null, values);
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            multidb.endTransaction();
        }
        return id;
    }
    
    /**
     * This method is not synchronized, so it can run alongside synchronized calls on the same
     * instance. It stores the bean's uuid, carduuid, data and createtime as given and returns the
     * rowid the same way addRemark does.
     */
    public long addRemarkEx(RemarkEx rex)
    {
        SQLiteDatabase multidb = helper.getWritableDatabase();
        long id = 0;
        multidb.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("uuid", rex.getUuid());
            values.put("carduuid", rex.getCarduuid());
            values.put("data", rex.getData());
            values.put("createtime", rex.getCreatetime());
            if (multidb.isOpen())
            {
                id = multidb.insert("RemarkEx", null, values);
            }
            multidb.setTransactionSuccessful();
        }
        finally
        {
            multidb.endTransaction();
        }
        return id;
    }
    
    /**
     * Writes one link row between a card id and a remark id, for example cardid 3 and remarkid 12.
     * There is no isOpen check here, and the rowid or -1 from insert is returned as is.
     */
    public synchronized long addRCardRemark(int cardid, int remarkid)
    {
        SQLiteDatabase multidb = helper.getWritableDatabase();        
        long id;
        multidb.beginTransaction();
        try
        {
        	ContentValues values = new ContentValues();
            values.put("cardid", cardid);
            values.put("remarkid", remarkid);
            id = multidb.insert("RCardRemark", null, values);
            multidb.setTransactionSuccessful();
        }
        finally
        {
            multidb.endTransaction();
        }
        return id;
    }
    
    /**
     * Returns the names of the groups a card belongs to by joining groups to groupcardholder. An
     * empty list means the card has no links, and a group linked to the card twice appears twice.
     */
    public synchronized List<String> getGroupNamesByCardid(int cardid)
    {
    	SQLiteDatabase multidb = helper.getWritableDatabase();
    	List<String> names = new ArrayList<String>();
    	// The qualified column names are built from constant pieces, so cardid is the only runtime
    	// value and it is bound through the ? placeholder.
    	String g_name = "groups"+"."+"groupname";
    	String g_id = "groups"+"."+"id";
    	String gch_gid = "groupcardholder"+"."+"groupid";
    	String gch_cid = "groupcardholder"+"."+"cardid";
    	// The finished statement reads: select groups.groupname from groups,groupcardholder where
    	// groups.id = groupcardholder.groupid and groupcardholder.cardid = ?
    	String sql = "select "
    					+ g_name
						+ " from groups,groupcardholder where "
						+ g_id + " = " + gch_gid + " and "
						+ gch_cid + " = ?";
    	Cursor cursor = null;
        multidb.beginTransaction();
        try
        {
        	cursor = multidb.rawQuery(sql, new String[] {cardid + ""});
        	if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Position 0 is the groupname column, because it is the only column the
                    // statement selects.
                    String groupName = cursor.getString(0);
                    names.add(groupName);
                }
            }
        	multidb.setTransactionSuccessful();
        }
        finally
        {
        	if (cursor != null)
            {
                cursor.close();
            }
            multidb.endTransaction();
        }
    	return names;
    }
}
