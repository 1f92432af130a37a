/*
 * Maintains the carditemdefine table, which maps an itemtype to a showtype, a system-definition
 * flag, Chinese and English names, and five reserve strings. Single-value lookups read the first
 * matching row and return 0 when nothing matches. The maximum queries sort itemtype in descending
 * order with limit 1, splitting the range at 100 and 200. None of these methods opens a
 * transaction, so each statement stands on its own.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.CardItemDefine;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CardItemDefineDao {
	private ContactCartDBOpenHelper helper;

	public CardItemDefineDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * Reads every definition row without a transaction. An
	 * empty table gives an empty list.
	 */
	public List<CardItemDefine> findAllCardItemDefine() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from carditemdefine";
		Cursor cursor = db.rawQuery(sql, null);
		List<CardItemDefine> list = new ArrayList<CardItemDefine>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CardItemDefine cardItemDefine = new CardItemDefine();
				cardItemDefine.setId(cursor.getInt(cursor.getColumnIndex("id")));
				cardItemDefine.setShowtype(cursor.getInt(cursor.getColumnIndex("showtype")));
				cardItemDefine.setItemtype(cursor.getInt(cursor.getColumnIndex("itemtype")));
				cardItemDefine.setIssysdef(cursor.getInt(cursor.getColumnIndex("issysdef")));
				// The column is spelled itmename_cn here, in addCardItemDefine, in both lookups
				// and in updateDefine, so a rename must change every statement together.
				cardItemDefine.setItemname_cn(cursor.getString(cursor.getColumnIndex("itmename_cn")));
				cardItemDefine.setItemname_en(cursor.getString(cursor.getColumnIndex("itemname_en")));
				cardItemDefine.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
				cardItemDefine.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
				cardItemDefine.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
				cardItemDefine.setReserve4(cursor.getString(cursor.getColumnIndex("reserve4")));
				cardItemDefine.setReserve5(cursor.getString(cursor.getColumnIndex("reserve5")));
				list.add(cardItemDefine);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 功能描述：添加元数据
	 * 
	 * @param cardItemDefine
	 */
	public void addCardItemDefine(CardItemDefine cardItemDefine) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("showtype", cardItemDefine.getShowtype());
		values.put("itemtype", cardItemDefine.getItemtype());
		values.put("issysdef", cardItemDefine.getIssysdef());
		values.put("itmename_cn", cardItemDefine.getItemname_cn());
		values.put("itemname_en", cardItemDefine.getItemname_en());
		values.put("reserve1", cardItemDefine.getReserve1());
		values.put("reserve2", cardItemDefine.getReserve2());
		values.put("reserve3", cardItemDefine.getReserve3());
		values.put("reserve4", cardItemDefine.getReserve4());
		values.put("reserve5", cardItemDefine.getReserve5());
		// No id is supplied. insertOrThrow throws on failure instead of returning -1.
		db.insertOrThrow("carditemdefine", null, values);
	}

	/**
	 * 功能描述：查找数据库中文名为field的类型
	 * 
	 * @param field
	 * @return itemtype，未找到时为0
	 */
	public int findItemtypeByItemname_cn(String field) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int itemtype = 0;
		String sql = "select itemtype from carditemdefine where itmename_cn = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { field });
		// If several rows share the Chinese name, only the first one returned is used; 0 means no
		// match.
		if (cursor.moveToNext()) {
			itemtype = cursor.getInt(0);
		}
		cursor.close();
		return itemtype;
	}
	/**
	 * @description 根据中文名和showtype查询itemtype
	 * @param field
	 * @param showtype
	 * @return int
	 */
	public int findItemtypeByItemname_cnAndShowType(String field,int showtype) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int itemtype = 0;
		// Adding showtype lets the same Chinese name map to different item types for different
		// display types.
		String sql = "select itemtype from carditemdefine where itmename_cn = ? and showtype = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { field,showtype+"" });
		if (cursor.moveToNext()) {
			itemtype = cursor.getInt(0);
		}
		cursor.close();
		return itemtype;
	}

	/**
	 * 根据type值，获取showType
	 * @param field
	 * @return showtype，未找到时为0
	 */
	public int getShowTypeByType(int field) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int showtype = 0;
		String sql = "select showtype from carditemdefine where itemtype = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { field + "" });
		// A result of 0 cannot be told apart from a stored showtype of 0.
		if (cursor.moveToNext()) {
			showtype = cursor.getInt(0);
		}
		cursor.close();
		return showtype;
	}

	/**
	 * 功能描述：获得数据库表中itemtype最大数
	 * 
	 * @return
	 */
	public int getItemTypeByAllType() {
		SQLiteDatabase db = helper.getReadableDatabase();
		int itemtype = 0;
		// For stored types 5, 150 and 230 this returns 230; an empty table gives 0.
		String sql = "select itemtype from carditemdefine order by itemtype desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			itemtype = cursor.getInt(0);
		}
		cursor.close();
		return itemtype;
	}

	/**
	 * 功能描述：获得数据库表中按联系方式的最大值
	 * 
	 * @return
	 */

	public int getItemTypeByContactMode() {
		SQLiteDatabase db = helper.getReadableDatabase();
		int itemtype = 0;
		// Only types from 100 up to 199 count, so the example set 5, 150, 230 gives 150, and 0 if
		// none exist.
		String sql = "select itemtype from carditemdefine where itemtype >= 100 and itemtype < 200  order by itemtype desc limit 1 ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			itemtype = cursor.getInt(0);
		}
		cursor.close();
		return itemtype;
	}

	/**
	 * 功能描述：获得数据库表中按详细信息的最大值
	 * 
	 * @return
	 */

	public int getItemTypeByDeTailedInfo() {
		SQLiteDatabase db = helper.getReadableDatabase();
		int itemtype = 0;
		// The range has no upper bound, so the same example gives 230.
		String sql = "select itemtype from carditemdefine where itemtype >= 200 order by itemtype desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			itemtype = cursor.getInt(0);
		}
		cursor.close();
		return itemtype;
	}

	/**
	 * 功能描述：删除定义
	 * 
	 * @param itemtype
	 */
	public void deleteDefine(int itemtype) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] whereArgs = { itemtype + "" };
		// Deletes every definition with this itemtype; CardHolderItem rows are not touched.
		db.delete("carditemdefine", "itemtype=?", whereArgs);
	}

	

	/**
	 * 功能描述：修改定义
	 * 
	 * @param itemtype
	 * @param itemname_cn
	 */
	public void updateDefine(int itemtype, String itemname_cn) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] whereArgs = { itemtype + "" };
		ContentValues cv = new ContentValues();
		cv.put("itmename_cn", itemname_cn);
		// Only the Chinese name of rows with this itemtype changes; the English name stays as it
		// was.
		db.update("carditemdefine", cv, "itemtype=?", whereArgs);
	}

}
