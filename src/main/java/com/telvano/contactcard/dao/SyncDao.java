/*
 * Keeps the local card database (my cards, card-holder cards, their item rows and RemarkEx notes)
 * in step with a sync server. Server payloads arrive as Base64 text; SecurityCoder decodes them,
 * Gson parses them into beans, and the beans are inserted, updated or deleted by uuid. Local rows
 * that are newer than the server copy, or missing from it, are serialized back to Base64 JSON and
 * appended to a StringBuffer as tab-separated "uuid,kind,opttype,data" records for upload. Map
 * keys join a uuid with the _1, _0 or _2 suffix so one map can hold all three kinds; the indexsAll
 * methods remove each key they match, which leaves only server-only entries for indexCards to
 * insert. One UuidAndVersion probe is filled by the lookup methods and reset with initData(null,
 * 0) after each use, because a lookup that finds no row leaves the old values in place.
 */
package com.telvano.contactcard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.backup.UuidAndVersion;
import com.telvano.contactcard.bean.sync.bean.Syncdata;
import com.telvano.contactcard.bean.sync.bean.Synclog;
import com.telvano.contactcard.bean.sync.bean.Synclogwithanchor;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDao {
	/**
	 * Shared open helper from getInstance; every transaction wrapper below opens its database
	 * through it rather than through a db passed in by the caller.
	 */
	private ContactCartDBOpenHelper helper;

	//自己的名片后缀
	public static final String _1="_1";
	//卡包名片后缀
	public static final String _0="_0";
	//附加信息后缀
	public static final String _2="_2";

	/**
	 * Only looks up the helper; no database is opened until a method asks for one.
	 */
	public SyncDao(Context context){
		helper = ContactCartDBOpenHelper.getInstance(context);
	}

	/**
	 * 使用事务进行操作
	 * @param run 插入、更新、删除
	 */
	public void setTransactionByWritableDatabase(RunInterface run){
		// Commit-or-rollback wrapper: setTransactionSuccessful is reached only when run returns
		// normally, so an exception thrown inside run (for example from insertOrThrow) rolls back
		// every write it made and then propagates to the caller.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try
		{
    		// Every statement the callback issues on db joins this one transaction, so a whole
    		// batch of inserts and deletes commits together or not at all.
    		run.running(db);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * 使用事务进行操作
	 * @param map
	 * @param sb
	 * @param run 索引
	 */
	public void setTransactionByWritableDatabase(Map<String,String> map,StringBuffer sb,IndexInterface run){
		// Same commit-or-rollback pattern, but hands the caller's map and StringBuffer to the
		// callback so the merge passes can remove matched keys and queue upload records while
		// their writes stay inside the transaction.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			run.running(db,map,sb);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * 使用事务进行操作
	 * @param sql
	 * @param run 解析JSON
	 */
	public String setTransactionByWritableDatabase(String sql,StrInterface run){
		// Returns the string produced by the callback, or throws if the callback fails, so "" is
		// returned only when the callback itself returns it. The sql argument is not read.
		String str="";
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			str=run.running(db);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return str;
	}

	/**
	 * 使用事务进行查询（只读）
	 */
	public void setTransactionByReadableDatabase(RunInterface run){
		// Same commit/rollback wrapper as the RunInterface version, but it obtains the database
		// through getReadableDatabase.
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		try
		{
			run.running(db);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * 在我的名片中根据uuid查询uuid、version
	 * @param db
	 * @param carduuid
	 * @param uv 原型
	 * @return
	 */
	public UuidAndVersion getUuidAndVersionWhitMyCard(SQLiteDatabase db,String carduuid,UuidAndVersion uv){
		// Copies uuid and version of the matching mycards row into uv and returns it. With no
		// match uv keeps its previous values, so callers treat "empty uuid and version 0" as "not
		// stored locally" and must reset uv before each reuse. A null carduuid becomes the text
		// "null" through the string concatenation.
		String sql="select uuid,version from mycards where uuid=?";
		String[] selectionArgs={carduuid+""};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if(cursor!=null){

			while (cursor.moveToNext()) {
				String uuid = cursor.getString(0);
				int version = cursor.getInt(1);
				uv.setUuid(uuid);
				uv.setVersion(version);
			}

			cursor.close();
		}
		return uv;
	}

	/**
	 * 在卡包中根据uuid查询uuid、version
	 * @param db
	 * @param carduuid
	 * @param uv 原型
	 * @return
	 */
	public UuidAndVersion getUuidAndVersionWhitCardHolder(SQLiteDatabase db,String carduuid,UuidAndVersion uv){
		// CardHolder counterpart of the my-card lookup, with the same rules: the last matching row
		// wins, and a miss leaves uv unchanged.
		String sql="select uuid,version from CardHolder where uuid=?";
		String[] selectionArgs={carduuid+""};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if(cursor!=null){

			while (cursor.moveToNext()) {
				String uuid = cursor.getString(0);
				int version = cursor.getInt(1);
				uv.setUuid(uuid);
				uv.setVersion(version);
			}

			cursor.close();
		}
		return uv;
	}

	/**
	 * 在附加信息中根据uuid查询一条数据
	 * @param db
	 * @param uuid
	 * @return
	 */
	public RemarkEx getRemarkExByUuid(SQLiteDatabase db,String uuid){
		// Returns null when no row has this uuid. If several rows match, each one builds a fresh
		// RemarkEx and the last one is returned.
		String[] args={uuid};
		String sql="select * from RemarkEx where uuid = ?";
		RemarkEx rex=null;
		Cursor cursor = db.rawQuery(sql, args);
		if(cursor!=null){
			while(cursor.moveToNext()){
				rex =new RemarkEx();
				rex.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				rex.setCarduuid(cursor.getString(cursor.getColumnIndex("carduuid")));
				rex.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				rex.setData(cursor.getString(cursor.getColumnIndex("data")));
			}
			cursor.close();
		}
		return rex;
	}

	/**
	 * 根据同步而来的json字符串添加一条MyCard数据
	 * @param db
	 * @param gson
	 * @param b64decoder
	 * @param cv
	 */
	public void addMyCardBySyncData(SQLiteDatabase db,Gson gson,String b64decoder,ContentValues cv){
		//将返回字符串转换成实体类
		MyCard mycard  = gson.fromJson(b64decoder, new TypeToken<MyCard>() {
		}.getType());
		//添加本地数据库
		cv.put("owner", TextUtils.isEmpty(mycard.getOwner())?"default_owner":mycard.getOwner());
		// cv belongs to the caller and is reused across records, so it is cleared after each
		// insert. An empty owner has already been replaced by "default_owner" on the line above.
		cv.put("uuid", mycard.getUuid());
		// Stores the local clock in whole seconds instead of the server's value, e.g. 12345 ms
		// becomes 12 s after integer division.
		cv.put("lastupdate", (new Date()).getTime()/1000);  //将毫秒转化为秒
		cv.put("version", mycard.getVersion());
		cv.put("headimgurl", mycard.getHeadimgurl());
		cv.put("backgroundurl", mycard.getBackgroundurl());
		cv.put("yzxurl", mycard.getYzxurl());
		cv.put("remark", mycard.getRemark());
		cv.put("status", mycard.getStatus());
		cv.put("cardstyleid", mycard.getCardstyleid());
		cv.put("reserve1", mycard.getReserve1());
		cv.put("reserve2",mycard.getReserve2());
		cv.put("reserve3",mycard.getReserve3());
		cv.put("reserve4",mycard.getReserve4());
		// insert returns the new row id, or -1 on error without throwing; that id is written as
		// cardid on each item row below.
		long id = db.insert("mycards", null, cv);
		// Clearing here keeps the card columns out of the item inserts that reuse the same
		// ContentValues.
		cv.clear();
		// Each item row uses insertOrThrow, so a failed item insert aborts the surrounding
		// transaction, card row included. A null item list throws NullPointerException in the
		// loop.
		List<MyCardItem> carditemList = mycard.getCarditem();
		for(MyCardItem crditm : carditemList){
			cv.put("cardid", id);
			cv.put("type",crditm.getType());
			cv.put("typedescription", crditm.getTypedescription());
			cv.put("value", crditm.getValue());
			cv.put("status", crditm.getStatus());
			db.insertOrThrow("mycarditem", null, cv);
			cv.clear();
		}
	}

	/**
	 * 根据同步而来的json字符串添加一条CardHolder数据
	 * @param db
	 * @param gson
	 * @param b64decoder
	 * @param cv
	 */
	public void addCardHolderBySyncData(SQLiteDatabase db,Gson gson,String b64decoder,ContentValues cv){
		// Same insert flow as the my-card version, except owner is stored exactly as received with
		// no default substituted.
		CardHolder cardholder = gson.fromJson(b64decoder, new TypeToken<CardHolder>() {
		}.getType());
		cv.put("owner", cardholder.getOwner());
		cv.put("uuid", cardholder.getUuid());
		cv.put("lastupdate", (new Date()).getTime()/1000);  //将毫秒转化为秒
		cv.put("version", cardholder.getVersion());
		cv.put("headimgurl", cardholder.getHeadimgurl());
		cv.put("backgroundurl", cardholder.getBackgroundurl());
		cv.put("yzxurl", cardholder.getYzxurl());
		cv.put("remark", cardholder.getRemark());
		cv.put("status", cardholder.getStatus());
		cv.put("cardstyleid", cardholder.getCardstyleid());
		cv.put("reserve1", cardholder.getReserve1());
		cv.put("reserve2", cardholder.getReserve2());
		cv.put("reserve3", cardholder.getReserve3());
		cv.put("reserve4", cardholder.getReserve4());
		// The returned row id links the CardHolderItem rows to this card.
		long id = db.insert("CardHolder", null, cv);
		cv.clear();
		// The item list comes from getCarditems here, not getCarditem as for my cards.
		List<CardHolderItem> carditemList = cardholder.getCarditems();
		for(CardHolderItem crditm : carditemList){
			cv.put("cardid", id);
			cv.put("type",crditm.getType());
			cv.put("typedescription", crditm.getTypedescription());
			cv.put("value", crditm.getValue());
			cv.put("status", crditm.getStatus());
			db.insertOrThrow("CardHolderItem", null, cv);
			cv.clear();
		}
	}

	/**
	 * 根据同步而来的json字符串添加一条RemarkEx数据
	 * @param db
	 * @param gson
	 * @param b64decoder
	 * @param cv
	 */
	public void addRemarkExBySyncData(SQLiteDatabase db,Gson gson,String b64decoder,ContentValues cv){
		// Stores createtime exactly as received. The update paths later compare it as an integer,
		// so it must hold digits only.
		RemarkEx remarkEx = gson.fromJson(b64decoder, new TypeToken<RemarkEx>() {
		}.getType());

		cv.put("uuid", remarkEx.getUuid());
		cv.put("carduuid", remarkEx.getCarduuid());
		cv.put("createtime", remarkEx.getCreatetime());
		cv.put("data", remarkEx.getData());
		// No lookup is made first, so the caller decides whether a row with this uuid already
		// exists.
		db.insert("RemarkEx", null, cv);
		cv.clear();
	}

	/**
	 * 根据同步而来的json字符串更新一条RemarkEx数据
	 * @param db
	 * @param gson
	 * @param b64decoder
	 * @param cv
	 */
	public void updateRemarkExBySyncData(SQLiteDatabase db,Gson gson,String b64decoder,ContentValues cv){
		// Rewrites every column of the row with this uuid, uuid included, without comparing
		// createtime; zero matching rows means nothing changes.
		RemarkEx remarkEx = gson.fromJson(b64decoder, new TypeToken<RemarkEx>() {
		}.getType());

		cv.put("uuid", remarkEx.getUuid());
		cv.put("carduuid", remarkEx.getCarduuid());
		cv.put("createtime", remarkEx.getCreatetime());
		cv.put("data", remarkEx.getData());
		// A null uuid is bound as the text "null" because of the string concatenation.
		db.update("RemarkEx", cv, "uuid=?", new String[]{""+remarkEx.getUuid()});
		cv.clear();
	}

	/**
	 * 根据syncs插入MyCard、CardHolder数据
	 * @param db
	 * @param gson
	 * @param syncs
	 */
	public void addMyCardAndCardHolderBySyncData(SQLiteDatabase db,Gson gson,List<Syncdata> syncs,InsertListener insertListener){
		// Insert-only pass over a full server snapshot: records already stored locally are
		// skipped, never updated. One probe and one ContentValues are reused for every record.
		UuidAndVersion uav= new UuidAndVersion();
		ContentValues cv = new ContentValues();
		for(int i=0;i<syncs.size();i++){
			Syncdata syncdata = syncs.get(i);
			//添加数据
			String carduuid = syncdata.getCarduuid();
			String ismycard = syncdata.getIsmycard();
			// ismycard "1" routes to mycards, "0" to CardHolder. Any other value, such as "2",
			// inserts nothing but still reports progress.
			if(TextUtils.equals(ismycard, "1")) { //我的名片，需要新建并插入数据
				uav=getUuidAndVersionWhitMyCard(db,carduuid,uav);
				// An empty uuid together with version 0 after the lookup means no local row
				// exists.
				if(TextUtils.isEmpty(uav.getUuid()) && (uav.getVersion()==0)) {  //判断本地数据库没有该记录
					// The Base64 payload is decoded to bytes and turned into a String with the
					// platform default charset before Gson parses it.
					String b64decoder=new String(SecurityCoder.base64Decoder(syncdata.getCard()));
					addMyCardBySyncData(db,gson,b64decoder,cv);
					Log.i("TAG","$$$ MyCard添加成功");
				}
				// The reset is required because the next lookup only overwrites uv when it finds a
				// row.
				uav.initData(null, 0);
			}else if (TextUtils.equals(ismycard, "0")){ //名片包的名片，新建添加数据即可
				uav=getUuidAndVersionWhitCardHolder(db, carduuid, uav);
				if(TextUtils.isEmpty(uav.getUuid()) && (uav.getVersion()==0)) { //判断本地数据库没有该记录
					String b64decoder=new String(SecurityCoder.base64Decoder(syncdata.getCard()));
					addCardHolderBySyncData(db,gson,b64decoder,cv);
					Log.i("TAG","$$$ CardHolder添加成功");
				}
				uav.initData(null, 0);
			}

			// Called once per record with its 0-based index, skipped ones included, e.g. 3 records
			// report 0, 1 and 2.
			insertListener.onInsert(i);
		}
	}

	/**
	 * 根据carduuid合并本地和云端数据（根据本地我的名片和卡包数目进行索引）
	 * @param db
	 * @param gson
	 * @param map
	 * @param sb
	 */
	public void mergeCards(SQLiteDatabase db,final Gson gson,final Map<String,String> map, final StringBuffer sb,int myCount,int chCount){
		//通过云端名片刷新本地我的名片
		if(myCount!=0){
			// The db argument of mergeCards is not used; each pass opens its own transaction. If
			// the card-holder pass fails, the committed my-card pass stays. Both passes share map
			// and sb, and their keys cannot collide because their suffixes differ. A zero count
			// skips that pass entirely.
			setTransactionByWritableDatabase(map,sb, new IndexInterface() {
				@Override
				public void running(SQLiteDatabase db, Map<String, String> map, StringBuffer sb) {
					indexsAllMyCard(db,gson,map,sb);
				}
			});
		}
		//通过云端名片刷新本地卡包
		if(chCount!=0){
			// Runs after the my-card pass, so sb may already hold my-card upload records; new
			// records are appended after a tab.
			setTransactionByWritableDatabase(map,sb, new IndexInterface() {
				@Override
				public void running(SQLiteDatabase db, Map<String, String> map, StringBuffer sb) {
					indexsAllCardHolder(db,gson,map,sb);
				}
			});
		}
	}

	/**
	 * 根据地址map索引（添加、更新数据）
	 * @param db
	 * @param gson
	 * @param map
	 * @param mergeInsertListener
	 */
	public void indexCards(SQLiteDatabase db,final Gson gson,final Map<String,String> map,MergeInsertListener mergeInsertListener){
		//最大进度值
		int max=map.size();
		//当前进度值
		int current=0;
		// Inserts every map entry as a new local row with no existence check, so the map should
		// first have had its locally matched keys removed by the indexsAll passes.
		for (Map.Entry<String,String> entry: map.entrySet()) {
			String key = entry.getKey();
			// The kind is the key's last character, e.g. "abc_1" gives "1". Keys ending in "2" are
			// decoded but fall through both branches, yet they still count toward progress.
			String ismycard=key.substring(key.length()-1,key.length());
			String cardstr = entry.getValue();
			// Decoding happens before the kind check, so a malformed payload throws even for
			// entries that would be skipped.
			String b64decoder=new String(SecurityCoder.base64Decoder(cardstr));
			if(TextUtils.equals(ismycard, "1")){
				//解析json数据
				final MyCard netCard = gson.fromJson(b64decoder,  new TypeToken<MyCard>(){}.getType());
				// Each card gets its own transaction through the helper, not the db argument, so a
				// failure on one card leaves the earlier cards committed.
				setTransactionByWritableDatabase(new RunInterface(){
					@Override
					public void running(SQLiteDatabase db) {
						addMyCard(db,netCard);
					}
				});
			}else if(TextUtils.equals(ismycard, "0")){
				//解析json数据
				final CardHolder netCard = gson.fromJson(b64decoder,  new TypeToken<CardHolder>(){}.getType());
				setTransactionByWritableDatabase(new RunInterface() {
					@Override
					public void running(SQLiteDatabase db) {
						addCardHolder(db,netCard);
					}
				});
			}
			// Progress runs from 1 up to the map size, e.g. 4 entries report (4,1), (4,2), (4,3),
			// (4,4).
			current++;
			mergeInsertListener.onInsert(max,current);
		}

	}

	/**
	 * 通过云端名片刷新本地我的名片
	 * @param map
	 */
	public void indexsAllMyCard(SQLiteDatabase db,final Gson gson,final Map<String,String> map,StringBuffer sb){
		// Walks every local my card and looks up its server copy under the key uuid + "_1". When
		// the server copy exists its key is removed from the map after comparing, so later passes
		// see only server-only cards.
		String sql="select uuid,version from mycards";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				String carduuid = cursor.getString(0);
				int version = cursor.getInt(1);
				String key=carduuid+SyncDao._1;
				String cardstr = map.get(key);
				// A missing key and an empty payload are treated the same: the card counts as
				// absent on the server.
				if(!TextUtils.isEmpty(cardstr)){
					String b64decoder=new String(SecurityCoder.base64Decoder(cardstr));
					//解析json数据
					final MyCard netCard = gson.fromJson(b64decoder,  new TypeToken<MyCard>(){}.getType());
					int netVersion = netCard.getVersion();
					// The higher version wins. With local 3 and server 5 the row is overwritten
					// from the server; with local 5 and server 3 an update record is queued; equal
					// versions change nothing.
					if(version!=netVersion){
						if(version<netVersion){
							/*云端比本地新，用云端数据刷新本地数据*/
							updateMyCard(db,netCard);
						}else if(version>netVersion){
							/*本地比云端新，用本地数据刷新云端数据*/
							String json = getMyCardJson(db,gson,carduuid);
							// Upload record with kind "1" and opttype "2"; the JSON is re-read
							// from the row, so it carries the local version.
							uploadCardData(sb,carduuid,"1","2",json);
						}
					}
					//剩余卡包名片
					map.remove(key);
				}else{
					// A card that exists only locally is queued with opttype "1" so the server
					// receives it as new.
					String json = getMyCardJson(db,gson,carduuid);
					uploadCardData(sb,carduuid,"1","1",json);
				}
			}
			cursor.close();
		}
	}

	/**
	 * 通过云端名片刷新本地卡包
	 * @param map
	 */
	public void indexsAllCardHolder(SQLiteDatabase db,final Gson gson,final Map<String,String> map,StringBuffer sb){
		// CardHolder pass with the same version rules, using the "_0" key suffix and kind "0" in
		// the upload records.
		String sql="select uuid,version from CardHolder";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				String carduuid = cursor.getString(0);
				int version = cursor.getInt(1);
				String key=carduuid+SyncDao._0;
				String cardstr = map.get(key);
				if(!TextUtils.isEmpty(cardstr)){
					String b64decoder=new String(SecurityCoder.base64Decoder(cardstr));
					//解析json数据
					final CardHolder netCard = gson.fromJson(b64decoder,  new TypeToken<CardHolder>(){}.getType());
					int netVersion = netCard.getVersion();
					if(version!=netVersion){
						if(version<netVersion){
							/*云端比本地新，用云端数据刷新本地数据*/
							updateCardHolder(db,netCard);
						}else if(version>netVersion){
							/*本地比云端新，用本地数据刷新云端数据*/
							String json = getCardHolderJson(db,gson,carduuid);
							// Queues the newer local card-holder copy as an update.
							uploadCardData(sb,carduuid,"0","2",json);
						}
					}
					//剩余卡包名片
					map.remove(key);
				}else{
					// A card-holder card missing on the server is queued as an addition.
					String json = getCardHolderJson(db,gson,carduuid);
					uploadCardData(sb,carduuid,"0","1",json);
				}
			}
			cursor.close();
		}
	}

	/**
	 * 通过云端名片刷新本地附加信息数据
	 * @param map
	 */
	public void indexsAllRemarkEx(SQLiteDatabase db,final Gson gson,final Map<String,String> map,StringBuffer sb){
		// RemarkEx pass: rows are keyed by their own uuid plus "_2", not by carduuid, and
		// createtime takes the role that version plays for cards.
		String sql = "select * from RemarkEx";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
				String carduuid = cursor.getString(cursor.getColumnIndex("carduuid"));
				String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				String key=uuid+SyncDao._2;
				String cardstr = map.get(key);
				if(!TextUtils.isEmpty(cardstr)){
					String b64decoder=new String(SecurityCoder.base64Decoder(cardstr));
					//解析json数据
					final RemarkEx netRex = gson.fromJson(b64decoder,  new TypeToken<RemarkEx>(){}.getType());
					// parseInt throws NumberFormatException on non-digits or values above
					// 2147483647, e.g. "3000000000", which aborts the whole transaction.
					int time= Integer.parseInt(createtime);
					int netTime = Integer.parseInt(netRex.getCreatetime());
					if(time!=netTime){
						// The later createtime wins, e.g. local 100 and server 120 overwrites the
						// local row, while local 120 and server 100 queues an upload.
						if(time<netTime){
							/*云端比本地新，用云端数据刷新本地数据*/
							updateRemarkEx(db,netRex);
						}else if(time>netTime){
							/*本地比云端新，用本地数据刷新云端数据*/
							String rexJson = getRemarkExJson(gson,uuid,carduuid,createtime,data);
							// Note JSON is built from the cursor values and Base64-encoded here,
							// because getRemarkExJson returns plain JSON while the card helpers
							// already return encoded text.
							String json = SecurityCoder.base64Encoder(rexJson.getBytes());
							// The record's first field is the note's uuid, with kind "2".
							uploadCardData(sb,uuid,"2","2",json);
						}
					}
					//剩余卡包名片
					map.remove(key);
				}else{
					String rexJson = getRemarkExJson(gson,uuid,carduuid,createtime,data);
					String json = SecurityCoder.base64Encoder(rexJson.getBytes());
					// A note that exists only locally is queued as an addition.
					uploadCardData(sb,uuid,"2","1",json);
				}
			}
			cursor.close();
		}
	}

	/**
	 * 上传本地名片至服务器
	 */
	public void uploadCardData(StringBuffer sb,String carduuid,String ismycard,String opttype,String data){
		// Appends one upload record. Only the first record has no leading tab, so records end up
		// tab-separated, e.g. "u1,1,1,X" followed by "\tu2,0,2,Y".
		String tstr;
		if(sb.length()==0){
			tstr = carduuid+","+ismycard+","+opttype+","+data;
		}else{
			tstr = "\t"+carduuid+","+ismycard+","+opttype+","+data;
		}
		sb.append(tstr);
	}

	/**
	 * 获取我的名片数据
	 */
	public String getMyCardJson(SQLiteDatabase db,Gson gson,String uuid){
		// Returns "" when no row matches. If several rows share the uuid, json is overwritten each
		// time, so the last row wins.
		String json = "";
		//获取Cursor
		String sql = "select * from mycards where uuid= ?";
		String sql2 = "select * from mycarditem where cardid = ?";
		String[] args = { uuid+"" };
		Cursor cursor = db.rawQuery(sql, args);
		//读取数据
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The local primary key id is the only link between mycards and mycarditem.
				int cardid = cursor.getInt(cursor.getColumnIndex("id"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				// A second cursor reads this card's item rows while the outer cursor is still
				// open.
				Cursor cursor2 = db.rawQuery(sql2, new String[] { cardid + "" });
				if(cursor2!=null){
					while(cursor2.moveToNext()){
						int type = cursor2.getInt(cursor2.getColumnIndex("type"));
						String field = cursor2.getString(cursor2.getColumnIndex("typedescription"));
						String field_value = cursor2.getString(cursor2.getColumnIndex("value"));
						MyItemCardGson m = new MyItemCardGson(type, field, field_value);
						// Each item is serialized by Gson and re-parsed into a JSONObject so it
						// can go into a JSONArray. If parsing fails, null is added to the list.
						String item = gson.toJson(m);
						JSONObject carditem = null;
						try {
							carditem = new JSONObject(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						list.add(carditem);
					}
					cursor2.close();
				}


				// The JSON carries the card columns and reserve1 to reserve4, but not the remark
				// or status columns.
				JSONObject root = new JSONObject();
				try {
					root.put("owner", cursor.getString(cursor.getColumnIndex("owner")));
					root.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
					root.put("lastupdate", cursor.getLong(cursor.getColumnIndex("lastupdate")));
					root.put("version", cursor.getInt(cursor.getColumnIndex("version")));
					root.put("headimgurl", cursor.getString(cursor.getColumnIndex("headimgurl")));
					String bgurl = cursor.getString(cursor.getColumnIndex("backgroundurl"));
					root.put("backgroundurl", bgurl);
					root.put("yzxurl", cursor.getString(cursor.getColumnIndex("yzxurl")));
					root.put("cardstyleid", cursor.getString(cursor.getColumnIndex("cardstyleid")));
					root.put("reserve1", cursor.getString(cursor.getColumnIndex("reserve1")));
					root.put("reserve2", cursor.getString(cursor.getColumnIndex("reserve2")));
					root.put("reserve3", cursor.getString(cursor.getColumnIndex("reserve3")));
					root.put("reserve4", cursor.getString(cursor.getColumnIndex("reserve4")));
					// The "carditem" key is written only when there is at least one item row.
					if(list.size()!=0){ //名片项的属性
						root.put("carditem", new JSONArray(list));
					}
					// The JSON text is Base64-encoded with the platform default charset bytes.
					json = SecurityCoder.base64Encoder(root.toString().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		return json;
	}

	/**
	 * 获取卡包名片数据
	 */
	public String getCardHolderJson(SQLiteDatabase db,Gson gson,String uuid){
		// Card-holder counterpart with the same shape. Items are still built with MyItemCardGson,
		// so both kinds of card share one item JSON layout.
		String json = "";
		//获取Cursor
		String sql = "select * from CardHolder where uuid= ?";
		String sql2 = "select * from CardHolderItem where cardid = ?";
		String[] args = { uuid+"" };
		Cursor cursor = db.rawQuery(sql, args);
		//读取数据
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int cardid = cursor.getInt(cursor.getColumnIndex("id"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				Cursor cursor2 = db.rawQuery(sql2, new String[] { cardid + "" });
				if(cursor2!=null){
					while(cursor2.moveToNext()){
						int type = cursor2.getInt(cursor2.getColumnIndex("type"));
						String field = cursor2.getString(cursor2.getColumnIndex("typedescription"));
						String field_value = cursor2.getString(cursor2.getColumnIndex("value"));
						MyItemCardGson m = new MyItemCardGson(type, field, field_value);
						String item = gson.toJson(m);
						JSONObject carditem = null;
						try {
							carditem = new JSONObject(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						list.add(carditem);
					}
					cursor2.close();
				}


				JSONObject root = new JSONObject();
				try {
					root.put("owner", cursor.getString(cursor.getColumnIndex("owner")));
					root.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
					root.put("lastupdate", cursor.getLong(cursor.getColumnIndex("lastupdate")));
					root.put("version", cursor.getInt(cursor.getColumnIndex("version")));
					root.put("headimgurl", cursor.getString(cursor.getColumnIndex("headimgurl")));
					String bgurl = cursor.getString(cursor.getColumnIndex("backgroundurl"));
					root.put("backgroundurl", bgurl);
					root.put("yzxurl", cursor.getString(cursor.getColumnIndex("yzxurl")));
					root.put("cardstyleid", cursor.getString(cursor.getColumnIndex("cardstyleid")));
					root.put("reserve1", cursor.getString(cursor.getColumnIndex("reserve1")));
					root.put("reserve2", cursor.getString(cursor.getColumnIndex("reserve2")));
					root.put("reserve3", cursor.getString(cursor.getColumnIndex("reserve3")));
					root.put("reserve4", cursor.getString(cursor.getColumnIndex("reserve4")));
					if(list.size()!=0){ //名片项的属性
						root.put("carditem", new JSONArray(list));
					}
					// Encoded exactly like the my-card payload.
					json = SecurityCoder.base64Encoder(root.toString().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		return json;
	}

	/**
	 * 获取附加信息数据
	 */
	public String getRemarkExJson(Gson gson,String uuid,String carduuid,String createtime,String data){
		// Returns plain, unencoded JSON; callers Base64-encode it before queuing.
		RemarkEx rex = new RemarkEx(uuid, carduuid,createtime, data);
		return gson.toJson(rex);
	}

	/**
	 * 更新本地我的名片数据
	 * @param db
	 * @param netCard 网络名片(根据网络名片更新数据库)
	 */
	public void updateMyCard(SQLiteDatabase db,MyCard netCard){
		// Overwrites a local my card from a server copy. lastupdate takes the server value here,
		// while the add paths stamp the local time. The remark and reserve columns are not written
		// on this path.
		ContentValues cv = new ContentValues();
		//uuid确定到哪条记录
		//添加本地数据库
		cv.put("owner", netCard.getOwner());
		cv.put("lastupdate", netCard.getlastupdate());
		cv.put("version", netCard.getVersion());
		cv.put("headimgurl", netCard.getHeadimgurl());
		cv.put("backgroundurl", netCard.getBackgroundurl());
		cv.put("cardstyleid",netCard.getCardstyleid());
		cv.put("yzxurl", netCard.getYzxurl());
		cv.put("status", netCard.getStatus());
		//根据uuid更新本地名片
		int cardid=0;
		String sql="select * from mycards where uuid =? ";
		String[] selectionArgs={netCard.getUuid()};
		// Finds the local id so the items can be replaced. With no row, cardid stays 0, the update
		// changes nothing, the delete targets cardid 0, and the items are inserted with cardid 0.
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if(cursor!=null){
			while(cursor.moveToNext()) {
				cardid = cursor.getInt(cursor.getColumnIndex("id"));

			}
			cursor.close();
		}
		// The row is matched by uuid, not by the id read above, so every row sharing the uuid is
		// updated.
		db.update("mycards", cv, "uuid=?", new String[]{""+netCard.getUuid()});
		//删除mycarditem(根据卡片id删除名片项)
		db.delete("mycarditem","cardid= ?",new String[]{""+cardid});
		//重新插入新名片项(取出网络名片中的carditem,并添加到本地数据库)
		List<MyCardItem> carditems = netCard.getCarditem();
		// Items are replaced wholesale: all old rows are deleted and the server list is inserted.
		// A null list throws, and insertOrThrow aborts the transaction on failure.
		for (MyCardItem carditem :carditems) {
			ContentValues values1=new ContentValues();
			values1.put("cardid",cardid);
			values1.put("type",carditem.getType());
			values1.put("typedescription",carditem.getTypedescription());
			values1.put("value", carditem.getValue());
			values1.put("status",carditem.getStatus());
			db.insertOrThrow("mycarditem",null,values1);
		}
	}

	/**
	 * 更新本地卡包名片数据
	 * @param db
	 * @param netCard 网络名片(根据网络名片更新数据库)
	 */
	public void updateCardHolder(SQLiteDatabase db,CardHolder netCard){
		// Unlike updateMyCard, this also writes reserve1 to reserve4 and accepts a null item list.
		ContentValues cv = new ContentValues();
		//uuid确定到哪条记录
		//添加本地数据库
		cv.put("owner", netCard.getOwner());
		cv.put("lastupdate", netCard.getlastupdate());
		cv.put("version", netCard.getVersion());
		cv.put("headimgurl", netCard.getHeadimgurl());
		cv.put("backgroundurl", netCard.getBackgroundurl());
		cv.put("cardstyleid",netCard.getCardstyleid());
		cv.put("yzxurl", netCard.getYzxurl());
		cv.put("status", netCard.getStatus());
		cv.put("reserve1", netCard.getReserve1());
		cv.put("reserve2", netCard.getReserve2());
		cv.put("reserve3", netCard.getReserve3());
		cv.put("reserve4", netCard.getReserve4());
		//根据uuid更新本地名片
		int cardid=0;
		String sql="select * from CardHolder where uuid =? ";
		String[] selectionArgs={netCard.getUuid()};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if(cursor!=null){
			while(cursor.moveToNext()) {
				cardid = cursor.getInt(cursor.getColumnIndex("id"));

			}
			cursor.close();
		}
		// Matched by uuid, the same as the my-card update.
		db.update("CardHolder", cv, "uuid=?", new String[]{""+netCard.getUuid()});
		//删除CardHolderItem(根据卡片id删除名片项)
		db.delete("CardHolderItem","cardid= ?",new String[]{""+cardid});
		//重新插入新名片项(取出网络名片中的carditem,并添加到本地数据库)
		ArrayList<CardHolderItem> carditems = netCard.getCarditems();
		// A null item list leaves the card with no items, because the delete above has already
		// run.
		if(carditems!=null){
			for (CardHolderItem carditem :carditems) {
				ContentValues values1=new ContentValues();
				values1.put("cardid",cardid);
				values1.put("type",carditem.getType());
				values1.put("typedescription",carditem.getTypedescription());
				values1.put("value", carditem.getValue());
				values1.put("status",carditem.getStatus());
				db.insertOrThrow("CardHolderItem",null,values1);
			}
		}

	}

	/**
	 * Overwrites without comparing createtime; the callers make that decision before calling it.
	 */
	public void updateRemarkEx(SQLiteDatabase db,RemarkEx rex){
		ContentValues values=new ContentValues();
		values.put("uuid",rex.getUuid());
		values.put("carduuid",rex.getCarduuid());
		values.put("createtime",rex.getCreatetime());
		values.put("data",rex.getData());
		db.update("RemarkEx", values, "uuid=?",new String[]{""+rex.getUuid()});
	}

	/**
	 * 添加我的名片
	 * @param db
	 * @param netCard 网络我的名片(根据网络名片更新数据库)
	 */
	public void addMyCard(SQLiteDatabase db, MyCard netCard){
		// Same column mapping as addMyCardBySyncData, but it takes an already parsed card and
		// builds fresh ContentValues for each item, so no clearing is needed.
		ContentValues cv = new ContentValues();
		//添加本地数据库
		cv.put("owner", TextUtils.isEmpty(netCard.getOwner())?"default_owner":netCard.getOwner());
		cv.put("uuid", netCard.getUuid());
		cv.put("lastupdate", (new Date()).getTime()/1000);  //将毫秒转化为秒
		cv.put("version", netCard.getVersion());
		cv.put("headimgurl", netCard.getHeadimgurl());
		cv.put("backgroundurl", netCard.getBackgroundurl());
		cv.put("yzxurl", netCard.getYzxurl());
		cv.put("remark", netCard.getRemark());
		cv.put("status", netCard.getStatus());
		cv.put("cardstyleid", netCard.getCardstyleid());
		cv.put("reserve1", netCard.getReserve1());
		cv.put("reserve2", netCard.getReserve2());
		cv.put("reserve3", netCard.getReserve3());
		cv.put("reserve4", netCard.getReserve4());
		// The new row id, or -1 on error, becomes cardid for every item row.
		long cardid = db.insert("mycards", null, cv);
		//添加mycarditem
		List<MyCardItem> carditems = netCard.getCarditem();
		for (MyCardItem carditem :carditems) {
			ContentValues values1=new ContentValues();
			values1.put("cardid",cardid);
			values1.put("type",carditem.getType());
			values1.put("typedescription",carditem.getTypedescription());
			values1.put("value", carditem.getValue());
			values1.put("status",carditem.getStatus());
			db.insertOrThrow("mycarditem",null,values1);
		}
	}

	/**
	 * 添加卡包名片
	 * @param db
	 * @param netCard 网络卡包名片(根据网络名片更新数据库)
	 */
	public void addCardHolder(SQLiteDatabase db, CardHolder netCard){
		// Card-holder insert from a parsed bean; owner is stored with no default, and lastupdate
		// uses the local clock.
		ContentValues cv = new ContentValues();
		//添加本地数据库
		cv.put("owner", netCard.getOwner());
		cv.put("uuid", netCard.getUuid());
		cv.put("lastupdate", (new Date()).getTime()/1000);  //将毫秒转化为秒
		cv.put("version", netCard.getVersion());
		cv.put("headimgurl", netCard.getHeadimgurl());
		cv.put("backgroundurl", netCard.getBackgroundurl());
		cv.put("yzxurl", netCard.getYzxurl());
		cv.put("remark", netCard.getRemark());
		cv.put("status", netCard.getStatus());
		cv.put("cardstyleid", netCard.getCardstyleid());
		cv.put("reserve1", netCard.getReserve1());
		cv.put("reserve2", netCard.getReserve2());
		cv.put("reserve3", netCard.getReserve3());
		cv.put("reserve4", netCard.getReserve4());
		// Row id used as the cardid link for CardHolderItem.
		long cardid = db.insert("CardHolder", null, cv);
		//添加CardHolderItem
		List<CardHolderItem> carditems = netCard.getCarditems();
		for (CardHolderItem carditem :carditems) {
			ContentValues values1=new ContentValues();
			values1.put("cardid",cardid);
			values1.put("type",carditem.getType());
			values1.put("typedescription",carditem.getTypedescription());
			values1.put("value", carditem.getValue());
			values1.put("status",carditem.getStatus());
			db.insertOrThrow("CardHolderItem",null,values1);
		}
	}

	/**
	 * 添加从同步而来的附加信息数据
	 * @param db
	 * @param rex
	 */
	public void addRemarkEx(SQLiteDatabase db,RemarkEx rex){
		// Inserts without checking for an existing uuid; callers look it up first.
		ContentValues values=new ContentValues();
		values.put("uuid",rex.getUuid());
		values.put("carduuid",rex.getCarduuid());
		values.put("data",rex.getData());
		values.put("createtime",rex.getCreatetime());
		db.insert("RemarkEx", null, values);
	}

	/**
	 * 根据uuid删除我的名片
	 * @param db
	 * @param carduuid
	 */
	public void deleteMyCard(SQLiteDatabase db,String carduuid){
		//1.根据uuid查询到当前是第几张名片（把对应id的名片删除）
		String sql="select id from mycards where uuid =? AND status=0";
		// Only rows with status 0 are selected, so a card with any other status stays in place
		// even after a delete log entry.
		Cursor cursor = db.rawQuery(sql, new String[]{carduuid});
		if(cursor!=null){
			while(cursor.moveToNext()){
				int cardid = cursor.getInt(cursor.getColumnIndex("id"));
				//2.删除id对应的名片
				db.delete("mycards","id=?",new String[]{""+cardid});
				db.delete("mycarditem","cardid=?",new String[]{""+cardid});
			}
			cursor.close();
		}
	}

	/**
	 * 根据uuid删除卡包名片
	 * @param db
	 * @param carduuid
	 */
	public void deleteCardHolder(SQLiteDatabase db,String carduuid){
		//1.根据uuid查询到当前是第几张名片（把对应id的名片删除）
		String sql="select id from CardHolder where uuid =? AND status=0";
		// Card-holder delete with the same status=0 filter.
		Cursor cursor = db.rawQuery(sql, new String[]{carduuid});
		if(cursor!=null){
			while(cursor.moveToNext()){
				int cardid = cursor.getInt(cursor.getColumnIndex("id"));
				//2.删除id对应的名片
				db.delete("CardHolder","id=?",new String[]{""+cardid});
				db.delete("CardHolderItem","cardid=?",new String[]{""+cardid});
			}
			cursor.close();
		}
	}

	/**
	 * Removes every note with this uuid; zero matches is not an error.
	 */
	public void deleteRemarkExByUuid(SQLiteDatabase db,String uuid){
		String[] args={uuid};
		db.delete("RemarkEx", "uuid=?", args);
	}

	/**
	 * Removes all notes attached to a card, keyed by carduuid rather than by the note's own uuid.
	 */
	public void deleteRemarkExByCarduuid(SQLiteDatabase db,String carduuid){
		String[] args={carduuid};
		db.delete("RemarkEx", "carduuid=?", args);
	}

	/**
	 * 根据服务器的数据来更新数据库
	 * @param context
	 * @param db
	 * @param gson
	 * @param synclogwithanchors
	 * @param tempSyncLogRes
	 */
	public void byGetSyncLog(Context context,SQLiteDatabase db,Gson gson,String uid,List<Synclogwithanchor> synclogwithanchors,TempSyncLogRes tempSyncLogRes){
		// Applies the server change log group by group, in order. After each group its anchor is
		// saved to preferences under "lastanchor_" + uid, and only the last group's anchor goes to
		// the callback. An empty list saves nothing and never calls the callback.
		String lastanchor;
		UuidAndVersion uav = new UuidAndVersion();
		for(int i=0;i<synclogwithanchors.size();i++){
			Synclogwithanchor synclogwithanchor = synclogwithanchors.get(i);
			lastanchor=synclogwithanchor.getLastanchor();
			List<Synclog> synclogs = synclogwithanchor.getSynclog();
			for(int j=0;j<synclogs.size();j++){
				Synclog synclog = synclogs.get(j);
				String carduuid=synclog.getCarduuid();
				String opttype = synclog.getOpttype();
				String ismycard = synclog.getIsmycard();
				// The card payload is decoded for every entry, deletes included.
				String b64decoder=new String(SecurityCoder.base64Decoder(synclog.getCard()));
				// Add and update are handled alike: insert if absent, otherwise overwrite, with no
				// card version comparison.
				if(TextUtils.equals(opttype, "1") || TextUtils.equals(opttype, "2")){
					//根据名片类型判断是我的名片还是卡包名片
					if(TextUtils.equals(ismycard, "1")){   //我的名片
						uav=getUuidAndVersionWhitMyCard(db,carduuid,uav);
						//解析JSON
						MyCard netCard = gson.fromJson(b64decoder,  new TypeToken<MyCard>(){}.getType());
						// Nothing is written when Gson yields null for the payload.
						if(netCard != null){
							if (TextUtils.isEmpty(uav.getUuid()) && uav.getVersion()==0) { //刷新本地名片
								addMyCard(db,netCard);
								Log.i("TAG","MyCard添加成功");
							} else {
								updateMyCard(db,netCard);
							}
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(ismycard, "0")){  //卡包名片
						uav=getUuidAndVersionWhitCardHolder(db,carduuid,uav);
						//解析JSON
						CardHolder netCard = gson.fromJson(b64decoder,  new TypeToken<CardHolder>(){}.getType());
						if(netCard != null){
							if (TextUtils.isEmpty(uav.getUuid()) && uav.getVersion()==0) { //刷新本地名片
								addCardHolder(db,netCard);
								Log.i("TAG","CardHolder添加成功");
							} else {
								updateCardHolder(db,netCard);
							}
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(ismycard, "2")){  //RemarkEx
						// A note is inserted when absent; an existing one is replaced only if the
						// server createtime is strictly greater, e.g. 100 locally and 120
						// remotely.
						RemarkEx rex = getRemarkExByUuid(db, carduuid);
						//解析JSON
						RemarkEx netRex = gson.fromJson(b64decoder, new TypeToken<RemarkEx>(){}.getType());
						if(rex==null){
							addRemarkEx(db,netRex);
						}else{
							int time= Integer.parseInt(rex.getCreatetime());
							int netTime = Integer.parseInt(netRex.getCreatetime());
							if(netTime>time){
								updateRemarkEx(db,netRex);
							}
						}
					}
				}else if(TextUtils.equals(opttype, "3")){
					if(TextUtils.equals(ismycard, "1")) { //删除我的名片
						uav=getUuidAndVersionWhitMyCard(db,carduuid,uav);
						// A delete is applied only when the row exists locally, and deleteMyCard
						// further limits it to status 0.
						if(!TextUtils.isEmpty(uav.getUuid())){
							deleteMyCard(db,carduuid);
							Log.i("TAG","MyCard删除成功");
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(ismycard, "0")){ //删除卡包名片
						uav=getUuidAndVersionWhitCardHolder(db,carduuid,uav);
						if(!TextUtils.isEmpty(uav.getUuid())){
							deleteCardHolder(db,carduuid);
							Log.i("TAG","CardHolder删除成功");
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(ismycard, "2")){ //RemarkEx
						// Notes are deleted by their own uuid, passed here in the carduuid field
						// of the log.
						RemarkEx rex = getRemarkExByUuid(db, carduuid);
						if(rex!=null){
							deleteRemarkExByUuid(db,carduuid);
						}
					}
				}
			}
			// Saved after each group, so a later failure does not undo the stored anchors of
			// earlier groups.
			ConfigPreUtil.setStringForFile(context, "filename_sync", "lastanchor_"+uid, lastanchor);  //保存锚值
			// Only the final group's anchor is reported.
			if(i==synclogwithanchors.size()-1){ /*说明是最后一个锚值*/
				tempSyncLogRes.res(lastanchor);
			}
		}
	}

	/**
	 * Receives the last anchor after byGetSyncLog has applied every group.
	 */
	public interface TempSyncLogRes {
		void res(String anchor);
	}

	/**
	 * 当一条数据同步完成，并比对自己的anchor值来决定下不下一条同步数据
	 * @param db
	 * @param gson
	 * @param synclogwithanchors
	 * @param ismy
	 * @param data
	 * @param uid
	 * @param endSyncRun
	 * @param tempSyncLogEditAllRes
	 */
	public void bySyncLogEditAll(SQLiteDatabase db,Gson gson,List<Synclogwithanchor> synclogwithanchors,String ismy,String opt,String uuid,String data,String uid,SyncUtils.EndSyncRun endSyncRun,TempSyncLogEditAllRes tempSyncLogEditAllRes){
		// Applies the server logs like byGetSyncLog, but handles add, update and delete
		// separately. It then queues the caller's own pending change (uuid, ismy, opt, data) as a
		// single record and passes it with the last anchor to the callback; it does not save the
		// anchor itself.
		StringBuffer sb = new StringBuffer();
		String lastanchor;
		String tempAnchor="";
		// Set when the server log deletes the same card the caller is editing.
		boolean isCardDeleted=false;
		UuidAndVersion uav = new UuidAndVersion();
		for(int i=0;i<synclogwithanchors.size();i++){
			Synclogwithanchor synclogwithanchor = synclogwithanchors.get(i);
			lastanchor=synclogwithanchor.getLastanchor();
			List<Synclog> synclogs = synclogwithanchor.getSynclog();
			// One empty group ends the whole method: later groups are skipped, nothing is queued,
			// and the callback is not called.
			if(synclogs.size()==0){
				return;
			}
			Log.i("TAG","synclogs.size() = "+synclogs.size());
			for(int j=0;j<synclogs.size();j++){
				Synclog synclog = synclogs.get(j);
				String ismycard = synclog.getIsmycard();
				String opttype = synclog.getOpttype();
				String carduuid = synclog.getCarduuid();
				String b64decoder=new String(SecurityCoder.base64Decoder(synclog.getCard()));

				if(TextUtils.equals(ismycard, "1")){ //我的名片
					uav=getUuidAndVersionWhitMyCard(db,carduuid,uav);
					// An add never overwrites: an existing local row is kept as is.
					if(TextUtils.equals(opttype, "1")){ //新增
						if (TextUtils.isEmpty(uav.getUuid()) && uav.getVersion()==0) {
							//解析JSON
							MyCard netCard = gson.fromJson(b64decoder, new TypeToken<MyCard>() {
							}.getType());
							addMyCard(db,netCard);
							Log.i("TAG","MyCard添加成功");
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(opttype, "2")){  //更新
						//解析JSON
						MyCard netCard = gson.fromJson(b64decoder,  new TypeToken<MyCard>(){}.getType());
						if(!TextUtils.isEmpty(uav.getUuid())){
							updateMyCard(db,netCard);
						}else{
							addMyCard(db,netCard);
							Log.i("TAG","MyCard添加成功");
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(opttype, "3")){  //删除
						// The server's delete of the card being edited is not applied locally; it
						// only sets the flag that turns the pending change into an addition.
						if(TextUtils.equals(carduuid, uuid)){
							isCardDeleted=true;
							uav.initData(null, 0);
						}else{
							if(!TextUtils.isEmpty(uav.getUuid())){
								deleteMyCard(db,carduuid);
								Log.i("TAG","MyCard删除成功");
							}
							uav.initData(null, 0);
						}
					}
				}else if(TextUtils.equals(ismycard, "0")){  //卡包名片
					uav=getUuidAndVersionWhitCardHolder(db,carduuid,uav);
					if(TextUtils.equals(opttype, "1")){
						if (TextUtils.isEmpty(uav.getUuid()) && uav.getVersion()==0) {
							//解析JSON
							CardHolder netCard = gson.fromJson(b64decoder, new TypeToken<CardHolder>(){}.getType());
							addCardHolder(db,netCard);
							Log.i("TAG","CardHolder添加成功");
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(opttype, "2")){
						//解析JSON
						CardHolder netCard = gson.fromJson(b64decoder,  new TypeToken<CardHolder>(){}.getType());
						if(!TextUtils.isEmpty(uav.getUuid())){
							updateCardHolder(db,netCard);
						}else{
							addCardHolder(db,netCard);
							Log.i("TAG","CardHolder添加成功");
						}
						uav.initData(null, 0);
					}else if(TextUtils.equals(opttype, "3")){
						// Card-holder branch with the same rules as the my-card branch.
						if(TextUtils.equals(carduuid, uuid)){
							isCardDeleted=true;
							uav.initData(null, 0);
						}else{
							if(!TextUtils.isEmpty(uav.getUuid())){
								deleteCardHolder(db,carduuid);
								Log.i("TAG","CardHolder删除成功");
							}
							uav.initData(null, 0);
						}
					}
				}else if(TextUtils.equals(ismycard, "2")){ //RemarkEx附加信息
					if(TextUtils.equals(opttype, "1")){ //添加
						RemarkEx rex = getRemarkExByUuid(db, carduuid);
						//解析JSON
						RemarkEx netRex = gson.fromJson(b64decoder, new TypeToken<RemarkEx>(){}.getType());
						// A note is added only if absent; an existing one is left unchanged.
						if(rex==null){
							addRemarkEx(db,netRex);
						}
					}else if(TextUtils.equals(opttype, "2")){ //更新
						RemarkEx rex = getRemarkExByUuid(db, carduuid);
						//解析JSON
						RemarkEx netRex = gson.fromJson(b64decoder, new TypeToken<RemarkEx>(){}.getType());
						if(rex!=null){
							int time= Integer.parseInt(rex.getCreatetime());
							int netTime= Integer.parseInt(netRex.getCreatetime());
							// Replaces the note only when the server createtime is later, e.g. 120
							// over 100.
							if(netTime!=time && netTime>time){
								updateRemarkEx(db,netRex);
							}
						}else{
							addRemarkEx(db,netRex);
						}
					}else if(TextUtils.equals(opttype, "3")){ //删除
						// Deleted by note uuid, and only when present.
						RemarkEx rex = getRemarkExByUuid(db, carduuid);
						if(rex!=null){
							deleteRemarkExByUuid(db,carduuid);
						}
					}
				}
			}
			if(i==synclogwithanchors.size()-1){ /*说明是最后一个锚值*/
				Log.i("TAG","tempAnchor---");
				tempAnchor=lastanchor;
				String topt;
				// If the server deleted the edited card, its record is sent with opttype "1", e.g.
				// a local update "2" goes out as "1" so the card is recreated.
				if(isCardDeleted){
					topt = "1";
					String jsoncard=uuid+","+ismy+","+topt+","+data;
					sb.append(jsoncard);
				}else{
					// Exactly one record, with no tab, is appended for the caller's card.
					String jsoncard=uuid+","+ismy+","+opt+","+data;
					sb.append(jsoncard);
				}
			}
		}
		// sb is empty only when no group was reached, e.g. for an empty list, so the callback is
		// skipped then.
		if(sb.length()!=0){

			//请求添加分享名片
			tempSyncLogEditAllRes.res(sb.toString(),uid,tempAnchor,endSyncRun);
		}
	}

	/**
	 * Receives the pending record, uid, last anchor and the end-of-sync callback from
	 * bySyncLogEditAll.
	 */
	public interface TempSyncLogEditAllRes{
		void res(String content,String uid,String anchor,SyncUtils.EndSyncRun endSyncRun);
	}

	/**
	 * 将卡包中删除的名片批量删除
	 * @param db
	 * @param gson
	 * @param cardholder2s
	 * @return
	 */
	public String cardHolderDeletes(SQLiteDatabase db,Gson gson,ArrayList<CardHolderDelete> cardholder2s){
		// Builds delete records (kind "0", opttype "3") in the tab-separated upload format, with
		// each card's current JSON as the data, "" if the row is missing. It only reads the
		// database; local rows are not deleted here.
		StringBuffer sb = new StringBuffer();
		for(CardHolderDelete chd : cardholder2s){
			String uuid = chd.getUuid();
			String ismycard="0";
			String opttype="3";
			String data=getCardHolderJson(db,gson,uuid);
			String synclog;
			if(sb.length()==0){
				synclog=uuid+","+ismycard+","+opttype+","+data;
			}else{
				synclog="\t"+uuid+","+ismycard+","+opttype+","+data;
			}
			sb.append(synclog);
		}
		return sb.toString();
	}

	/**
	 * Progress callback for indexCards: total entry count and 1-based position.
	 */
	public interface MergeInsertListener {
		void onInsert(int max,int current);
	}

	/**
	 * Progress callback for addMyCardAndCardHolderBySyncData, given each record's 0-based index.
	 */
	public interface InsertListener {
		void onInsert(int current);
	}

	/**
	 * Transaction body for the merge passes, taking the shared key map and upload buffer.
	 */
	public interface IndexInterface {
		void running(SQLiteDatabase db,final Map<String,String> map,final StringBuffer sb);
	}

	/**
	 * Transaction body that returns a string, used by the string-returning wrapper.
	 */
	public interface StrInterface {
		String running(SQLiteDatabase db);
	}

	/**
	 * Plain transaction body used by the read and write wrappers.
	 */
	public interface RunInterface {
		void running(SQLiteDatabase db);
	}

	/**
	 * 查询RemarkEx记录的数目
	 * @param db
	 * @param uuid
	 * @return
	 */
	public int getCountByRemarkUuid(SQLiteDatabase db,String uuid){
		// Counts the RemarkEx rows with this uuid by the cursor's row count; the result is 0 when
		// the cursor is null or empty.
		String sql="select id from RemarkEx where uuid = ?";
		int count=0;
		Cursor cursor = db.rawQuery(sql, new String[]{uuid});
		if(cursor!=null){
			count= cursor.getCount();
			cursor.close();
		}
		return count;
	}
}
