/*
 * Reads and writes the local card tables (CardHolder, CardHolderItem, RemarkEx and
 * groupcardholder) through one database helper that every method uses, and copies cards to and
 * from the phone's contacts provider. A card is keyed both by an integer id and by a uuid.
 * CardHolderItem.cardid and groupcardholder.cardid point at the id, while most update and delete
 * methods match on the uuid. A status of -1 marks a soft-deleted card that most reads skip. Batch
 * import and batch delete build tab-separated synclog text and pass it to listener callbacks while
 * the transaction is still open. Cards imported from system contacts get owner "#", which the
 * exchange-only queries filter out.
 */
package com.telvano.contactcard.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.CardHolderShow;
import com.telvano.contactcard.bean.CardHolderSpot;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.backup.UuidAndVersion;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each method asks the helper for its own SQLiteDatabase, and most wrap their work in a
 * transaction ended in finally, so a method that throws before setTransactionSuccessful has its
 * writes rolled back.
 */
public class CardHolderDao {
	//数据库帮助类对象
	private ContactCartDBOpenHelper helper;
	//获取CardHolder表所有字段
	private String[] columns_cardholder = {"id", "owner", "uuid", "lastupdate", "version",
		 "headimgurl", "backgroundurl","remark", "yzxurl"};
	//获取CardHolderItem表所有字段
	private String[] columns_cardholderitem = {"cardid", "type", "typedescription",
		 "value"};
	
	/*
	 * 构造方法 获取数据库帮助类对象
	 */
	public CardHolderDao(Context context){
		// The helper comes from ContactCartDBOpenHelper.getInstance with the given context; no
		// database handle is kept in a field, so every method fetches a readable or writable one
		// on each call.
		helper = ContactCartDBOpenHelper.getInstance(context);
	}
	
	/**
	 * 获取联系人紧凑信息
	 * @return
	 */
	public List<CardHolderDelete> getChChiObject(){
		// Builds one compact record per card from a join of CardHolder and CardHolderItem limited
		// to item types 1, 3 and 7, so a card with none of those items is left out. No status
		// filter is applied, so soft-deleted cards appear too.
		String cardholderTableName ="CardHolder";
		String cardholderitemTableName = "CardHolderItem";
		String cd_id = cardholderTableName + "." + "id";
		String cd_headimgurl = cardholderTableName + "." + "headimgurl";
		String cdi_type = cardholderitemTableName + "." + "type";
		String cdi_value = cardholderitemTableName + "." + "value";
		String cdi_cardid = cardholderitemTableName + "." + "cardid";
		String cd_uuid = cardholderTableName + "." + "uuid";
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select "+cd_id+","+cd_headimgurl+","+cdi_type+","+cdi_value+","+cd_uuid+" from "
					+cardholderTableName+","+cardholderitemTableName+" where "+cd_id+" = "+cdi_cardid+ " and "+cdi_type
					+" in (1,3,7) ORDER BY "+cd_id;
		List<CardHolderDelete> list = new ArrayList<CardHolderDelete>();
		// The query runs before beginTransaction, so the transaction only spans the cursor walk
		// and the list building.
		Cursor cursor = db.rawQuery(sql, null);
		db.beginTransaction();
		try {
			if(cursor != null){
				// Rows come sorted by card id, so a change of id marks the start of a new card.
				// Example: rows (4, type 1, "Li"), (4, type 3, "139"), (9, type 1, "Wu") give two
				// records: id 4 with name and phone, and id 9 with a name only. Because temp_id
				// starts at 0, the first row always opens a record unless its id is 0.
				int temp_id = 0;
				CardHolderDelete chd = null;
				while (cursor.moveToNext()) {
					int _id = cursor.getInt(0);
					String headimgurl = cursor.getString(1);
					String uuid = cursor.getString(4);
					if(temp_id != _id){
						if(chd != null){
							list.add(chd);
						}
						chd = new CardHolderDelete();
						chd.set_id(_id);
						chd.setHeadimgurl(headimgurl);
						// Every record starts with status -1 whatever the stored card status is,
						// so the caller gets this flag and not the row's status.
						chd.setStatus(-1);
						chd.setUuid(uuid);
					}
					if(chd != null){
						int type = cursor.getInt(2);
						String value = cursor.getString(3);
						// Type 1 fills the name, 3 the phone and 7 the company. When a card has
						// several items of one type, the last row read wins because each setter
						// overwrites.
						if(type == 1){
							chd.setName(value);
						}else if(type == 3){
							chd.setPhone(value);
						}else if(type == 7){
							chd.setCompany(value);
						}
					}
					temp_id = _id;
				}
				// The last card is added only after the loop, because no later change of id
				// triggers its add inside the loop.
				if(chd != null){
					list.add(chd);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		return list;
	}
	
	
	/**
	 * 获取非本地导入名片的紧凑信息
	 * @return
	 */
	public List<CardHolderSpot> getChChiObjectByExange(){
		// Uses the same grouping walk as getChChiObject, but also carries lastupdate and keeps
		// only cards whose owner is not "#". This drops the cards that insertContactsToCardHolder
		// creates from system contacts.
		String cardholderTableName ="CardHolder";
		String cardholderitemTableName = "CardHolderItem";
		String cd_id = cardholderTableName + "." + "id";
		String cd_headimgurl = cardholderTableName + "." + "headimgurl";
		String cd_owner = cardholderTableName + "." + "owner";
		String cd_uuid = cardholderTableName + "." + "uuid";
		String cd_lastudate = cardholderTableName + "." + "lastupdate";
		String cdi_type = cardholderitemTableName + "." + "type";
		String cdi_value = cardholderitemTableName + "." + "value";
		String cdi_cardid = cardholderitemTableName + "." + "cardid";
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select "+cd_id+","+cd_headimgurl+","+cdi_type+","+cdi_value+","+cd_uuid+","+ cd_lastudate +" from "
					+cardholderTableName+","+cardholderitemTableName+" where "+cd_id+" = "+cdi_cardid+ " and "+cdi_type
					+" in (1,3,7) and "+cd_owner+" != ? ORDER BY "+cd_id;
		List<CardHolderSpot> list = new ArrayList<CardHolderSpot>();
		// The owner value "#" is bound as a parameter, while the type list 1, 3, 7 is fixed text
		// in the SQL.
		Cursor cursor = db.rawQuery(sql, new String[]{"#"});
		db.beginTransaction();
		try {
			if(cursor != null){
				int temp_id = 0;
				CardHolderSpot chd = null;
				while (cursor.moveToNext()) {
					int _id = cursor.getInt(0);
					String headimgurl = cursor.getString(1);
					String uuid = cursor.getString(4);
					long lastupdate = cursor.getLong(5);
					if(temp_id != _id){
						if(chd != null){
							list.add(chd);
						}
						chd = new CardHolderSpot();
						chd.set_id(_id);
						chd.setHeadimgurl(headimgurl);
						chd.setUuid(uuid);
						chd.setLastupdate(lastupdate);
						chd.setStatus(-1);
					}
					if(chd != null){
						int type = cursor.getInt(2);
						String value = cursor.getString(3);
						if(type == 1){
							chd.setName(value);
						}else if(type == 3){
							chd.setPhone(value);
						}else if(type == 7){
							chd.setCompany(value);
						}
					}
					temp_id = _id;
				}
				if(chd != null){
					list.add(chd);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		return list;
	}
	
	/**
	 * 获取所有CardHolder
	 * @return
	 */
	public List<CardHolder> getAllMyCardHolder() {
		// Returns every card with status exactly 0, without its items. Rows with any other status,
		// including -1, are skipped, and an empty table gives an empty list, never null.
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from CardHolder where status = 0";
		List<CardHolder> list = new ArrayList<CardHolder>();
		db.beginTransaction();
		try {
				// Columns are looked up by name, so this loader keeps working if the table's
				// column order changes. This is unlike getAllCardHoldersWithItems, which reads by
				// position.
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor != null) {
						while (cursor.moveToNext()) {
							CardHolder cardHolder = new CardHolder();
							cardHolder.setId(cursor.getInt(cursor.getColumnIndex("id")));
							cardHolder.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
							cardHolder.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
							cardHolder.setLastupdate(cursor.getLong(cursor.getColumnIndex("lastupdate")));
							cardHolder.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
							cardHolder.setHeadimgurl(cursor.getString(cursor.getColumnIndex("headimgurl")));
							cardHolder.setBackgroundurl(cursor.getString(cursor.getColumnIndex("backgroundurl")));
							cardHolder.setYzxurl(cursor.getString(cursor.getColumnIndex("yzxurl")));
							cardHolder.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
							cardHolder.setStatus(cursor.getInt(cursor
									.getColumnIndex("status")));
							cardHolder.setCardstyleid(cursor.getString(cursor
									.getColumnIndex("cardstyleid")));
							cardHolder.setReserve1(cursor.getString(cursor
									.getColumnIndex("reserve1")));
							cardHolder.setReserve2(cursor.getString(cursor
									.getColumnIndex("reserve2")));
							cardHolder.setReserve3(cursor.getString(cursor
									.getColumnIndex("reserve3")));
							cardHolder.setReserve4(cursor.getString(cursor
									.getColumnIndex("reserve4")));
							list.add(cardHolder);
						}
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
	 * 添加联系人
	 * @param cardHolder
	 */
	public long addCardHolder(CardHolder cardHolder) {
		// The id column is left to the database, and lastupdate is always stamped with the current
		// time, so any lastupdate on the passed object is ignored. The return value is the row id
		// from insert, or -1 when insert fails.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		long id;
		try {
			ContentValues values = new ContentValues();
			values.put("owner", cardHolder.getOwner());
			values.put("uuid", cardHolder.getUuid());
			// The time is stored in whole seconds; for example, a clock reading of 86,400,999 ms
			// stores 86400. getCardholderByAfterOneHour compares against the same unit.
			values.put("lastupdate", new Date().getTime()/1000);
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
			id = db.insert("CardHolder", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}
	
	/**
	 * 通过id查找名片，包括里面的内容
	 * @param id
	 * @return
	 */
	public CardHolder getCardByIdWithItems(long id) {
		// Loads the card row by id with no status filter, then fetches its items whose status is
		// not -1 and attaches them. Returns null when no row has that id.
		SQLiteDatabase db = helper.getReadableDatabase();
		CardHolder cardHolder = null;
		String sql = "select * from CardHolder where id=?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = "" + id;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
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
	
					// The item query is keyed by the method's id argument, which equals the row id
					// because the row was selected by it. Columns return in the order of
					// columns_cardholderitem: cardid, type, typedescription, value.
					Cursor cursor2 = db.query(false, "CardHolderItem", 
							columns_cardholderitem,
							"status!=? and cardid=?", new String[] { "-1",
									"" + id }, null, null, null,null);
					if (cursor2 != null) {
						ArrayList<CardHolderItem> items = new ArrayList<CardHolderItem>();
						while (cursor2.moveToNext()) {
							CardHolderItem item = new CardHolderItem();
							item.setCardId(cursor2.getInt(0));
							item.setType(cursor2.getInt(1));
							String des = cursor2.getString(2);
							item.setTypedescription(des);
							String value = cursor2.getString(3);
							item.setValue(value);
							items.add(item);
							// Name, company and phone are picked by the typedescription text, not
							// by the type code the join-based methods use. An item with another
							// label is therefore not copied into these fields, and a null
							// typedescription throws a NullPointerException here.
							if(des.equals("姓名")){
								cardHolder.setName(value);
							}else if(des.equals("公司")){
								cardHolder.setCompany(value);
							}else if(des.equals("手机")){
								cardHolder.setPhone(value);
							}
						}
						cardHolder.setCarditems(items);
						cursor2.close();
					}
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cardHolder;
	}

	/**
	 * 通过id查找联系人
	 * @param id 名片夹中联系人的id
	 * @return
	 */
	public CardHolder getCardById(int id) {
		// Works like getCardByIdWithItems without the item lookup. It returns the row's columns
		// only, soft-deleted rows included, and null when the id is absent.
		SQLiteDatabase db = helper.getReadableDatabase();
		CardHolder cardHolder = null;
		String sql = "select * from CardHolder where id=?";
		String[] selectionArgs = {
				"" + id
		};
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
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
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cardHolder;
	}
	
	/**
	 * 通过uuid获取名片表id
	 * @param cardUuid uuid
	 * @return 名片表id
	 */
	public int getIdByUuid(String cardUuid){
		// Returns 0 when no card with status 0 has the uuid. If several rows match, the last row
		// the cursor returns wins.
		int id = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select id from CardHolder where uuid =? AND status=0";
		String[] selectionArgs = {
				cardUuid
		};
		db.beginTransaction();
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
	 * 获取uuid
	 * @param cardid
	 * @return
	 */
	public String getUUidByCardId(int cardid){
		// Returns the empty string when no row has the id. Status is not checked, so a
		// soft-deleted card still gives its uuid.
		String uuid = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select uuid from CardHolder where id = ?";
		String[] selectionArgs = {
				cardid + ""
		};
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					uuid = cursor.getString(0);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return uuid;
	}
	
	
	/**
	 * 通过uuid查找联系人
	 * @param uuid
	 * @return
	 */
	public CardHolder getCardHolderByUuid(String uuid) {
		// Matches on uuid alone, whatever the status, so soft-deleted cards are returned too.
		// Returns null when nothing matches and the last row when several do. getCardHoldersJsons
		// uses this to find the card that the import has just inserted.
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from CardHolder where uuid =?";
		String[] selectionArgs = {
				uuid
		};
		CardHolder cardHolder = null;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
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
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cardHolder;
	}
	
	
	/**
	 * 通过UUID修改联系人
	 * @param cardHolder
	 */
	public int updateCardHolder(CardHolder cardHolder) {
		// Rewrites every column except id and uuid on the rows whose uuid matches the object's
		// uuid. Unlike addCardHolder, lastupdate is taken from the object as given rather than
		// stamped with the current time.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		int cardid;
		try {
			ContentValues values = new ContentValues();
			values.put("owner", cardHolder.getOwner());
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
			// The result is the number of rows changed, 0 when no uuid matches, not a card id. A
			// null uuid is turned into the text "null" by the concatenation.
			cardid = db.update("CardHolder", values, "uuid=?", new String[]{""+cardHolder.getUuid()});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cardid;
	}
	
	/**
	 * 删除联系人
	 * @param cardHolder
	 */
	public void deleteCardHolder(CardHolder cardHolder) {
		// Removes only the CardHolder row; item rows and group links that point at its id stay.
		// deleteCardHolderAndCardHolderItemByCardid removes all three.
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = new String[]{cardHolder.getUuid()};
		db.beginTransaction();
		try {
			db.delete("CardHolder", "uuid=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 通过uuid删除联系人
	 * @param carduuid
	 */
	public void deleteCardHolderByUuid(String carduuid) {
		// Has the same effect as deleteCardHolder, keyed by a bare uuid string; no item or group
		// rows are removed.
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = new String[]{carduuid};
		db.beginTransaction();
		try {
			db.delete("CardHolder", "uuid=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * 通过UUId修改联系人的备注
	 * @param cordHolder
	 * @param remark
	 */
	public void updateRemarkByUuId(CardHolder cordHolder, String remark) {
		// Nothing is returned, so a uuid with no matching row changes nothing and reports nothing.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("remark", remark);
		// Runs without a transaction. A null uuid is sent as
		// the text "null".
		db.update("CardHolder", values, "uuid = ?", new String[]{""+cordHolder.getUuid()});
	}
	/**
	 * 通过UUID修改头像
	 * @param image 头像地址
	 * @param cardUUID 跟新人的uuid
	 */
	public void updateHeadUriByUuId(String image, String cardUUID) {
		// Only headimgurl changes. Version and lastupdate are left as they are, so a change that
		// must be synced needs updateVersonByUuId or updateLastupdateByUuid called as well.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("headimgurl", image);
			db.update("CardHolder", values, "uuid = ?", new String[]{cardUUID});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据uuid更新版本号
	 * @param uuid
	 * @param verson
	 */
	public void updateVersonByUuId(String uuid, int verson){
		// Sets version to the given value as is and does not increment it.
		// getAllUuidAndAllVersionByCardHolder and getUuidAndVersionByCarduuid later read these
		// values back.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("version", verson);
		// Runs without a transaction.
		db.update("CardHolder", values, "uuid = ?", new String[]{uuid});
	}
	
	
	/**
	 * 根据uuid更新yzxurl
	 * @param uuid
	 * @param yzxurl
	 */
	public void updateYzxUrlByUuId(String uuid, String yzxurl){
		// Writes yzxurl for the matching uuid inside a transaction. getCardHolderByChChi later
		// copies this value onto its records only when it is non-empty.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("yzxurl", yzxurl);
			db.update("CardHolder", values, "uuid = ?", new String[]{uuid});
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 更新cardid为id, 通过uuid
	 */
	public void updateCardIdByUuId(String uuid, int cardid){
		// Rewrites the card's own id, which CardHolderItem.cardid and groupcardholder.cardid refer
		// to; this method leaves those rows alone, so they keep the old id. It runs without a
		// transaction.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", cardid);
		db.update("CardHolder", values, "uuid = ?", new String[]{uuid});
	}
	
	/**
	 * 根据uuid更新lastupdate
	 * 
	 * @param cardHolder
	 * @param lastupdate
	 */
	public void updateLastupdateByUuid(CardHolder cardHolder, long lastupdate) {
		// lastupdate is stored as given. getCardholderByAfterOneHour compares it with the current
		// time in seconds, so only a seconds value falls into its one-day window as intended.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lastupdate", lastupdate);
		// Runs without a transaction.
		db.update("CardHolder", values, "uuid = ?", new String[] {""+cardHolder.getUuid()});
	}
	
	/**
	 * 根据uuid跟新backgroundurl
	 * @param uuid
	 * @param backgroundurl
	 */
	public void updateBackGroundUrlByUuid(String uuid, String backgroundurl){
		// The concatenation turns a null uuid into the text "null", which then matches only a row
		// whose uuid is that literal text.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("backgroundurl", backgroundurl);
			db.update("CardHolder", values, "uuid = ?", new String[]{""+uuid});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据uuid更新cardstyleid
	 * @param uuid
	 * @param cardstyleid
	 */
	public void updateCardStyleIdByUuid(String uuid, String cardstyleid){
		// Follows the same pattern as updateBackGroundUrlByUuid, for the cardstyleid column.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("cardstyleid", cardstyleid);
			db.update("CardHolder", values, "uuid = ?", new String[]{""+uuid});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}
	
	

	/**
	 * 从系统联系人导入到名片夹，并通过回调返回synclog数据
	 * 
	 * @param infoMap
	 * @param isInput
	 * @param insertListener
	 */
	public void insertContactsToCardHolder(List<Contact> infoMap, boolean isInput, InsertListener insertListener){
		// Runs one transaction for the whole list. For each contact it inserts a CardHolder row, a
		// RemarkEx row recording the import and the contact's detail items from SystemContactsDao.
		// It then reads the card back and appends two synclog entries to sb. The listener is
		// called once per contact with its index.
		Gson gson = new Gson();
		// 通过工厂模式创建系统联系人操作类实例
		SystemContactsDao systemContactsDao = DaoFactory.createDao(SystemContactsDao.class);
		StringBuffer sb = new StringBuffer();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
		    // 写入名片夹表中
			String owner = "#";
			for (int i = 0; i < infoMap.size(); i++) {
				boolean isExistName = false;
				Contact con = infoMap.get(i);
				// 获取CardHolder表信息
				String carduuid = CommonUtil.uuid();
				ContentValues values = new ContentValues();
				values.put("owner", TextUtils.isEmpty(owner) ? "cardHolder" : owner);
				values.put("uuid", carduuid);
				values.put("lastupdate", new Date().getTime()/1000);
				values.put("headimgurl", "");
				values.put("version", 1);
				values.put("backgroundurl", "m14");
				values.put("yzxurl", "");
				values.put("status", 0);
				values.put("cardstyleid", "2");
				
				// The insert's row id is cast to int and used as cardid for every item, the head
				// image update and the read-back below. A failed insert gives -1, which would then
				// be used as the cardid.
				int id = (int) db.insert("CardHolder", null, values);
				// 为名片添加导入备注
				String ruuid = CommonUtil.uuid();
				// ruuid and rtime are reused in the RemarkEx object built for the synclog, so the
				// stored remark and the synced one carry the same uuid and time.
				String rtime = new Date().getTime()/1000 + "";
				String data = "从系统联系人导入名片";
				ContentValues vr = new ContentValues();
				vr.put("uuid",ruuid);
				vr.put("carduuid",carduuid);
				vr.put("createtime",rtime);
				vr.put("data",data);
				db.insert("RemarkEx", null, vr);
				// 迭代cardholderitem
				// 根据联系人id获取联系人具体信息
				List<CardHolderItem> cardHolderItems = systemContactsDao.getContactDetail(con.getId());
				for (CardHolderItem item : cardHolderItems) {
					// Type 0 items are not stored as items. Their value replaces headimgurl on the
					// new card row, with null or empty becoming "".
					if (item.getType() == 0) {
						String headimgurl = item.getValue();
						ContentValues value_head = new ContentValues();
						value_head.put("headimgurl", TextUtils.isEmpty(headimgurl) ? "" : headimgurl);
						db.update("CardHolder", value_head, "id=?", new String[] {id + ""});
						continue;
					}
					ContentValues itemValues = new ContentValues();
					if(item.getType() == 1){
						isExistName = true;
					}
					itemValues.put("cardid", id);
					itemValues.put("type", item.getType());
					itemValues.put("typedescription", item.getTypedescription());
					itemValues.put("value", TextUtils.isEmpty(item.getValue()) ? "" : item.getValue());
					itemValues.put("status", 0);
					db.insert("CardHolderItem", null, itemValues);
				}
				// When the contact details had no type 1 item, a type 1 item labeled 姓名 is added
				// from con.getName(). The join-based lists read the name from type 1, so the card
				// still shows a name there.
				if(!isExistName){
					ContentValues itemValues = new ContentValues();
					itemValues.put("cardid", id);
					itemValues.put("type", 1);
					itemValues.put("typedescription", "姓名");
					itemValues.put("value", con.getName());
					itemValues.put("status", 0);
					db.insert("CardHolderItem", null, itemValues);
				}
				// 以下步骤是拼接synclog数据
				// 获取配置的DAO对象
				CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
				CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
				// 新纪录中的card
				CardHolder cardholder = cardHolderDao.getCardByIdWithItems(id);
				String uuid = cardholder.getUuid();
				String ismycard = "0";
				String opttype = "1";
				// data2 is the base64 JSON of the card and its items, built by getCardHoldersJsons
				// from the uuid just read back.
				String data2 = getCardHoldersJsons(cardHolderDao, cardHolderItemDao,uuid);
				String tempStr;
				// Entries are joined by a tab, each in the form uuid,flag,opttype,data with
				// opttype 1. The card entry uses flag 0 and the remark entry flag 2. For two
				// contacts sb becomes u1,0,1,C1 tab u1,2,1,R1 tab u2,0,1,C2 tab u2,2,1,R2.
				if(sb.length() == 0){
					tempStr = uuid + "," + ismycard + "," + opttype + ","
							+ data2;
				}else{
					tempStr = "\t"
							+ uuid + "," + ismycard + "," + opttype + ","
							+ data2;
				}
				sb.append(tempStr);
				// 新纪录中的remarkex
				String rims = "2";
				RemarkEx rex = new RemarkEx(ruuid, uuid, rtime, data);
				String data3 = SecurityCoder.base64Encoder(gson.toJson(rex).getBytes());
				String tempStr2;
				// sb already holds the card entry just appended, so the remark entry always takes
				// the tab prefix and its first branch is never reached.
				if(sb.length() == 0){
					tempStr2 = uuid
							+ "," + rims + "," + opttype + ","
							+ data3;
				}else{
					tempStr2 = "\t" + uuid
							+ "," + rims + "," + opttype + ","
							+ data3;
				}
				sb.append(tempStr2);
				
				// With isInput false every call gets "", so the synclog in sb is never passed on.
				// With isInput true, only the last index gets the full text. All calls happen
				// before setTransactionSuccessful, so a later exception rolls back rows the
				// listener has already been told about.
				if(isInput){
					if(i == infoMap.size() - 1){
						if(!TextUtils.isEmpty(sb.toString())){
							insertListener.onInsert(i, sb.toString());
						}
					}else{
						insertListener.onInsert(i, "");
					}
				}else{
					insertListener.onInsert(i, "");
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	/**
	 * 根据uuid获取名片及其条目的base64编码json数据
	 * @param cardHolderDao
	 * @param cardHolderItemDao
	 * @param uuid
	 * @return
	 */
	public String getCardHoldersJsons(CardHolderDao cardHolderDao,
			CardHolderItemDao cardHolderItemDao, String uuid){
		// Looks the card up by uuid, then its items by the card's id, and turns each item into a
		// JSON object with JsonUtils. It then wraps card and items into one JSON string and
		// returns it base64-encoded from its default-charset bytes. A uuid with no card gives a
		// null card and a NullPointerException at card.getId().
		CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);	
		List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
		List<JSONObject> carditem = new ArrayList<JSONObject>();
		for(CardHolderItem mycarditem : mycarditems){
			int type = mycarditem.getType();
			String field = mycarditem.getTypedescription();
			String field_value = mycarditem.getValue();
			JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
			carditem.add(json);
		}			
		String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
		String base64Json = SecurityCoder.base64Encoder(json.getBytes());
		return base64Json;
	}
	
	/**
	 * 获取所有名片及其CardHolderItems
	 * 
	 * @return
	 */
	public List<CardHolder> getAllCardHoldersWithItems() {
		// Returns every card whose status is not -1 with its items whose status is not -1. The
		// list may be empty, and is null only when the card cursor itself is null.
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<CardHolder> cardHolders = new ArrayList<CardHolder>();

		db.beginTransaction();
		try {
			Cursor cursor1 = db.query(false, "CardHolder", columns_cardholder,
					"status!=?", new String[] { "-1" }, null, null, null,null);
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					CardHolder cardHolder = new CardHolder();
					
					// Values are read by position, so columns_cardholder must keep its order: 0
					// id, 1 owner, 2 uuid, 3 lastupdate, 4 version, 5 headimgurl, 6 backgroundurl,
					// 7 remark, 8 yzxurl. Status, cardstyleid and the reserve columns are not
					// loaded here.
					int cardHolderId = cursor1.getInt(0);
					cardHolder.setId(cardHolderId);
					cardHolder.setOwner(cursor1.getString(1));
					cardHolder.setUuid(cursor1.getString(2));
					cardHolder.setLastupdate(cursor1.getLong(3));
					cardHolder.setVersion(cursor1.getInt(4));
					cardHolder.setHeadimgurl(cursor1.getString(5));
					cardHolder.setBackgroundurl(cursor1.getString(6));
					cardHolder.setRemark(cursor1.getString(7));
					cardHolder.setYzxurl(cursor1.getString(8));

					// One item query runs per card, so N cards take N+1 queries inside the same
					// transaction.
					Cursor cursor2 = db.query(false, "CardHolderItem",
							columns_cardholderitem, "status!=? and cardid=?",
							new String[] { "-1", "" + cardHolderId }, null,
							null, null,null);
					if (cursor2 != null) {
						ArrayList<CardHolderItem> items = new ArrayList<CardHolderItem>();
						while (cursor2.moveToNext()) {
							CardHolderItem item = new CardHolderItem();
							item.setCardId(cursor2.getInt(0));
							item.setType(cursor2.getInt(1));
							String des = cursor2.getString(2);
							item.setTypedescription(des);
							String value = cursor2.getString(3);
							item.setValue(value);
							items.add(item);
							// Name, company and phone are chosen by label text, as in
							// getCardByIdWithItems, and a null typedescription throws here.
							if(des.equals("姓名")){
								cardHolder.setName(value);
							}else if(des.equals("公司")){
								cardHolder.setCompany(value);
							}else if(des.equals("手机")){
								cardHolder.setPhone(value);
							}
						}
						cardHolder.setCarditems(items);
						cursor2.close();
					}
					cardHolders.add(cardHolder);
				}
				cursor1.close();
				// The list is returned from inside try, so setTransactionSuccessful is skipped on
				// this path, while finally still ends the transaction.
				return cardHolders;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return null;
	}

	/**
	 * 获取所有名片的展示信息
	 * @return
	 */
	public List<CardHolderShow> getAllCardHolderShowWithItems() {
		// Builds one display record per card whose status is not -1 by querying its live items.
		// Image url and lastupdate come from card columns 5 and 3. Nickname, company and phone
		// come from items labeled 姓名, 公司 and 手机.
		SQLiteDatabase db = helper.getReadableDatabase();
		List<CardHolderShow> cardholdershows = new ArrayList<CardHolderShow>();
		db.beginTransaction();
		try {
			Cursor cursor1 = db.query(false, "CardHolder", columns_cardholder,
					"status!=?", new String[] { "-1" }, null, null, null,null);
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					CardHolderShow show = new CardHolderShow();
					int cardHolderId = cursor1.getInt(0);
					Cursor cursor2 = db.query(false, "CardHolderItem",
							columns_cardholderitem, "status!=? and cardid=?",
							new String[] { "-1", "" + cardHolderId }, null,
							null, null,null);
					if (cursor2 != null) {
						while (cursor2.moveToNext()) {
							// id, image and lastupdate are set only inside the item loop. A card
							// with no live items is still added, but with those fields at their
							// defaults.
							show.setId(cursor2.getInt(0));
							show.setImageurl(cursor1.getString(5));
							show.setLastupdate(cursor1.getLong(3));
							String des = cursor2.getString(2);
							String value = cursor2.getString(3);
							LogUtil.d("des = " + des + ",value = " + value);
							if(des.equals("姓名")){
								show.setNickname(value);
							}else if(des.equals("公司")){
								show.setCompany(value);
							}else if(des.equals("手机")){
								show.setPhone(value);
							}
						}
						cursor2.close();
					}
					// show is never null at this point, so every card row produces a record.
					if(show != null){
						cardholdershows.add(show);
					}
				}
				cursor1.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cardholdershows;
	}
	
	
	/**
	 * 根据组名称获取所有名片
	 * @param groupName  组名称
	 * @return
	 */
	public List<CardHolder> getCardHoldersByGroup(String groupName) {
		// The nested query finds the groups named groupName, joins them to groupcardholder for
		// card ids and joins those to CardHolder. It then joins CardHolderItem types 1, 3 and 7
		// and orders by card id. A card linked to two such groups yields its rows twice under one
		// id, and the grouping below folds them into one record.
		SQLiteDatabase db = helper.getReadableDatabase();
		List<CardHolder> chs = new ArrayList<CardHolder>();
		String sql = "select CardHolder.id,CardHolder.lastupdate,CardHolder.headimgurl,CardHolder.status,CardHolderItem.type,"
				+ "CardHolderItem.value from ( (select cardid from (select * from groups where groupname=?) as a inner join groupcardholder "
				+ "on a.id=groupcardholder.groupid) as b inner join CardHolder on b.cardid=CardHolder.id) as CardHolder,CardHolderItem where "
				+ "CardHolder.id = CardHolderItem.cardid and CardHolderItem.type in (1,3,7) ORDER BY CardHolder.id";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{groupName});
			if (cursor != null) {
				int temp_id = 0;
				CardHolder ch = null;
				while (cursor.moveToNext()) {
					// Rows of soft-deleted cards are skipped before they can open a record, so chs
					// never holds a card with status -1.
					int status = cursor.getInt(3);
					if(status != -1){
						int _id = cursor.getInt(0);
						// lastupdate is read as an int here, while the single-card loaders read it
						// as a long.
						int lastupdate = cursor.getInt(1);
						String headimgurl = cursor.getString(2);
						if(temp_id != _id){
							if(ch != null){
								chs.add(ch);
							}
							ch = new CardHolder();
							ch.setId(_id);
							ch.setLastupdate(lastupdate);
							ch.setHeadimgurl(headimgurl);
							ch.setStatus(status);
						}
						if(ch != null){
							int type = cursor.getInt(4);
							String value = cursor.getString(5);
							// Type 1 fills the name, 3 the phone and 7 the company, the last row
							// of a type winning.
							if(type == 1){
								ch.setName(value);
							}else if(type == 3){
								ch.setPhone(value);
							}else if(type == 7){
								ch.setCompany(value);
							}
						}
						temp_id = _id;
					}
				}
				// The status test repeats the filter above, since ch can only hold a live card
				// here.
				if(ch != null && ch.getStatus() != -1){
					chs.add(ch);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return chs;
	}
	
	/**
	 * 删除名片，并通过回调返回删除的synclog数据
	 * @param cardholders
	 * @param deleteListener
	 */
	public void deleteCardHoldersToCardHolder(List<CardHolderDelete> cardholders, DeleteExListener deleteListener){
		// Runs one transaction for the whole list. For each card it appends a delete synclog pair,
		// hard-deletes the CardHolder row, its items and its group links by id, then calls the
		// listener. Only the last callback carries the synclog and earlier ones get "". An empty
		// list makes no callback.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < cardholders.size(); i++){
				CardHolderDelete chd = cardholders.get(i);
				String uuid = chd.getUuid();
				String ismycard = "0";
				String opttype = "3";
				// The data field is the base64 of a fixed marker text, so the entry carries the
				// uuid and opttype 3 but no card content.
				String data = SecurityCoder.base64Encoder("delCard".getBytes());
				String synclog;
				if(sb.length() == 0){
					synclog = uuid 
						+ "," + ismycard + "," + opttype
						+ "," + data;
				}else{
					synclog = "\t" + uuid 
					+ "," + ismycard + "," + opttype
					+ "," + data;
				}
				sb.append(synclog);
				String rism = "2";
				String data2 = SecurityCoder.base64Encoder("delRemark".getBytes());
				String synclog2;
				// sb is non-empty after the card entry, so this always takes the tab form. Two
				// cards give u1,0,3,D tab u1,2,3,R tab u2,0,3,D tab u2,2,3,R.
				if(sb.length() == 0){
					synclog2 = uuid 
					+ "," + rism + "," + opttype
					+ "," + data2;
				}else{
					synclog2 = "\t" + uuid 
					+ "," + rism + "," + opttype
					+ "," + data2;
				}
				sb.append(synclog2);
				int cardid = chd.get_id();
				String[] args = new String[]{cardid + ""};
				// Deletion uses the record's integer id, while the synclog uses its uuid, so both
				// must belong to the same card for the log to match what was removed.
				db.delete("CardHolder", "id = ?", args);
				db.delete("CardHolderItem", "cardid = ?", args);
				db.delete("groupcardholder", "cardid = ?", args);
				if(i == cardholders.size() - 1){
					deleteListener.onDelete(i, sb.toString());
				}else{
					deleteListener.onDelete(i, "");
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	
	/**
	 * 通过cardid删除电子名片, 删除的是CardHolder表中的记录
	 * @param cardid
	 */
	public void deleteCardHolderByCardid(int cardid){
		// Hard-deletes only the CardHolder row by id; items and group links remain.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			String[] args = new String[]{cardid + ""};
			db.delete("CardHolder", "id = ?", args);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 通过cardid删除电子名片, 删除的是CardHolder表、CardHolderItem表和组名片表中的记录
	 * @param cardid
	 */
	public void deleteCardHolderAndCardHolderItemByCardid(int cardid){
		// Removes the card row, its items and its group links in one transaction, so either all
		// three go or none.
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = new String[]{cardid + ""};
		db.beginTransaction();
		try{
			db.delete("CardHolder", "id = ?", args);
			db.delete("CardHolderItem", "cardid = ?", args);
			db.delete("groupcardholder", "cardid = ?", new String[] {cardid + ""});
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	
	/**
	 * 通过cardid假删除电子名片, 将CardHolder表中记录的status置为-1
	 * @param cardid
	 */
	public void deleteCardHolderByCardId(int cardid){
		// Soft delete: the row stays but status -1 hides it from the status-filtered queries. This
		// runs without a transaction.
		SQLiteDatabase db = helper.getWritableDatabase();
		// Items and group links are left in place, so item queries by cardid still find them.
		ContentValues values = new ContentValues();
		values.put("status", -1);
		db.update("CardHolder", values, "id = ?", new String[]{cardid + ""});
	}
	
	/**
	 * 通过cardid删除组名片表中的一条记录
	 * @param cardid
	 */
	public void deleteGroupCard(int cardid){
		// Unlinks the card from every group in one statement; the card and its items stay.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			db.delete("groupcardholder", "cardid = ?", new String[]{cardid + ""});
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 获取CardHolder表记录数
	 * @return
	 */
	public int getCountByCardHolder(){
		// Counts every CardHolder row, soft-deleted ones included, by fetching all ids and taking
		// the cursor's count. Returns 0 when the cursor is null.
		String sql = "select id from CardHolder";
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = 0;
		db.beginTransaction();
		try{
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null){
				 count = cursor.getCount();
				 cursor.close();
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		return count;
	}
	/**
	 * 获取所有的CardHolder表数据
	 * 
	 * @return
	 */
	public List<CardHolder> getCardHolderByChChi() {
		// Uses the same grouping walk as getCardHoldersByGroup over every card that has type 1, 3
		// or 7 items, but with no status filter. Each record carries the row's status for the
		// caller to act on.
		SQLiteDatabase db = helper.getReadableDatabase();
		List<CardHolder> chs = new ArrayList<CardHolder>();
		String sql = "select CardHolder.id,CardHolder.lastupdate,CardHolder.headimgurl,CardHolder.status,CardHolderItem.type,"
				+ "CardHolderItem.value,CardHolder.yzxurl from CardHolder,CardHolderItem where "
				+ "CardHolder.id = CardHolderItem.cardid and CardHolderItem.type in (1,3,7) ORDER BY CardHolder.id";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				int temp_id = 0;
				CardHolder ch = null;
				while (cursor.moveToNext()) {
					int status = cursor.getInt(3);
					int _id = cursor.getInt(0);
					int lastupdate = cursor.getInt(1);
					String headimgurl = cursor.getString(2);
					String yzxurl = cursor.getString(6);
					if (temp_id != _id) {
						if (ch != null) {
							chs.add(ch);
						}
						ch = new CardHolder();
						ch.setId(_id);
						// yzxurl is copied only when non-empty, so an empty stored value leaves
						// the object's default.
						if(yzxurl != null && !yzxurl.equals("")){
							ch.setYzxurl(yzxurl);
						}
						ch.setLastupdate(lastupdate);
						ch.setHeadimgurl(headimgurl);
						ch.setStatus(status);
					}
					if (ch != null) {
						int type = cursor.getInt(4);
						String value = cursor.getString(5);
						if (type == 1) {
							ch.setName(value);
						} else if (type == 3) {
							ch.setPhone(value);
						} else if (type == 7) {
							// Only the first non-empty company per card is kept, while name and
							// phone take the last row read. Example: company rows "A" then "B"
							// leave "A"; phone rows "1" then "2" leave "2".
							if(TextUtils.isEmpty(ch.getCompany())){
								ch.setCompany(value);
							}
						}
					}
					temp_id = _id;
				}
				if (ch != null) {
					chs.add(ch);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			// A failure while ending the transaction is caught, and the list built so far is
			// returned.
			try {
				db.endTransaction();
			} catch (Exception e) {
				return chs;
			}
		}
		return chs;
	}

	
	/**
	 * 查询名片uuid
	 * @return
	 */
	public List<String> getAllUuidByCardHolder() {
		// Collects uuids of cards with status 0 only. A row whose uuid is null adds a null entry.
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select uuid from CardHolder where status = 0";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String uuid= cursor.getString(0);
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
	 * 查询非本地导入名片的uuid
	 * @return
	 */
	public List<String> getAllUuidAndNotNativeByCardHolder() {
		// Does the same as getAllUuidByCardHolder but also drops owner "#", the marker set on
		// cards imported from system contacts.
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select uuid from CardHolder where status = 0 and owner != '#'";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String uuid= cursor.getString(0);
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
	 * 同步时获取uuid和version
	 * @return
	 */
	public List<UuidAndVersion> getAllUuidAndAllVersionByCardHolder() {
		// Uses status != -1 rather than status = 0, so rows with any other status value are
		// included, unlike the two uuid lists above.
		List<UuidAndVersion> list = new ArrayList<UuidAndVersion>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select uuid,version from CardHolder where status != -1";
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String uuid= cursor.getString(0);
					int version = cursor.getInt(1);
					UuidAndVersion uv = new UuidAndVersion(uuid, version);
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
	 * 根据uuid获取yzxurl
	 * @param uuid
	 * @return
	 */
	public String getYzxUrlByUuid(String uuid){
		// Returns "" when no card with status 0 matches, and null when the matching row's yzxurl
		// is null. The concatenation turns a null uuid into the text "null".
		String yzxurl = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select yzxurl from CardHolder where status = 0 and uuid = ?";
		String[] args = new String[]{uuid + ""};
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					yzxurl = cursor.getString(0);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return yzxurl;
	}
	
	/**
	 * 通过uuid获取headurl
	 * @param uuid
	 * @return
	 */
	public String getHeadUrlByUuid(String uuid){
		// Only column 0, headimgurl, is read. The result is "" when no card with status 0 matches,
		// and the last row's value when several do.
		String head = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select headimgurl,version from CardHolder where status = 0 and uuid = ?";
		String[] args = new String[]{uuid + ""};
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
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
	
	/**
	 * 通过cardholderuuid获取cardholderid
	 * @param uuid
	 * @return
	 */
	public int getCardHolderIdByCardHolderUuid(String uuid){
		// Runs the same lookup as getIdByUuid with the conditions swapped, and returns 0 when
		// absent.
		int id = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select id from CardHolder where status = 0 and uuid = ?";
		String[] args = new String[]{uuid + ""};
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					id = cursor.getInt(0);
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
	 * 清空cardholder表
	 */
	public int deleteCardHolderByStatus(){
		// No status condition is used: every CardHolder row is deleted, and items, remarks and
		// group links are left. The return value is whatever delete reports for a null where
		// clause.
		SQLiteDatabase db = helper.getWritableDatabase();
		int id;
		db.beginTransaction();
		try{
			id = db.delete("CardHolder", null, null);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		return id;
	}

	
	/**
	 * 名片导入到系统联系人中
	 * @param context
	 * @param chDeletes
	 * @param deleteListener
	 */
	public void insertSysContact(Context context, List<CardHolderDelete> chDeletes, DeleteListener deleteListener)  throws NullPointerException{
		// Handles each card in list order. It inserts an empty raw contact through the contacts
		// provider and writes a name row from the passed record. It then reads the card's item
		// values by type and writes one provider data row per non-empty value. Last it adds a
		// RemarkEx note and tells the listener the index. The provider inserts are not part of the
		// local SQLite transaction, so they stay even when the local work rolls back.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql1 = "select value from CardHolderItem where cardid=? AND type=?";
		Uri uri1 = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri uri2 = Uri.parse("content://com.android.contacts/data");
		ContentResolver resolver = context.getContentResolver();
		// values is shared by every insert and cleared after each one, so each insert sees only
		// the keys put just before it. The raw contact insert relies on it being empty at the
		// start of each iteration.
		ContentValues values = new ContentValues();
		db.beginTransaction();
		try{
			for(int index = 0; index < chDeletes.size(); index++){
				CardHolderDelete chDelete = chDeletes.get(index);
				// parseId takes the new raw contact id from the returned Uri, and a null Uri from
				// the provider makes this call throw. Every data row below is linked to the
				// contact through raw_contact_id.
				long contact_id = ContentUris.parseId(resolver.insert(uri1, values));
				values.put("raw_contact_id", contact_id);
				values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/name");
				values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, chDelete.getName());
				values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,chDelete.getName());
				resolver.insert(uri2, values);
				values.clear();
				
				// The blocks below map item types to provider rows. Type 3 becomes a mobile phone,
				// 7 a work organization, 13 a postal row of type other, 6 a home email and 9 a
				// home postal address. Type 11 becomes a work website, 5 a work fax and 8 another
				// postal row of type other. Empty values are skipped.
				Cursor cursorPhone = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 3 + ""});
				if(cursorPhone != null){
					while(cursorPhone.moveToNext()){
						String phone = cursorPhone.getString(cursorPhone.getColumnIndex("value"));
						if(!TextUtils.isEmpty(phone)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
							values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorPhone.close();
				}
				
				Cursor cursorCompany = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 7 + ""});
				if(cursorCompany != null){
					while(cursorCompany.moveToNext()){
						String company = cursorCompany.getString(cursorCompany.getColumnIndex("value"));
						if(!TextUtils.isEmpty(company)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/organization");  
							values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
							values.put(ContactsContract.CommonDataKinds.Organization.DATA, company);  
							resolver.insert(uri2, values);
							values.clear(); 
						}
					}
					cursorCompany.close();
				}
				
				Cursor cursorPost = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 13 + ""});
				if(cursorPost != null){
					while(cursorPost.moveToNext()){
						String post = cursorPost.getString(cursorPost.getColumnIndex("value"));
						if(!TextUtils.isEmpty(post)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE); 
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, post); 
						    resolver.insert(uri2, values);
						    values.clear();
						}
					}
					cursorPost.close();
				}
				
				Cursor cursorEmail = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 6 + ""});
				if(cursorEmail != null){
					while(cursorEmail.moveToNext()){
						String email = cursorEmail.getString(cursorEmail.getColumnIndex("value"));
						if(!TextUtils.isEmpty(email)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
							values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorEmail.close();
				}
				
				Cursor cursorAddress = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 9 + ""});
				if(cursorAddress != null){
					while(cursorAddress.moveToNext()){
						String address = cursorAddress.getString(cursorAddress.getColumnIndex("value"));
						if(!TextUtils.isEmpty(address)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorAddress.close();
				}
				
				Cursor cursorWebsite = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 11 + ""});
				if(cursorWebsite != null){
					while(cursorWebsite.moveToNext()){
						String website = cursorWebsite.getString(cursorWebsite.getColumnIndex("value"));
						if(!TextUtils.isEmpty(website)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
							values.put(ContactsContract.CommonDataKinds.Website.DATA, website);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorWebsite.close();
				}
				
				Cursor cursorFax = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 5 + ""});
				if(cursorFax != null){
					while(cursorFax.moveToNext()){
						String fax = cursorFax.getString(cursorFax.getColumnIndex("value"));
						if(!TextUtils.isEmpty(fax)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
							values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, fax);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorFax.close();
				}
				
				Cursor cursorBumen = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 8 + ""});
				if(cursorBumen != null){
					while(cursorBumen.moveToNext()){
						String bumen = cursorBumen.getString(cursorBumen.getColumnIndex("value"));
						if(!TextUtils.isEmpty(bumen)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE); 
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, bumen); 
						    resolver.insert(uri2, values);
						    values.clear();
						}
					}
					cursorBumen.close();
				}
				
				// The uuid is read back from the card id so the remark can be keyed by carduuid. A
				// card id with no row gets no remark but is still reported to the listener.
				String sql2 = "select uuid from CardHolder where id = ?";
				String carduuid = "";
				Cursor cursorRemark = db.rawQuery(sql2, new String[]{(chDelete.get_id() + "")});
				if(cursorRemark != null){
					while(cursorRemark.moveToNext()){
						carduuid = cursorRemark.getString(0);
					}
					cursorRemark.close();
				}
				if(!TextUtils.isEmpty(carduuid)){
					String data = "已导入到手机通讯录";
					ContentValues vr = new ContentValues();
					vr.put("uuid",CommonUtil.uuid());
					vr.put("carduuid",carduuid);
					vr.put("createtime",new Date().getTime()/1000 + "");
					vr.put("data",data);
					db.insert("RemarkEx", null, vr);
				}
				
				// The listener runs before the transaction is marked successful, once per card in
				// list order.
				deleteListener.onDelete(index);
				
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Formats the current time with the pattern yyyy-MM-dd HH:mm in the default locale and time
	 * zone.
	 */
	private String createLastupdate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String createTime = sdf.format(new Date());
		return createTime;
	}
	
	/**
	 * 名片通过组导入到系统联系人手机通讯录中
	 * @param context
	 * @param chDeletes
	 * @param deleteListener
	 */
	
	public void insertSysContactByGroup(Context context, List<GroupCardHolderNew> chDeletes, DeleteListener deleteListener)  throws NullPointerException{
		// Follows the same steps as insertSysContact, taking GroupCardHolderNew records. The
		// assignment to CardHolderDelete compiles because GroupCardHolderNew is a CardHolderDelete
		// subtype, so the same get_id and getName calls apply.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql1 = "select value from CardHolderItem where cardid=? AND type=?";
		Uri uri1 = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri uri2 = Uri.parse("content://com.android.contacts/data");
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		db.beginTransaction();
		try{
			for(int index = 0; index < chDeletes.size(); index++){
				CardHolderDelete chDelete = chDeletes.get(index);
				long contact_id = ContentUris.parseId(resolver.insert(uri1, values));
				values.put("raw_contact_id", contact_id);
				values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/name");
				values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, chDelete.getName());
				values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,chDelete.getName());
				resolver.insert(uri2, values);
				values.clear();
				
				Cursor cursorPhone = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 3 + ""});
				if(cursorPhone != null){
					while(cursorPhone.moveToNext()){
						String phone = cursorPhone.getString(cursorPhone.getColumnIndex("value"));
						if(!TextUtils.isEmpty(phone)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
							values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorPhone.close();
				}
				
				Cursor cursorCompany = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 7 + ""});
				if(cursorCompany != null){
					while(cursorCompany.moveToNext()){
						String company = cursorCompany.getString(cursorCompany.getColumnIndex("value"));
						if(!TextUtils.isEmpty(company)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/organization");  
							values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
							values.put(ContactsContract.CommonDataKinds.Organization.DATA, company);  
							resolver.insert(uri2, values);
							values.clear(); 
						}
					}
					cursorCompany.close();
				}
				
				Cursor cursorPost = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 13 + ""});
				if(cursorPost != null){
					while(cursorPost.moveToNext()){
						String post = cursorPost.getString(cursorPost.getColumnIndex("value"));
						if(!TextUtils.isEmpty(post)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE); 
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, post); 
						    resolver.insert(uri2, values);
						    values.clear();
						}
					}
					cursorPost.close();
				}
				
				Cursor cursorEmail = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 6 + ""});
				if(cursorEmail != null){
					while(cursorEmail.moveToNext()){
						String email = cursorEmail.getString(cursorEmail.getColumnIndex("value"));
						if(!TextUtils.isEmpty(email)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
							values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorEmail.close();
				}
				
				Cursor cursorAddress = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 9 + ""});
				if(cursorAddress != null){
					while(cursorAddress.moveToNext()){
						String address = cursorAddress.getString(cursorAddress.getColumnIndex("value"));
						if(!TextUtils.isEmpty(address)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorAddress.close();
				}
				
				Cursor cursorWebsite = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 11 + ""});
				if(cursorWebsite != null){
					while(cursorWebsite.moveToNext()){
						String website = cursorWebsite.getString(cursorWebsite.getColumnIndex("value"));
						if(!TextUtils.isEmpty(website)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
							values.put(ContactsContract.CommonDataKinds.Website.DATA, website);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorWebsite.close();
				}
				
				Cursor cursorFax = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 5 + ""});
				if(cursorFax != null){
					while(cursorFax.moveToNext()){
						String fax = cursorFax.getString(cursorFax.getColumnIndex("value"));
						if(!TextUtils.isEmpty(fax)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
							values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, fax);
							resolver.insert(uri2, values);
							values.clear();
						}
					}
					cursorFax.close();
				}
				
				Cursor cursorBumen = db.rawQuery(sql1, new String[]{(chDelete.get_id() + "" ), 8 + ""});
				if(cursorBumen != null){
					while(cursorBumen.moveToNext()){
						String bumen = cursorBumen.getString(cursorBumen.getColumnIndex("value"));
						if(!TextUtils.isEmpty(bumen)){
							values.put("raw_contact_id", contact_id);
							values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE); 
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
							values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, bumen); 
						    resolver.insert(uri2, values);
						    values.clear();
						}
					}
					cursorBumen.close();
				}
				
				// carduuid starts empty, so a missing card row skips the RemarkEx insert.
				String carduuid = "";
				String sql2 = "select uuid from CardHolder where id = ?";
				Cursor cursorRemark = db.rawQuery(sql2, new String[]{(chDelete.get_id() + "")});
				if(cursorRemark != null){
					while(cursorRemark.moveToNext()){
						carduuid = cursorRemark.getString(0);
					}
					cursorRemark.close();
				}
				if(!TextUtils.isEmpty(carduuid)){
					String data = "已导入到手机通讯录";
					ContentValues vr = new ContentValues();
					vr.put("uuid",CommonUtil.uuid());
					vr.put("carduuid",carduuid);
					vr.put("createtime",new Date().getTime()/1000 + "");
					vr.put("data",data);
					db.insert("RemarkEx", null, vr);
				}
				
				deleteListener.onDelete(index);
				
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 获取最近一天内更新的非本地导入名片
	 * @return
	 */
	public List<CardHolder> getCardholderByAfterOneHour(){
		// The window is 86400 seconds, one day, despite the method's name. Example: a current time
		// of 200,000 s gives a cutoff of 113,600. Only rows with lastupdate above that and owner
		// other than "#" are returned, whatever their status.
		SQLiteDatabase db = helper.getReadableDatabase();
		long afterOneHourTime = new Date().getTime()/1000 - 86400;
		// The cutoff is concatenated into the SQL as a number, while the owner is bound.
		// lastupdate must be stored in seconds, as addCardHolder and the import do, for the
		// comparison to span one day.
		String sql = "select * from CardHolder where lastupdate > " + afterOneHourTime + " and owner != ?";
		String[] selectionArgs = {
				"#"
		};
		List<CardHolder> list = new LinkedList<CardHolder>();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while(cursor.moveToNext()){
					CardHolder cardHolder = new CardHolder();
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
					list.add(cardHolder);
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
	 * 根据名片uuid获取版本号及uuid
	 * @param carduuid
	 * @return
	 */
	public UuidAndVersion getUuidAndVersionByCarduuid(String carduuid){
		// Returns null when no row has the uuid, whatever its status, and the last row when
		// several match. A null carduuid becomes the text "null".
		UuidAndVersion uv = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select uuid,version from CardHolder where uuid=?";
		String[] selectionArgs = {
				"" + carduuid
		};
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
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
	
	// 回调接口， 导入时时候的回调
	public interface InsertListener {
		/**
		 * position is the index into the contact list. synclog is "" except on the final call of
		 * an import with isInput true.
		 */
		void onInsert(int position, String synclog);
	}
	
	// 回调接口， 删除时时候的回调
	public interface DeleteExListener {
		/**
		 * position is the index into the card list. synclog is the full tab-joined delete log on
		 * the last call and "" before it.
		 */
		void onDelete(int position, String synclog);
	}
	
	// 回调接口， 导入时时候的回调
	public interface DeleteListener {
		/**
		 * position is the index of the card whose data has just been written to the system
		 * contacts.
		 */
		void onDelete(int position);
	}
	
}
