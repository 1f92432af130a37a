/*
 * Reads and writes the CardHolderItem table, where a row holds one typed field of a card: cardid
 * links it to the card, type selects the field, and typedescription and value hold its label and
 * content. Several reads also require status=0. The lookups here use type 1 for a name, 3 for
 * phone entries and 6 for e-mail. Most methods run their statement between beginTransaction and
 * endTransaction on the database from ContactCartDBOpenHelper.getInstance, calling
 * setTransactionSuccessful first so that writes commit. getAllPhoneByCardIds folds rows for many
 * cards into one FirstlyInofs per card, holding a SecondlyInfos for each phone-type value.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.secondary.FirstlyInofs;
import com.telvano.contactcard.bean.secondary.SecondlyInfos;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CardHolderItemDao {
	private ContactCartDBOpenHelper helper;

	public CardHolderItemDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}
	/**
	 * 通过CardId获得名字
	 * @param cardid
	 * @return
	 */
	public String getNameByCardId(int cardid){
		// name stays empty when no type-1 row exists for the card; if a card has several name
		// rows, only the first returned is used.
		String name = "";
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select value from CardHolderItem where cardid=? AND type=?";
		db.beginTransaction();
		   try{
			   // cardid is bound as a string argument, so card 42 is passed as "42" and the type
			   // as the literal "1".
			   Cursor cursor=db.rawQuery(sql, new String[]{cardid+"","1"});
			   if (cursor!=null) {
				   if (cursor.moveToNext()) {
					   name = cursor.getString(0);
				   }else{
					   name="";
				   }
				   cursor.close();
			   }
			   db.setTransactionSuccessful();
		   }finally{
			   db.endTransaction();
		   }
		return name;
	}
	/**
	 * 通过CardId获得电话
	 * @param cardid
	 * @return
	 */
	public String getPhoneByCardId(int cardid){
		String value = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		// The first status-0 phone value is returned, or an empty string when the card has none.
		String sql = "select value from CardHolderItem where cardid=? AND type=? AND status=0";
		db.beginTransaction();
		   try{
			   Cursor cursor=db.rawQuery(sql, new String[]{cardid+"","3"});
			   if (cursor!=null) {
				   if (cursor.moveToNext()) {
					   value = cursor.getString(0);
				   }else{
					   value="";
				   }
				   cursor.close();
			   }
		   }finally{
			   db.endTransaction();
		   }
		return value;
	}
	public String getPhoneByCardIdEx(int cardid){
		// value starts as null but is replaced by the first match or by an empty string whenever a
		// cursor comes back, so null is returned only if rawQuery yields no cursor.
		String value = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Unlike getPhoneByCardId, this query has no status filter, so phone rows of any status
		// can be returned.
		String sql = "select value from CardHolderItem where cardid=? AND type=?";
		db.beginTransaction();
		   try{
			   Cursor cursor=db.rawQuery(sql, new String[]{cardid+"","3"});
			   if (cursor!=null) {
				   if (cursor.moveToNext()) {
					   value = cursor.getString(0);
				   }else{
					   value="";
				   }
				   cursor.close();
			   }
				db.setTransactionSuccessful();
		   }finally{
			   db.endTransaction();
		   }
		return value;
	}
	/**
	 * 通过CardId获得电话列表
	 * @param cardid
	 * @return
	 */
	public List<String> getPhoneByCardIds(int cardid){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Collects every status-0 phone value of the card in cursor order; a card with no such
		// rows gives an empty list.
		String sql = "select value from CardHolderItem where cardid=? AND type=? AND status= 0";
		db.beginTransaction();
		   try{
			   Cursor cursor=db.rawQuery(sql, new String[]{cardid+"","3"});
			   if (cursor!=null) {
				   while(cursor.moveToNext()) {
					   String value = cursor.getString(0);
					   list.add(value);
				   }
				   cursor.close();
			   }
			   db.setTransactionSuccessful();
		   }finally{
			   db.endTransaction();
		   }
		return list;
	}
	/**
	 * 通过CardId和Type查得到typedescription字段内容
	 * 功能描述：通过CardId和Type查得到typedescription字段内容
	 * @param cardid
	 * @param type
	 * @return
	 */
	public String getFieldByCardIdAndType(int cardid,int type){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Reads the label column rather than the value column, and takes only the first matching
		// row.
		String sql = "select typedescription from CardHolderItem where cardid=? AND type=?";
		db.beginTransaction();
		   try{
			   String value;
			   Cursor cursor=db.rawQuery(sql, new String[]{cardid+"",type+""});
			   if(cursor.moveToNext()){
				   value = cursor.getString(0);
			   }else{
				   value="";
			   }
			   cursor.close();
			   db.setTransactionSuccessful();
			   // Returning inside the try still runs the finally block, so endTransaction runs
			   // after setTransactionSuccessful.
			   return value;
		   }finally{
			   db.endTransaction();
		   }
	}
	
	/**
	 * 功能描述：把CardId和Type对应的filed返回
	 * @param cardid
	 * @param type
	 * @return 
	 */
	public List<String> getFieldValueByCardIdAndType(int cardid,int type){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns every value of the given type for the card, whatever its status.
		String sql = "select value from CardHolderItem where cardid=? AND type=?";
		db.beginTransaction();
		   try{
			Cursor cursor=db.rawQuery(sql, new String[]{cardid+"",type+""});
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("value")));
				}
				cursor.close();
			}
			   db.setTransactionSuccessful();
		   }finally{
			   db.endTransaction();
		   }
		return list;
	}
	
	/**
	 * 添加myCardItem到数据库表单中
	 * @param cardHolder
	 */
	public void addMyCardItem(CardHolderItem cardHolder) {
		SQLiteDatabase db = helper.getWritableDatabase();
		   db.beginTransaction();
		   try{
			   ContentValues values = new ContentValues();
			   values.put("cardid", cardHolder.getCardId());
			   values.put("type", cardHolder.getType());
			   values.put("typedescription", cardHolder.getTypedescription());
			   values.put("value", cardHolder.getValue());
			   values.put("status", cardHolder.getStatus());
			   // insertOrThrow raises an exception when the insert fails; setTransactionSuccessful
			   // is then skipped and endTransaction rolls the transaction back. The item's own id
			   // is not written, only the fields put above.
			   db.insertOrThrow("CardHolderItem", null, values);
			   db.setTransactionSuccessful();
		   }finally{
		   db.endTransaction();
		}
	}
	
	/**
	 * @Description：通过cardid查到对应CardItem，并返回Json字符串
	 * @Param ：cardid
	 * @Return ：返回Json字符串
	 */
	public ArrayList<String> getCardItemsJsonByCardId(Integer cardid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int type;
		String typedescription, value;
		// Only status-0 rows are included. Each row becomes one JSON string built by
		// JsonUtils.createCardItemGson from its type, typedescription and value, in cursor order.
		String sql = "select * from CardHolderItem where cardid=? AND status=0";
		String[] selectionArgs = { cardid + "" };
		Cursor mCursor = null;
		ArrayList<String> cardItems = new ArrayList<String>();
		db.beginTransaction();
		try {
			mCursor = db.rawQuery(sql, selectionArgs);
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					type = mCursor.getInt(mCursor.getColumnIndex("type"));
					typedescription = mCursor.getString(mCursor.getColumnIndex("typedescription"));
					value = mCursor.getString(mCursor.getColumnIndex("value"));
					cardItems.add(JsonUtils.createCardItemGson(type, typedescription, value).toString());
				}
				mCursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cardItems;
	}
	/**
	 * 通过CardId删除标签的items数据
	 * @param cardId
	 */
	public void deleteItemsByCardId(int cardId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes every item of the card, whatever its type or status.
			db.delete("CardHolderItem", "cardid=?", new String[] { cardId + "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 功能描述：删除数据库表卡片
	 * 
	 * @param cardHolder
	 */
	public void deleteCardHolderItem(CardHolder cardHolder) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The holder's own id is matched against the items' cardid column.
			String[] whereArgs = { cardHolder.getId() + "" };
			db.delete("CardHolderItem", "cardid = ?", whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 功能描述：删除数据库表卡片
	 * @param cardid
	 */
	public void deleteCardHolderItemByCardid(int cardid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			String[] whereArgs = { cardid+"" };
			// Same effect as deleteItemsByCardId: all rows of the card are removed.
			db.delete("CardHolderItem", "cardid = ?", whereArgs);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 功能描述：更新卡片item
	 * 
	 * @param cardHolderItem
	 */
	public void updateCardHolderItem(CardHolderItem cardHolderItem) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("value", cardHolderItem.getValue());
		String whereClause = "id = ?";
		String[] whereArgs = { cardHolderItem.getId() + "" };
		// Only the value column of the row with this id changes, and no transaction is used; an id
		// with no row updates nothing.
		db.update("CardHolderItem", values, whereClause, whereArgs);
	}

	/**
	 * 功能描述：更新cardid下的所有匹配项
	 * @param cardHolderItems
	 * @param cardID
	 */
	public void updateCardHolderItems(List<CardHolderItem> cardHolderItems,int cardID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			/* 删除原有数据条 */
			db.delete("CardHolderItem", "cardid= ?",new String[]{cardID+""});

			/* 添加新的数据条，原子性操作 */
			for (CardHolderItem cardItem : cardHolderItems) {

				ContentValues values = new ContentValues();
				values.put("cardid", cardItem.getCardId());
				values.put("type", cardItem.getType());
				values.put("typedescription", cardItem.getTypedescription());
				values.put("value", cardItem.getValue());
				// Rewritten rows get status 0 whatever status the item held.
				values.put("status", 0);
				db.insert("CardHolderItem", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 功能描述：在更新前查找cardid下所有匹配项的ID
	 * @param myCardItem 
	 */
	public List<Integer> findAllIdByCardidAndType(CardHolderItem myCardItem) {
		// Runs outside a transaction.
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns ids of rows of any status that match the card and type; an empty list means
		// nothing matches.
		String sql = "select id from CardHolderItem where cardid=? AND type=?";
		List<Integer> list = new ArrayList<Integer>();
		Cursor cursor = db.rawQuery(sql, new String[] { myCardItem.getCardId()+"",myCardItem.getType() +"" });
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(cursor.getColumnIndex("id")));
		}
		cursor.close();
		return list;
	}

	public List<CardHolderItem> getAllCardHolderItem(int id){
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from CardHolderItem where cardid = ?";
		List<CardHolderItem> list = new ArrayList<CardHolderItem>();
		db.beginTransaction();
		  try {
			// Returns full rows for the card in every status, copying each column into a new
			// CardHolderItem.
			Cursor cursor = db.rawQuery(sql, new String[]{id+""});
			if (cursor!=null) {
				while(cursor.moveToNext()){
					CardHolderItem cardHolderItem = new CardHolderItem();
					cardHolderItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					cardHolderItem.setCardId(cursor.getInt(cursor.getColumnIndex("cardid")));
					cardHolderItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
					cardHolderItem.setTypedescription(cursor.getString(cursor.getColumnIndex("typedescription")));
					cardHolderItem.setValue(cursor.getString(cursor.getColumnIndex("value")));
					cardHolderItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					list.add(cardHolderItem);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return list;
		
	}
	public void addCardHolderItems(int cardHoldId,List<CardHolderItem> list){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			for (CardHolderItem cardHolderItem : list) {
				   ContentValues values = new ContentValues();
				   // cardHoldId replaces each item's own cardid. Because insertOrThrow throws, one
				   // failing item rolls back every insert made by this call.
				   values.put("cardid", cardHoldId);
				   values.put("type", cardHolderItem.getType());
				   values.put("typedescription", cardHolderItem.getTypedescription());
				   values.put("value", cardHolderItem.getValue());
				   values.put("status", cardHolderItem.getStatus());
				   db.insertOrThrow("CardHolderItem", null, values);
				}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	public List<String> getEmailByCardId(int cardId){
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> emails = new ArrayList<String>();
		// The e-mail type 6 is fixed in the SQL text, and rows of any status are included.
		String sql = "select value from CardHolderItem where cardid=? AND type = 6";
		db.beginTransaction();
		try{
			Cursor cursor = db.rawQuery(sql,new String []{cardId+""});
			if (cursor!=null) {
				while(cursor.moveToNext()){
					String value;
					value = cursor.getString(0);
					emails.add(value);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		return emails;
	}
	public List<FirstlyInofs> getAllPhoneByCardIds(List<Integer> ids,int ...is) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<FirstlyInofs> fis = new ArrayList<FirstlyInofs>();
		StringBuffer sb = new StringBuffer();
		// The ids are joined with commas, so [3, 7, 9] becomes "3,7,9".
		if (ids.size()!=0) {
			for (int i = 0; i < ids.size(); i++) {
				if(i != ids.size()-1){
					sb.append(String.valueOf(ids.get(i))+",");
				}else{
					sb.append(ids.get(i)); //最后一个不加“,”号
				}
			}
		}
		
		// is[0] is the phone type and must be passed, otherwise is[0] throws. With is[0]=3 and ids
		// [3, 7], the query reads "type in (1,3) and cardid in (3,7) order by cardid". The
		// ordering puts each card's rows next to one another.
		String sql = "select cardid,type,value from CardHolderItem where type in (1,"+is[0]+") and cardid in ("+sb.toString()+") order by cardid";
		Cursor cursor = db.rawQuery(sql, null);
		db.beginTransaction();
		try{
			if (cursor!=null) {
				// temp_id starts at 0, so the first row of any non-zero cardid opens a new group.
				int temp_id = 0; //记录初始的id
				FirstlyInofs fi = null;
				List<SecondlyInfos> infos = null;
				while(cursor.moveToNext()){
					/*
					 * cardid type value
					 * 1      1    A
					 * 1      3    a1
					 * 1      3    a2
					 * 
					 * 2      1    B
					 * 2      3    b1
					 * 2      3    b2
					 * 
					 * 先取第一行的cardid 存到id中，然后判断下条数据的cardid是否和id相同，相同则不再添加 ，这样来保证不会重复添加
					 * 当遍历到下一条时再新建一个FirstlyInfos对象
					 */
					int _id = cursor.getInt(0);
					// When cardid changes, the finished group is added to fis before a new
					// FirstlyInofs and info list are started.
					if (temp_id!= _id) {
						if (fi!=null) { //每次新建后注意上一个不为空，要加入到集合中 
							fis.add(fi);
						}
						fi = new FirstlyInofs(); //新建一个个人信息类
						infos = new ArrayList<SecondlyInfos>(); 
					}
					if (fi!=null) {
						int type = cursor.getInt(1);
						String value = cursor.getString(2);
						// Rows (1,1,A), (1,3,a1), (2,1,B) give two entries: A with [a1], and B
						// with an empty list.
						if (type==1) {
							//name
							fi.setName(value);
							
						}else if (type==is[0]) {
							//phone
							SecondlyInfos sis = new SecondlyInfos(value, false);
							infos.add(sis);
						}
					}
					// The same list reference is set on every row, so phones appended later still
					// appear in fi.
					fi.setInfos(infos);
					temp_id=_id;
				}
				// The last group never sees a cardid change, so it is added here after the loop.
				if (fi!=null) { //最后将最后一个fi对象添加
					fis.add(fi);
				}
				cursor.close();
			}
			
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		
		return fis;
	}
	
}
