/*
 * Manages card-holder groups in SQLite through the shared open helper. The groups table holds id
 * and groupname, and groupcardholder links a groupid to a cardid. Each method takes the database
 * from the helper and wraps its work in its own transaction. It marks the transaction successful
 * only after the work completes and ends it in finally, so an exception leaves nothing committed.
 * Deleting a group row and deleting its membership rows are separate calls, so callers that want
 * both must call deleteAllGroupCard and deleteAllGroupCardHolder.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.Group;
import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupDao {
    /**
     * Obtained once in the constructor from ContactCartDBOpenHelper.getInstance; every method asks
     * it for a database on each call.
     */
    private ContactCartDBOpenHelper helper;

    public GroupDao(Context context) {
        helper = ContactCartDBOpenHelper.getInstance(context);
    }

    /**
     * 添加名片夹分组
     *
     * @param groupName 名片夹分组名称
     */
    public long addGroup(String groupName) {

        // SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be inserted, so
        // callers receive one of those two values rather than the initial 0.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        long id = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("groupname", groupName);
            id = db.insert("groups", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * 根据名片夹分组名称获取id
     */
    public int getGroupIdByName(String groupName) {
        // Stays 0 when no group has this name. If several groups share the name, the loop
        // overwrites id on each row, so the last row the cursor yields wins.
        int id = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from groups where groupname=?";
        String[] selectionArgs = {groupName};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }
            cursor.close();
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * 获取所用的名片夹分组
     */
    public List<Group> getAllGroupByGroup() {
        List<Group> groups = new ArrayList<Group>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Newest groups come first because of the descending id order. Each group then costs one
        // extra count query against groupcardholder.
        String sql1 = "select id,groupname from groups order by id desc";
        db.beginTransaction();
        try {
            Cursor cursor1 = db.rawQuery(sql1, null);
            if (cursor1 != null) {
                while (cursor1.moveToNext()) {
                    int groupId = cursor1.getInt(0);
                    String groupName = cursor1.getString(1);
                    String sql2 = "select count(*) from groupcardholder where groupid = ?";
                    Cursor cursor2 = db.rawQuery(sql2, new String[]{groupId + ""});
                    // count(*) always yields one row, so i only keeps its 0 if that read fails to
                    // advance; a group with no cards also gets 0.
                    int i = 0;
                    if (cursor2.moveToNext()) {
                        i = cursor2.getInt(0);
                    }
                    cursor2.close();
                    // The member count is passed as text, e.g. 3 cards becomes "3".
                    Group group = new Group(groupName, i + "", groupId);
                    groups.add(group);
                }

                cursor1.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return groups;
    }

    /**
     * 获取所有用户名片夹分组
     *
     * @return 返回list集合 里面包含所有的分组名
     */
    public List<String> getAllGroup() {
        List<String> groups = new ArrayList<String>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select groupname from groups";
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String groupName = cursor.getString(0);
                groups.add(groupName);
            }
            cursor.close();
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return groups;
    }


    /**
     * 获取所用的名片夹分组
     */
    public LinkedList<NotGroups> getAllNotGroups() {
        LinkedList<NotGroups> notGroups = new LinkedList<NotGroups>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Lists every group, newest first, as a NotGroups entry whose third argument is fixed at
        // -1.
        String sql1 = "select id,groupname from groups order by id desc";
        Cursor cursor1 = db.rawQuery(sql1, null);
        db.beginTransaction();
        try {
            if (cursor1 != null) {
                // With zero rows the loop body would not run anyway; this check only skips calling
                // moveToNext.
                if (cursor1.getCount() != 0) {
                    while (cursor1.moveToNext()) {
                        int groupId = cursor1.getInt(0);
                        String groupName = cursor1.getString(1);
                        NotGroups notGroup = new NotGroups(groupId, groupName, -1);
                        notGroups.add(notGroup);
                    }
                }
                cursor1.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return notGroups;
    }

    /**
     * @return List<CardHolder> 返回集合
     * 获取没有在组中的CardHolder
     */
    public List<CardHolder> getCardHoldersNotInGroup() {

        SQLiteDatabase db = helper.getReadableDatabase();
        List<CardHolder> chs = new ArrayList<CardHolder>();
        // The join keeps only item rows of types 1, 3 and 7 and drops holders whose id appears in
        // groupcardholder. Ordering by CardHolder.id makes each holder's rows contiguous, which
        // the grouping loop below relies on. A holder with no item of those three types produces
        // no row and is not returned.
        String sql = "select CardHolder.id,CardHolder.lastupdate,CardHolder.headimgurl,CardHolder.status,CardHolderItem.type,CardHolderItem.value from CardHolder,CardHolderItem where CardHolder.id = CardHolderItem.cardid and CardHolderItem.type in (1,3,7) and CardHolder.id  not in (select cardid from groupcardholder) ORDER BY CardHolder.id";

        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            CardHolder ch = null;
            if (cursor != null) {
                // Tracks the id of the previous row so that a change of id starts a new holder.
                // For example, ids 5, 5, 8 give: row one creates holder 5, row two adds another
                // field to 5, and row three adds 5 to the list and creates 8. The flush after the
                // loop then adds 8.
                int temp_id = 0;
                while (cursor.moveToNext()) {
                    int status = cursor.getInt(3);
                    int _id = cursor.getInt(0);
                    int lastupdate = cursor.getInt(1);
                    String headimgurl = cursor.getString(2);
                    if (temp_id != _id) {
                        if (null != ch) {
                            chs.add(ch);
                        }
                        ch = new CardHolder();
                        ch.setId(_id);
                        ch.setLastupdate(lastupdate);
                        ch.setHeadimgurl(headimgurl);
                        ch.setStatus(status);
                    }
                    // ch is still null only when the first rows carry id 0, since that equals the
                    // initial temp_id; those rows are skipped.
                    if (ch != null) {
                        int type = cursor.getInt(4);
                        String value = cursor.getString(5);
                        //type 1:name
                        //type 3:phone
                        //type 7:company
                        if (type == 1) {
                            ch.setName(value);
                        } else if (type == 3) {
                            ch.setPhone(value);
                        } else if (type == 7) {
                            ch.setCompany(value);
                        }
                    }
                    temp_id = _id;
                }
                // The last holder is never flushed inside the loop, so it is added here.
                if (null != ch) {
                    chs.add(ch);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return chs;
    }


    /**
     * 根据分组id获取分组名称
     */
    public String getNameByID(int groupId) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "select groupname from groups where id = ?";
        String cName;
        String[] selectionArgs = new String[]{groupId + ""};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            // The result of moveToNext is not checked. For an unknown groupId the cursor stays
            // before the first row, getString throws, and the exception leaves the method.
            cursor.moveToNext();
            cName = cursor.getString(0);
            cursor.close();
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return cName;
    }

    /**
     * 添加组中名片夹到组中
     *
     * @param groupId 组id
     * @param myCardId  名片夹id
     */
    public void addCardToGroup(int groupId, int myCardId) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("groupid", groupId);
            values.put("cardid", myCardId);
            // The value returned by insert is ignored, so a row that cannot be inserted goes
            // unreported.
            db.insert("groupcardholder", null, values);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * 根据组ID获取组中存储的名片夹Id
     */
    public List<Integer> getCardIdFromGroupById(int groupId) {

        List<Integer> ids = new ArrayList<Integer>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from groupcardholder where groupid=?";
        String[] selectionArgs = new String[]{groupId + ""};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                // Card ids are collected in cursor order. Any duplicate rows for the same card are
                // kept.
                int id = cursor.getInt(cursor.getColumnIndex("cardid"));
                ids.add(id);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids;
    }


    /**
     * @return int CardId数量
     * 从 groupcardholder 根据 groupId 查询 cardId的数量
     */
    public int getCountGroupCardByGroupId(int groupId) {
        int count;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from groupcardholder where groupid=?";
        db.beginTransaction();
        try {
            String[] selectionArgs = new String[]{groupId + ""};
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            // Counts the matching rows through the cursor size rather than a count query; the
            // result is 0 when the group has no cards.
            count = cursor.getCount();
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }


    /**
     * 根据名片夹id删除名片夹
     */
    public void deleteAllGroupCard(int groupId) {

        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = new String[]{groupId + ""};
        db.beginTransaction();
        try {
            // Removes only the group row. Its groupcardholder rows stay until
            // deleteAllGroupCardHolder is called for the same id.
            String sql = "delete from groups where id = ?";
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 根据名片夹id删除名片夹下的所有名片
     */
    public void deleteAllGroupCardHolder(int groupId) {

        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = new String[]{groupId + ""};
        db.beginTransaction();
        try {
            String sql = "delete from groupcardholder where groupid = ?";
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * @param infoMap list<GroupCard> 集合
     *                移动名片到分组 把名片的id和分的id存到groupcardholder
     */
    public void insertGroupCardToGroup(List<GroupCard> infoMap, InsertListener insertListener) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // All inserts share one transaction, so either every pair is committed or none is. The
            // listener runs after each insert, on the calling thread, with the zero-based list
            // index. If the listener is null or throws, the transaction ends without success and
            // no inserted row remains.
            for (int i = 0; i < infoMap.size(); i++) {
                GroupCard gc = infoMap.get(i);
                // Both ids are cast to int before being stored.
                int cardid = (int) gc.getCardId();
                int groupid = (int) gc.getGroupid();
                ContentValues values = new ContentValues();
                values.put("groupid", groupid);
                values.put("cardid", cardid);
                db.insert("groupcardholder", null, values);
                insertListener.onInsert(i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 名片夹名称修改
     *
     * @param groupId   名片夹id
     * @param groupName 名片夹名称
     */
    public void updateGroupCardName(int groupId, String groupName) {

        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = new String[]{groupId + ""};
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("groupname", groupName);
            // Matches by id, so an unknown groupId updates no row and raises no error.
            db.update("groups", values, "id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    public int getNotGroupingCount() {
        int count = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();
        try {
            // Counts every CardHolder whose id is absent from groupcardholder. Unlike
            // getCardHoldersNotInGroup, it does not require items of type 1, 3 or 7, so the two
            // results can differ. The distinct and order by in the subquery do not change which
            // ids it excludes.
            String sql2 = "select count(CardHolder.id) from CardHolder where CardHolder.id not in (select distinct groupcardholder.cardid from groupcardholder order by groupcardholder.cardid)";
            Cursor cs = db.rawQuery(sql2, null);
            if (cs.moveToNext()) {
                count = cs.getInt(0);
            }
            cs.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Progress callback for insertGroupCardToGroup; position is the index of the GroupCard just
     * inserted.
     */
    public interface InsertListener {
        void onInsert(int position);
    }
}
