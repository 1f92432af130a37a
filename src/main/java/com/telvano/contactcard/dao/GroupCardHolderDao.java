/*
 * Links contact cards to groups through the groupcardholder table and reads cards back, together
 * with their fields from CardHolder and CardHolderItem. Each reader joins these tables ordered by
 * card id, so all rows of one card come in a row. It then folds each run into one
 * GroupCardHolderNew, taking name, phone or company from the item type. Batch writers run inside a
 * single transaction and report each processed index to an AddListener or DeleteListener. Every
 * method gets its database from the helper obtained in the constructor.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 组名和名片中间表
 */
public class GroupCardHolderDao {

	public SQLiteDatabase db;

	private ContactCartDBOpenHelper helper;

	/**
	 * Table-qualified column names are needed because the joins below span tables with same-named
	 * columns such as cardid and id.
	 */
	private String gcd_groupid = "groupcardholder.groupid";
	private String gcd_cardid = "groupcardholder.cardid";

	private String chi_caidid = "CardHolderItem.cardid";
	private String ch_headimgurl = "CardHolder.headimgurl";
	private String ch_yzxurl = "CardHolder.yzxurl";
	private String ch_id = "CardHolder.id";

	/**
	 * CardHolderItem holds one row per card field; the readers map type 1 to name, 3 to phone and
	 * 7 to company.
	 */
	private String chi_type= "CardHolderItem.type";
	private String chi_value= "CardHolderItem.value";

	public GroupCardHolderDao(Context context) {
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * 根据groupid和cardid添加数据到groupcardholder(关联表)
	 * @param groupId
	 * @param cardId
	 * @return
     */
	public long addGroupCardHolder(int groupId, int cardId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("cardid", cardId);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and does not
		// throw.
		long id = db.insert("groupcardholder", null, values);

		return id;
	}

	/**
	 * 根据cardId得到组名
	 * @param cardid
	 * @return
     */
	public List<String> getGroupNamesByCardid(int cardid){
		List<String> names = new ArrayList<String>();

		String g_name = "groups.groupname";
		String g_id = "groups.id";
		String gch_gid = "groupcardholder.groupid";
		String gch_cid = "groupcardholder.cardid";

		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select "+g_name+" from groups,groupcardholder where "
				+g_id+" = "+gch_gid+" and "+gch_cid+" = ?";

		// The read is wrapped in a transaction; endTransaction in finally always closes it, and it
		// commits only if setTransactionSuccessful was reached.
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql,new String[]{""+cardid});
			if(cursor!=null&&cursor.getCount()!=0){
				while(cursor.moveToNext()){
					String groupName = cursor.getString(0);
					names.add(groupName);
				}
			}
			if(cursor!=null)
				cursor.close();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return names;
	}

	/**
	 * 根据groupId得到名片信息(用于分组名片列表展示）
	 * @param groupId
	 * @return
     */
	public List<GroupCardHolderNew> getGroupCardHolderNewByGchChi(int groupId){
		LogUtil.i("&查询& groupId = "+groupId);
		List<GroupCardHolderNew> groupcardholders = new ArrayList<GroupCardHolderNew>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Ordering by card id keeps all item rows of one card adjacent, which the folding loop
		// below depends on; only item types 1, 3 and 7 are fetched.
		String sql = "select "+ch_id+","+ch_headimgurl+","+ch_yzxurl+","+chi_type+","+chi_value+" from "
				+"groupcardholder,CardHolderItem,CardHolder where "
				+gcd_cardid+" = "+chi_caidid + " and "+chi_caidid+" = "+ch_id
				+" and "+chi_type + " in (1,3,7) " + " and "+gcd_groupid + " = ? "
				+" order by "+gcd_cardid;

		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{""+groupId});
			if (cursor != null) {
				// temp_cardId starts at 0, so the first row of any nonzero card id opens a new
				// holder. For example, rows (5, type 1, "Ann"), (5, type 3, "123"), (8, type 1,
				// "Bo") give card 5 with name and phone, then card 8 with name.
				int temp_cardId = 0;
				GroupCardHolderNew chd =null;
				while (cursor.moveToNext()) {
					int cardId = cursor.getInt(0);
					String headimgurl = cursor.getString(1);
					String yzxurl = cursor.getString(2);

					// A new card id flushes the finished holder into the list before starting the
					// next one.
					if(temp_cardId != cardId){
						if(chd!=null)
							groupcardholders.add(chd);
						//避免多次new对象

						chd = new GroupCardHolderNew(groupId);
						chd.set_id(cardId);
						chd.setHeadimgurl(headimgurl);
						// A null yzxurl is skipped, so the bean keeps whatever default it has.
						if(yzxurl!=null){
							chd.setYzxurl(yzxurl);
						}
					}
					// If the first card id is 0, no holder has been created yet, so this check
					// drops that card's rows.
					if(chd!=null){
						int type = cursor.getInt(3);
						String value = cursor.getString(4);
						if(type == 1){
							chd.setName(value);
						}else if(type == 3){
							chd.setPhone(value);
						}else if(type == 7){
							chd.setCompany(value);
						}
					}
					temp_cardId = cardId;
				}
				// The last holder is flushed here, because the loop only adds a holder when the
				// next card id appears.
				if(chd!=null)
					groupcardholders.add(chd);
				cursor.close();
			}


			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return groupcardholders;
	}

	/**
	 * Returns cards that have no row in groupcardholder, each with status -1; the no-argument
	 * constructor is used, so no group id is set here.
	 */
	public List<GroupCardHolderNew> getNotGroupCardHolderNewByGchChi(){
		List<GroupCardHolderNew> groupcardholders = new ArrayList<GroupCardHolderNew>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Column order differs from the group query: type is index 2, value index 3, yzxurl index
		// 4.
		String sql = "select "+ch_id+","+ch_headimgurl+","+chi_type+","+chi_value+","+ch_yzxurl+" from CardHolderItem,"
				+"CardHolder where "+chi_caidid + " = "+ch_id
				+" and "+chi_type+" in (1,3,7) and "+ch_id+" not in (select distinct "+gcd_cardid
				+" from groupcardholder order by "+gcd_cardid+") order by "+ch_id;

		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql,null);
			if (cursor != null) {

				int temp_cardId = 0;
				GroupCardHolderNew chd =null;
				while (cursor.moveToNext()) {
					int cardId = cursor.getInt(0);
					String yzx = cursor.getString(4);
					String headimgurl = cursor.getString(1);
					if(temp_cardId != cardId){
						if(chd!=null)
							groupcardholders.add(chd);
						chd = new GroupCardHolderNew();
						chd.set_id(cardId);
						// Unlike the group query, an empty yzxurl is skipped as well as null.
						if (yzx!=null&&!yzx.equals("")){
							chd.setYzxurl(yzx);
						}
						chd.setHeadimgurl(headimgurl);
						chd.setStatus(-1);

					}
					if(chd!=null){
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
					temp_cardId = cardId;
				}
				if(chd!=null)
					groupcardholders.add(chd);

				cursor.close();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return groupcardholders;
	}

	/**
	 * Returns cards not linked to the given group, with status -1. There is no type filter, so
	 * rows of all item types are read, but only name (type 1) and company (type 7) are kept; phone
	 * is not filled here.
	 */
	public List<GroupCardHolderNew> getNotCardInGroupByGchChChi(int groupId){
		List<GroupCardHolderNew> groupcardholders = new ArrayList<GroupCardHolderNew>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select "+ch_id+","+ch_headimgurl+","+chi_type+","+chi_value+" from CardHolder,"
				+"CardHolderItem where "+chi_caidid + " = "+ch_id
				+" and "+ch_id+" not in (select "+gcd_cardid+" from groupcardholder where "
				+gcd_groupid+" = ?) order by "+ch_id;

		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql,new String[]{""+groupId});
			if (cursor != null) {
				int temp_cardId = 0;
				GroupCardHolderNew chd =null;
				while (cursor.moveToNext()) {
					int cardId = cursor.getInt(0);
					String headimgurl = cursor.getString(1);
					if(temp_cardId != cardId){
						if(chd!=null)
							groupcardholders.add(chd);
						chd = new GroupCardHolderNew(groupId);
						chd.set_id(cardId);
						chd.setHeadimgurl(headimgurl);
						chd.setStatus(-1);
					}
					if(chd!=null){
						int type = cursor.getInt(2);
						String value = cursor.getString(3);
						if(type == 1){
							chd.setName(value);
						}else if(type == 7){
							chd.setCompany(value);
						}
					}
					temp_cardId = cardId;
				}
				if(chd!=null)
					groupcardholders.add(chd);
				cursor.close();
			}


			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return groupcardholders;
	}

	/**
	 * Mirror of the query above: cards already linked to the group, with name, phone and company
	 * filled and status -1.
	 */
	public List<GroupCardHolderNew> getCardInGroupByGchChChi(int groupId){
		List<GroupCardHolderNew> groupcardholders = new ArrayList<GroupCardHolderNew>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select "+ch_id+","+ch_headimgurl+","+chi_type+","+chi_value+" from CardHolder,"
				+"CardHolderItem where "+chi_caidid + " = "+ch_id
				+" and "+chi_type + " in (1,3,7) and "+ch_id+" in (select "+gcd_cardid+" from groupcardholder where "
				+gcd_groupid+" = ?) order by "+ch_id;

		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql,new String[]{""+groupId});
			if (cursor != null) {
				int temp_cardId = 0;
				GroupCardHolderNew chd =null;
				while (cursor.moveToNext()) {
					int cardId = cursor.getInt(0);
					String headimgurl = cursor.getString(1);
					if(temp_cardId != cardId){
						if(chd!=null)
							groupcardholders.add(chd);
						chd = new GroupCardHolderNew(groupId);
						chd.set_id(cardId);
						chd.setHeadimgurl(headimgurl);
						chd.setStatus(-1);
					}
					if(chd!=null){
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
					temp_cardId = cardId;
				}
				if(chd!=null)
					groupcardholders.add(chd);
				cursor.close();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return groupcardholders;
	}

	/**
	 * Inserts one link row per holder, using its own group id and card id, then calls onAdd with
	 * that index. If the listener throws, the whole batch rolls back; a failed insert only returns
	 * -1 and does not stop the loop.
	 */
	public void addCardToGroupByGroupCardHolder(List<GroupCardHolderNew> gchns,AddListener addListener){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for(int i=0;i<gchns.size();i++){
					GroupCardHolderNew gchn = gchns.get(i);
					int groupid = gchn.getGroupId();
					int cardid = gchn.get_id();
					ContentValues values = new ContentValues();
					values.put("groupid", groupid);
					values.put("cardid", cardid);
					db.insert("groupcardholder", null, values);
					addListener.onAdd(i);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Links every card id to every group. For example, 2 groups and 3 cards insert 6 rows, but
	 * onAdd is called once per group, with 0 and then 1.
	 */
	public void addCardToNotGroupsByGroupCardHolder(List<NotGroups> gchns,List<Integer> cardIds,AddListener addListener){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for(int i=0;i<gchns.size();i++){
				NotGroups gchn = gchns.get(i);
				int groupid = gchn.getGroupId();
				for(int cardid : cardIds){
					ContentValues values = new ContentValues();
					values.put("groupid", groupid);
					values.put("cardid", cardid);
					db.insert("groupcardholder", null, values);
				}
				addListener.onAdd(i);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Removes only the link between each holder's card and its group; the card itself and its
	 * other group links stay.
	 */
	public void deleteCardToGroupByGroupCardHolder(List<GroupCardHolderNew> gchns,DeleteListener deleteListener){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for(int i=0;i<gchns.size();i++){
					GroupCardHolderNew gchn = gchns.get(i);
					int groupid = gchn.getGroupId();
					int cardid = gchn.get_id();
					db.delete("groupcardholder",
							"cardid = ? and groupid = ?",
							new String[]{"" + cardid, "" + groupid});
					deleteListener.onDelete(i);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据cardId批量删除卡片
	 * @param gchns
	 * @param deleteListener
     */
	public void  deleteCardToGroupByGroupCardHolder2(List<GroupCardHolderNew> gchns,DeleteListener deleteListener){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for(int i=0;i<gchns.size();i++){
				GroupCardHolderNew gchn = gchns.get(i);
				int cardid = gchn.get_id();
				db.delete(
						"CardHolderItem",
						"cardid=?",
						new String[] {""+cardid});
				db.delete(
						"CardHolder",
						"id = ?",
						new String[]{""+cardid});
				db.delete("groupcardholder",
						"cardid = ?",new String[]{""+cardid});
				deleteListener.onDelete(i);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A single delete with no explicit transaction; removes one card-group link.
	 */
	public void deleteCardToGroup(int groupid, int cardid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("groupcardholder",
				"cardid = ? and groupid = ?",
				new String[] { "" + cardid, "" + groupid });
	}

	/**
	 * 获得已选择的分组标记为0
	 * @param cardid
	 * @param notgroups
     * @return
     */
	public LinkedList<NotGroups> getCheckedByNotGroups(int cardid,LinkedList<NotGroups> notgroups){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select groupid from groupcardholder where "
				+"cardid = ?";

		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql,new String[]{""+cardid});
			if(cursor!=null&&cursor.getCount()!=0){
				while(cursor.moveToNext()){
					int groupid = cursor.getInt(0);
					for(NotGroups ng : notgroups){
						if (ng.getGroupId() == groupid) {
							ng.setStatus(0);
							break;
						}
					}
				}
			}
			if(cursor!=null)
				cursor.close();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return notgroups;
	}

	/**
	 * Removes every group link of the card without touching the card itself.
	 */
	public void deleteAllGroupByCardId(int cardid){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("groupcardholder", "cardid = ?",
				new String[]{""+cardid});
	}

	/**
	 * Replaces the card's group set: all existing links are deleted, then one row is inserted per
	 * list entry. An empty list leaves the card in no group, and the shared transaction means
	 * either the old set or the new one remains.
	 */
	public void saveSelectedGroupByCardId(int cardId,List<NotGroups> notGroups){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("groupcardholder", "cardid = ?",
					new String[]{""+cardId});

			for (NotGroups ng : notGroups){
				ContentValues values = new ContentValues();
				values.put("groupid", ng.getGroupId());
				values.put("cardid", cardId);
				db.insert("groupcardholder", null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Called on the caller's thread while the batch transaction is still open, with the index of
	 * the list entry just processed.
	 */
	public interface AddListener{
		public void onAdd(int position);
	}
	/**
	 * Called inside the open delete transaction, once per list entry, with that entry's index.
	 */
	public interface DeleteListener{
		public void onDelete(int position);
	}
}
