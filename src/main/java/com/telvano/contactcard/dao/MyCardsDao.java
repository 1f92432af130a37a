/*
 * Stores and reads the user's own business cards in the mycards SQLite table, and their item rows
 * in mycarditem, through one database helper obtained from the context. Every read method opens a
 * transaction on the readable database, walks a cursor, copies each row into a bean by column name
 * or position, and closes the cursor before marking the transaction successful and ending it.
 * Cards are found either by their integer row id or by their uuid text. Most update methods write
 * a single column for the row with a matching uuid and run without an explicit transaction.
 * Removal happens in two ways: some methods delete rows outright, while deleteMyCardByCardId only
 * sets status to -1, which only the queries filtering on status = 0 leave out.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.backup.UuidAndVersion;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//自己名片
public class MyCardsDao {
    /**
     * Helper from ContactCartDBOpenHelper.getInstance, and every method here gets its database
     * from it, so all methods work on the same database file.
     */
    private ContactCartDBOpenHelper helper;

    /**
     * The context is only passed on to getInstance, and this instance keeps no other state.
     */
    public MyCardsDao(Context context) {
        this.helper = ContactCartDBOpenHelper.getInstance(context);
    }

    /**
     * 获取(所自己有的名片)
     *
     * @return
     */
    public List<MyCard> getAllMyCard() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycards";

        // A read transaction groups the query and the cursor walk, and the finally block ends it
        // even if reading a column throws.
        db.beginTransaction();
        List<MyCard> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            // When the table is empty the loop never runs and an empty list is returned, never
            // null.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MyCard myCard = new MyCard();
                    // Columns are looked up by name, so this mapping does not depend on the column
                    // order that select * returns.
                    myCard.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myCard.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                    myCard.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    // addMyCard stores this value in seconds, while updateMyCard and
                    // updateLastupdateByUuid store whatever value the caller gives.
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
                    // The list holds every row, including rows that deleteMyCardByCardId marked
                    // with status -1, because the query has no status filter.
                    list.add(myCard);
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
     * 获取(所有自己名片及其条目)
     *
     * @return
     */
    public List<MyCard> getAllMyCardWithItems() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycards";
        // Item query with one bind argument, run once for each card row that the outer cursor
        // returns.
        String sql2 = "select * from mycarditem where cardid=?";
        List<MyCard> list = new ArrayList<>();
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MyCard myCard = new MyCard();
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

                    // Runs inside the outer loop while the card cursor is still open, so the
                    // database has two cursors at once; the int id is turned into text for
                    // binding, e.g. id 7 becomes "7".
                    Cursor cursor2 = db.rawQuery(sql2, new String[]{"" + myCard.getId()});
                    if (cursor2 != null) {
                        List<MyCardItem> list2 = new ArrayList<>();
                        while (cursor2.moveToNext()) {
                            MyCardItem myCardItem = new MyCardItem();
                            myCardItem.setId(cursor2.getInt(cursor2.getColumnIndex("id")));
                            myCardItem.setCardId(cursor2.getInt(cursor2.getColumnIndex("cardid")));
                            myCardItem.setType(cursor2.getInt(cursor2.getColumnIndex("type")));
                            myCardItem.setTypedescription(cursor2.getString(cursor2.getColumnIndex("typedescription")));
                            myCardItem.setValue(cursor2.getString(cursor2.getColumnIndex("value")));
                            myCardItem.setStatus(cursor2.getInt(cursor2.getColumnIndex("status")));
                            list2.add(myCardItem);
                        }
                        // A card with no item rows still gets an empty list rather than null,
                        // because list2 is created before the loop.
                        myCard.setCarditem(list2);
                        cursor2.close();
                    }
                    list.add(myCard);
                }
                cursor.close();
                // The success mark is set only inside the null check, so it is reached only when
                // the card cursor exists.
                db.setTransactionSuccessful();
            }

        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * 添加(个人名片)
     *
     * @param card
     */
    public long addMyCard(MyCard card) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        // Stays 0 only if the insert is never reached; SQLiteDatabase.insert itself returns the
        // new row id, or -1 when the row cannot be inserted.
        long id = 0;
        try {
            ContentValues values = new ContentValues();

            // An owner that is null or has length 0 is stored as the text "default_owner", so the
            // column never receives an empty owner from this method.
            values.put("owner", TextUtils.isEmpty(card.getOwner()) ? "default_owner" : card.getOwner());
            values.put("uuid", card.getUuid());
            // The card's own lastupdate is ignored and replaced with the current time in whole
            // seconds, e.g. 12345678 ms becomes 12345.
            values.put("lastupdate", new Date().getTime() / 1000);
            values.put("version", card.getVersion());
            values.put("headimgurl", card.getHeadimgurl());
            values.put("backgroundurl", card.getBackgroundurl());
            values.put("yzxurl", card.getYzxurl());
            values.put("remark", card.getRemark());
            values.put("status", card.getStatus());
            values.put("cardstyleid", card.getCardstyleid());
            values.put("reserve1", card.getReserve1());
            values.put("reserve2", card.getReserve2());
            values.put("reserve3", card.getReserve3());
            values.put("reserve4", card.getReserve4());
            // The insert and the success mark share one transaction, so the row is committed only
            // when setTransactionSuccessful runs before endTransaction.
            id = db.insert("mycards", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * 获取(自己名片)--通过 id
     *
     * @param cardid
     * @return
     */
    public MyCard getCardById(Integer cardid) {
        // Stays null when no row has this id, so callers must check for null.
        MyCard myCard = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycards where id=?";
        // The Integer is joined to an empty string to build the text bind argument.
        String[] selectionArgs = {"" + cardid};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                // If the query matched more than one row, each pass builds a new card and the last
                // row read is the one returned.
                while (cursor.moveToNext()) {
                    myCard = new MyCard();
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
        } finally {
            db.endTransaction();
        }
        return myCard;
    }

    /**
     * 获取(自己名片)--通过 uuid
     *
     * @param carduuid
     * @return
     */
    public MyCard getCardByUuid(String carduuid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycards where uuid=?";
        // Created before the query, so this method never returns null: when no uuid matches it
        // returns a card with only its default field values.
        MyCard myCard = new MyCard();
        // Joining to an empty string turns a null uuid into the text "null", which is then bound
        // as an ordinary value.
        String[] selectionArgs = {"" + carduuid};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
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
        } finally {
            db.endTransaction();
        }
        return myCard;
    }

    /**
     * 获取 (本地名片的uuid版本号)
     *
     * @param carduuid
     * @return
     */
    public UuidAndVersion getUuidAndVersionByCarduuid(String carduuid) {
        // Null when no row has this uuid; the method returns only the uuid and version, not a full
        // card.
        UuidAndVersion uv = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select uuid,version from mycards where uuid=?";
        String[] selectionArgs = {"" + carduuid};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Positions 0 and 1 follow the column order in the select list, uuid then
                    // version.
                    String uuid = cursor.getString(0);
                    int version = cursor.getInt(1);
                    uv = new UuidAndVersion(uuid, version);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return uv;
    }

    /**
     * 获取 (通过uuid)
     *
     * @param carduuid
     * @return
     */
    public MyCard getCardByUuidByXcx(String carduuid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from mycards where uuid=?";
        // Unlike getCardByUuid, this stays null when nothing matches, so a missing card is
        // reported as null.
        MyCard myCard = null;
        String[] selectionArgs = {"" + carduuid};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    myCard = new MyCard();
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
        } finally {
            db.endTransaction();
        }
        return myCard;
    }

    /**
     * 通过 uuid 获取 id
     *
     * @param cardUuid
     * @return
     */
    public int getIdByUuid(String cardUuid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only rows with status 0 count, so a card marked -1 by deleteMyCardByCardId gives no id
        // here.
        String sql = "select * from mycards where uuid =? AND status=0";
        // The uuid is bound directly, without joining it to an empty string.
        String[] selectionArgs = {cardUuid};
        db.beginTransaction();
        // Returned as 0 when no active row matches; when several match, the last id read wins.
        int id = 0;
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * 更新(自己名片)
     *
     * @param card
     */
    public void updateMyCard(MyCard card) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Writes every column except uuid and remark; uuid is only used to find the row, and
            // remark changes go through updateRemarkByUuId.
            ContentValues values = new ContentValues();
            values.put("owner", card.getOwner());
            // Takes lastupdate from the card as given, unlike addMyCard, which always stamps the
            // current time.
            values.put("lastupdate", card.getlastupdate());
            values.put("version", card.getVersion());
            values.put("headimgurl", card.getHeadimgurl());
            values.put("backgroundurl", card.getBackgroundurl());
            values.put("cardstyleid", card.getCardstyleid());
            values.put("yzxurl", card.getYzxurl());
            values.put("status", card.getStatus());
            values.put("reserve1", card.getReserve1());
            values.put("reserve2", card.getReserve2());
            values.put("reserve3", card.getReserve3());
            values.put("reserve4", card.getReserve4());
            // When the card's uuid matches no row, nothing is changed and no error is raised.
            db.update("mycards", values, "uuid=?", new String[]{"" + card.getUuid()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除 (自己名片)
     *
     * @param myCard
     */
    public void deleteMyCard(MyCard myCard) {
        // Deletes the card row by uuid without an explicit transaction; it does not touch
        // mycarditem rows that point at this card.
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {myCard.getUuid()};
        db.delete("mycards", "uuid=?", args);
    }

    /**
     * 删除 (自己名片)
     *
     * @param cardid 名片id
     */
    public void deleteMyCardByCardId(int cardid) {
        // Deletes nothing: the row stays and only its status becomes -1, so getAllMyCard and the
        // count methods still see it.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values2 = new ContentValues();
        values2.put("status", -1);
        db.update("mycards", values2, "id=?", new String[]{"" + cardid});
    }


    /**
     * 更新(自己名片)
     *
     * @param myCard
     * @param remark
     * @return
     */
    public int updateRemarkByUuId(MyCard myCard, String remark) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("remark", remark);
        // SQLiteDatabase.update returns the number of rows changed, so this value is a row count,
        // not a card id; it is 0 when no uuid matches.
        int id = db.update("mycards", contentValues, "uuid = ?", new String[]{"" + myCard.getUuid()});
        return id;
    }

    /**
     * 更新(自己名片)
     *
     * @param myCard
     * @param owner
     * @return
     */
    public int updateOwnerByUuId(MyCard myCard, String owner) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("owner", owner);
        // Same pattern as the remark update: one column changed, and the count of matched rows
        // returned.
        int id = db.update("mycards", contentValues, "uuid = ?", new String[]{"" + myCard.getUuid()});
        return id;
    }

    /**
     * 更新(自己名片)
     *
     * @param myCard
     * @param backgroundurl
     */
    public void updateBackGrounpimageUrlByUuId(MyCard myCard, String backgroundurl) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cvs = new ContentValues();
        // Only the background url column changes; version and lastupdate are left as they were.
        cvs.put("backgroundurl", backgroundurl);
        db.update("mycards", cvs, "uuid = ?", new String[]{"" + myCard.getUuid()});
    }

    /**
     * 更新(自己名片)
     *
     * @param imageNetUriStr
     * @param cardUUID
     */
    public void updateHeadUriByUUID(String imageNetUriStr, String cardUUID) {
        // The image url is the first parameter and the uuid the second, the reverse of the other
        // uuid-based updates here.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("headimgurl", imageNetUriStr);
        db.update("mycards", values, "uuid=?", new String[]{cardUUID});
    }

    /**
     * 更新(自己名片)
     *
     * @param uuid
     * @param verson
     */
    public void updateVersonByUuId(String uuid, int verson) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets version directly from the argument; nothing here reads the old value or increments
        // it.
        values.put("version", verson);
        db.update("mycards", values, "uuid = ?", new String[]{uuid});
    }


    /**
     * 更新(自己名片)
     *
     * @param myCard
     * @param lastupdate
     */
    public void updateLastupdateByUuid(MyCard myCard, long lastupdate) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The caller decides the unit; addMyCard writes this column in seconds.
        contentValues.put("lastupdate", lastupdate);
        db.update("mycards", contentValues, "uuid = ?", new String[]{"" + myCard.getUuid()});
    }

    /**
     * 更新(自己名片)
     *
     * @param myCard
     * @param yzxUrl
     */
    public void updateYzxUrlByUuid(MyCard myCard, String yzxUrl) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("yzxurl", yzxUrl);
        db.update("mycards", contentValues, "uuid = ?", new String[]{"" + myCard.getUuid()});
    }

    /**
     * 更新(自己名片)
     *
     * @param myCard
     * @param cardstyleid
     */
    public void updateCardstyleidByUuid(MyCard myCard, String cardstyleid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Only cardstyleid changes, matched by the card's uuid.
        contentValues.put("cardstyleid", cardstyleid);
        db.update("mycards", contentValues, "uuid = ?", new String[]{"" + myCard.getUuid()});
    }

    /**
     * 获取(所有自己名片 数量)
     *
     * @return
     */
    public int getCountByMyCard() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Counts every row, including rows whose status is -1.
        String sql1 = "select count(*) from mycards";
        db.beginTransaction();
        int count = 0;
        try {
            Cursor cursor = db.rawQuery(sql1, null);
            if (cursor != null) {
                // count(*) always returns exactly one row, so one moveToNext is enough; the 0
                // default covers only a missing cursor.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 获取 名片数量文本: 名片夹未删除数量 + 自己名片数量, 如 "5+1(自己)"
     *
     * @return
     */
    public String getCountByCards() {
        SQLiteDatabase db = helper.getReadableDatabase();
        StringBuffer sb = new StringBuffer();
        String sql1 = "select count(*) from mycards";
        // The -1 bind value leaves out cardholder rows marked deleted, while the mycards count
        // below has no such filter.
        String sql2 = "select count(*) from CardHolder where status != ?";
        db.beginTransaction();
        try {
            Cursor mycardCursor = db.rawQuery(sql1, null);
            // Both cursors are opened before either is read, and both are closed before the
            // success mark.
            Cursor cardholderCursor = db.rawQuery(sql2, new String[]{"-1"});

            // The cardholder count is appended first, so it leads the text even though mycards was
            // queried first.
            if (cardholderCursor != null) {
                if (cardholderCursor.moveToNext()) {
                    sb.append(cardholderCursor.getInt(0));
                }else {
                    sb.append("0");
                }
                cardholderCursor.close();
            }else {
                sb.append("0");
            }

            if (mycardCursor != null) {
                if (mycardCursor.moveToNext()) {
                    // With 5 active cardholder rows and 2 mycards rows the result reads "5+2(自己)";
                    // a missing cursor or missing row gives "0" or "+0(自己)" instead.
                    sb.append("+" + mycardCursor.getInt(0) + "(自己)");
                }else {
                    sb.append("+0(自己)");
                }
                mycardCursor.close();
            }else {
                sb.append("+0(自己)");
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return sb.toString();
    }

    /**
     * 查询所有 uuid
     *
     * @return
     */
    public List<String> getAllUuidByMyCards() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // No order by and no status filter, so every uuid in the table comes back in whatever
        // order SQLite returns the rows.
        String sql = "select uuid from mycards";
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String uuid = cursor.getString(0);
                    list.add(uuid);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * 查询所有 uuid 和 版本
     *
     * @return
     */
    public List<UuidAndVersion> getAllUuidAndAllVersionByMyCards() {
        List<UuidAndVersion> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // One pair for each row, with uuid at position 0 and version at position 1.
        String sql = "select uuid,version from mycards";
        UuidAndVersion uv;
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String uuid = cursor.getString(0);
                    int version = cursor.getInt(1);
                    // A new object for each row, so the list entries are never shared.
                    uv = new UuidAndVersion(uuid, version);
                    list.add(uv);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * 删除 (自己名片)
     *
     * @param myCard
     */
    public void deleteMyCardAndMyCardItem(MyCard myCard) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Uses the card's row id rather than its uuid, so the card passed in must carry the id
            // read from the table, e.g. from getCardById or getAllMyCard.
            String[] args1 = {"" + myCard.getId()};
            // Both deletes run in one transaction, so the card row and its items are either
            // removed together or not at all.
            db.delete("mycards", "id=?", args1);
            String[] args2 = {"" + myCard.getId()};
            db.delete("mycarditem", "cardid= ?", args2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 获取 头像url
     *
     * @param uuid
     * @return
     */
    public String getHeadUrlByUuid(String uuid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only active cards (status 0) match; a card marked -1 gives the default result.
        String sql = "select headimgurl,version from mycards where status = 0 and uuid = ?";
        // Returned as an empty string when no active row matches; a matching row with a null
        // headimgurl gives null instead.
        String head = "";
        String[] args = {"" + uuid};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, args);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // When several active rows share the uuid, the last row read decides the
                    // result.
                    head = cursor.getString(0);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return head;
    }
}
