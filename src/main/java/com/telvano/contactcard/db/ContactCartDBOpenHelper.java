/*
 * Creates and migrates the SQLite schema for cards, card items, reminders, groups, meetings and
 * received cards, and shares one database handle among callers. getInstance builds a single helper
 * lazily. Each getReadableDatabaseByCounter or getWritableDatabaseByCounter call must be paired
 * with one closeDatabaseByCounter call; the counter opens the handle on the first request and
 * closes it when the count drops back to zero. onCreate builds the base tables, seeds
 * carditemdefine, then runs the step methods for versions 3 to 11, so a new install ends with the
 * same schema as an upgraded one.
 */
package com.telvano.contactcard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvano.contactcard.bean.CardItemDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactCartDBOpenHelper  extends SQLiteOpenHelper {
	
	/**
	 * volatile makes sure a thread that sees a non-null value also sees a fully constructed
	 * helper, which the double-checked locking in getInstance depends on.
	 */
	private static volatile ContactCartDBOpenHelper instance = null;
	// Shared database handle: opened by the first caller, closed when the last caller releases it
	private AtomicInteger mOpenCounter = new AtomicInteger();
	/**
	 * Holds the handle opened by the first counted call; every later counted call returns this
	 * same object until the count falls back to zero.
	 */
	private SQLiteDatabase mDatabase;
	
	public ContactCartDBOpenHelper(Context context) {
		// Version 11 must equal VERSION_11. Raising it needs a new step method, a matching case in
		// onUpgrade and a call at the end of onCreate.
		super(context, "contactcard.db", null, 11);
	}
	
	public static ContactCartDBOpenHelper getInstance(Context context)
	{		
		// The outer check skips the lock once the helper exists. The inner check stops two threads
		// that both saw null from building two helpers. Only the context from the first call is
		// kept; later contexts are ignored.
		if(instance == null)
		{
			synchronized(ContactCartDBOpenHelper.class)
			{
				if(instance == null)
				{
					instance = new ContactCartDBOpenHelper(context);
				}
			}
		}
		return instance;
	}
	
	public synchronized SQLiteDatabase getReadableDatabaseByCounter()
	{
		// Only the call that moves the count from 0 to 1 opens a handle. If a reader comes first
		// and a writer second, the count goes 1 then 2 and both get the handle from
		// getReadableDatabase.
		if (mOpenCounter.incrementAndGet() == 1)
		{
			mDatabase = instance.getReadableDatabase();
             
		}
        return mDatabase;
	}
	
	public synchronized SQLiteDatabase getWritableDatabaseByCounter()
	{
		if (mOpenCounter.incrementAndGet() == 1)
		{
			mDatabase = instance.getWritableDatabase();
             
		}
        return mDatabase;
	}
	
	public synchronized void closeDatabaseByCounter()
	{
		 // Example: two users hold the handle, so the count is 2; the first close leaves 1 and the
		 // handle stays open, and the second brings it to 0 and closes it. An unmatched close
		 // shifts the moment the count reaches zero.
		 if (mOpenCounter.decrementAndGet() == 0)
		 {
			 mDatabase.close();
		 }
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// The reference held here keeps the shared handle open while threads use it.
		db.acquireReference();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table accounts (id integer primary key autoincrement, account text unique)");
		db.execSQL("create table usersinfo (id integer primary key autoincrement, account text unique,nickname text,pwd text NOT NULL,email text,headimgurl text,status integer)");		
		db.execSQL("create table mycards (id integer primary key autoincrement, owner text NOT NULL,uuid text NOT NULL,lastupdate number,version integer,headimgurl text,backgroundurl text,remark text,yzxurl text,status integer)");
		// cardid ties each item row to the id of a mycards row.
		db.execSQL("create table mycarditem (id integer primary key autoincrement, cardid integer ,type text NOT NULL,typedescription text,value text,status integer,"
				+ "FOREIGN KEY (cardid) REFERENCES mycards(id))");
		db.execSQL("create table remind (id integer primary key autoincrement, theme text NOT NULL,createtime integer NOT NULL,remindtime integer NOT NULL," +
				"locationdescription text,locationlongitudy real,locationlantitude real,ismessage integer,status integer)");
		db.execSQL("create table remindman (id integer primary key autoincrement, remindid integer,name text,phone text NOT NULL,status integer,"
				+ "FOREIGN KEY (remindid) REFERENCES remind(id))");
		db.execSQL("create table carditemdefine (id integer primary key autoincrement, showtype integer NOT NULL,itemtype integer NOT NULL,issysdef integer NOT NULL,"
				+ "itmename_cn text,itemname_en text,reserve1 text,reserve2 text,reserve3 text,reserve4 text,reserve5 text)");
		db.execSQL("create table groups (id integer primary key autoincrement, groupname text NOT NULL)");
		db.execSQL("create table groupcardholder (id integer primary key autoincrement, groupid integer, cardid integer, FOREIGN KEY (groupid) REFERENCES groups(id) ,FOREIGN KEY (cardid) REFERENCES mycards(id))");
        db.execSQL("create table CardHolder (id integer primary key autoincrement, owner text NOT NULL,uuid text NOT NULL,lastupdate number,version integer,headimgurl text,backgroundurl text,remark text,yzxurl text,status integer)");
        db.execSQL("create table CardHolderItem (id integer primary key autoincrement, cardid integer ,type text NOT NULL,typedescription text,value text,status integer,FOREIGN KEY (cardid) REFERENCES CardHolder(_id))");
        db.execSQL("create table mycardreceivers (id integer primary key autoincrement, mycardid integer, nickname text, jid text NOT NULL, FOREIGN KEY (mycardid) REFERENCES mycards(id))");
        db.execSQL("create table Remark (id integer primary key autoincrement, type integer, data text,lastupdate text)");		
		
        db.execSQL("create table RCardRemark (id integer primary key autoincrement, cardid integer, remarkid integer, FOREIGN KEY (cardid) REFERENCES mycards(id) ,FOREIGN KEY (remarkid) REFERENCES Remark(id))");
		db.execSQL("create table remotereceivecard (id integer primary key autoincrement, direct integer,nickname text NOT NULL,headurl text,fromuser text NOT NULL,touser text NOT NULL,card text NOT NULL,status integer)");
		db.execSQL("create table Feedback (id integer primary key autoincrement, type integer, lastupdate number,message text)");
		// Seeding must come before the steps, because upGradeV9 updates a seeded row.
		createCardItemDefind(db);
		// The order matters. V3 and V4 alter mycards and CardHolder created above, V7 alters the
		// tables that V5 and V6 create, and V11 references SelectRecord from V8. V2 is not called
		// because it only reseeds carditemdefine, which has just been filled.
		upGradeV3(db);
		upGradeV4(db);
		upGradeV5(db);
		upGradeV6(db);
		upGradeV7(db);
		upGradeV8(db);
		upGradeV9(db);
		upGradeV10(db);
		upGradeV11(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Example: old version 8 and new version 11 give x = 9, 10, 11, which run V9, V10 and V11
		// in that order. From version 1, every step from V2 on runs. A value with no case does
		// nothing.
		for(int x = oldVersion + 1; x <= newVersion; x++)
		{
			switch(x)
			{
				case VERSION_2:
				upGradeV2(db);
				break;
				case VERSION_3:
				upGradeV3(db);
				break;
				case VERSION_4:
				upGradeV4(db);
				break;
				case VERSION_5:
				upGradeV5(db);
				break;
				case VERSION_6:
				upGradeV6(db);
				break;
				case VERSION_7:
				upGradeV7(db);
				break;
				case VERSION_8:
				upGradeV8(db);
				break;
				case VERSION_9:
				upGradeV9(db);
				break;
				case VERSION_10:
				upGradeV10(db);
				break;
				case VERSION_11:
				upGradeV11(db);
				break;
			}
		}
	}
	
    private void upGradeV11(SQLiteDatabase db) {
		// Links mycards rows to SelectRecord rows, a table created by upGradeV8.
		db.execSQL("create table RCardSelectCode (id integer primary key autoincrement, cardid integer, selectcodeid integer, FOREIGN KEY (cardid) REFERENCES mycards(id) ,FOREIGN KEY (selectcodeid) REFERENCES SelectRecord(id))");
	}
    
	private void upGradeV10(SQLiteDatabase db) {
    	// The Ex tables carry text uuids. RCardRemarkEx and GroupCardHolderEx link CardHolder rows
    	// to RemarkEx and GroupEx rows.
    	db.execSQL("create table RemarkEx (id integer primary key autoincrement, uuid text, carduuid text, data text,createtime text)");		
        db.execSQL("create table RCardRemarkEx (id integer primary key autoincrement, cardid integer, remarkid integer, FOREIGN KEY (cardid) REFERENCES CardHolder(id) ,FOREIGN KEY (remarkid) REFERENCES RemarkEx(id))");
   		db.execSQL("create table GroupEx (id integer primary key autoincrement, uuid text,name text NOT NULL)");
		db.execSQL("create table GroupCardHolderEx (id integer primary key autoincrement, groupid integer, cardid integer, FOREIGN KEY (groupid) REFERENCES GroupEx(id) ,FOREIGN KEY (cardid) REFERENCES CardHolder(id))");

	}
    
	private void upGradeV9(SQLiteDatabase db) {
      	// Rewrites itmename_cn on the row whose itemtype is 16. On a fresh database the seeded row
      	// already holds this same text, so the value does not change.
      	ContentValues values = new ContentValues();
        values.put("itmename_cn", "微博");        
        db.update("carditemdefine", values, "itemtype = ?", new String[]{"16"});
	}
    
	private void upGradeV8(SQLiteDatabase db) {
		db.execSQL("create table SelectRecord (id integer primary key autoincrement,image text,imagename text,tempid text,cardstyleid text)");		
	}
    
	private void upGradeV7(SQLiteDatabase db) {
		// Both tables must already exist, since upGradeV5 and upGradeV6 create them. ALTER TABLE
		// throws if a table or column is missing, or if the column is already present.
		String sql1 = "alter table MeetingMsg add coverurl text";
		String sql2 = "alter table MyMeeting add meetingcoverurl text";
		db.execSQL(sql1);
		db.execSQL(sql2);		
	}
    
	private void upGradeV6(SQLiteDatabase db) {
		db.execSQL("create table MyMeeting (id integer primary key autoincrement, meetingid text,meetingname text,meetingaddress text,starttime text,endtime text)");
	}
    
	private void upGradeV5(SQLiteDatabase db) {
		db.execSQL("create table MeetingMsg (id integer primary key autoincrement, meetingid text, msg text,msgtype text,title text,url text,msgtime text)");
	}
    
	private void upGradeV4(SQLiteDatabase db) {		
		// Gives CardHolder the same five extra text columns that upGradeV3 adds to mycards.
		String sql1 = "alter table CardHolder add cardstyleid text";
		String sql2 = "alter table CardHolder add reserve1 text";
		String sql3 = "alter table CardHolder add reserve2 text";
		String sql4 = "alter table CardHolder add reserve3 text";
		String sql5 = "alter table CardHolder add reserve4 text";
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);		
	}
    
	private void upGradeV3(SQLiteDatabase db) {		
		String sql1 = "alter table mycards add cardstyleid text";
		String sql2 = "alter table mycards add reserve1 text";
		String sql3 = "alter table mycards add reserve2 text";
		String sql4 = "alter table mycards add reserve3 text";
		String sql5 = "alter table mycards add reserve4 text";
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);
	}

	private void upGradeV2(SQLiteDatabase db) {		
		// A null where clause deletes every row. The reseed then replaces any earlier definitions
		// with the current list.
		db.delete("carditemdefine", null, null);
		createCardItemDefind(db);		
	}
	
	/**
	 * Inserts one row per definition in list order. insertOrThrow throws SQLException on a failed
	 * insert. Because SQLiteOpenHelper runs onCreate and onUpgrade inside a transaction, that
	 * failure abandons the whole create or upgrade.
	 */
	public void createCardItemDefind(SQLiteDatabase db)
	{
		List<CardItemDefine> cardItemDefines = getDefines();
		
		for (CardItemDefine cardItemDefine : cardItemDefines)
		{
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
	        db.insertOrThrow("carditemdefine", null, values);
		}
	}
	
	private List<CardItemDefine> getDefines()
	{
		// Builds 17 definitions. The second constructor argument counts from 1 to 17, the third is
		// always 1, the English name is an empty string and the five reserve values are null.
		List<CardItemDefine> cardItemDefines = new ArrayList<CardItemDefine>();
		CardItemDefine cardItemDefine1 = new CardItemDefine(1, 1, 1, "姓名", "", null, null, null, null, null);
        CardItemDefine cardItemDefine2 = new CardItemDefine(1, 2, 1, "别名", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine3 = new CardItemDefine(2, 3, 1, "手机", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine4 = new CardItemDefine(2, 4, 1, "电话", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine5 = new CardItemDefine(2, 5, 1, "传真", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine6 = new CardItemDefine(2, 6, 1, "邮箱", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine7 = new CardItemDefine(1, 7, 1, "单位", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine8 = new CardItemDefine(1, 8, 1, "部门", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine9 = new CardItemDefine(3, 9, 1, "地址", "", null, null,  null, null, null);
        CardItemDefine cardItemDefine10 = new CardItemDefine(3, 10, 1, "邮编", "", null, null, null, null, null);
        CardItemDefine cardItemDefine11 = new CardItemDefine(3, 11, 1, "网址", "", null, null, null, null, null);
        CardItemDefine cardItemDefine12 = new CardItemDefine(3, 12, 1, "公众号", "", null, null, null, null, null);
        CardItemDefine cardItemDefine13 = new CardItemDefine(1, 13, 1, "职位", "", null, null, null, null, null);
        CardItemDefine cardItemDefine14 = new CardItemDefine(3, 14, 1, "微信", "", null, null, null, null, null);
        CardItemDefine cardItemDefine15 = new CardItemDefine(3, 15, 1, "QQ", "", null, null, null, null, null);
        CardItemDefine cardItemDefine16 = new CardItemDefine(3, 16, 1, "微博", "", null, null, null, null, null);
        CardItemDefine cardItemDefine17 = new CardItemDefine(1, 17, 1, "自定义信息", "", null, null, null, null, null);
        cardItemDefines.add(cardItemDefine1);
        cardItemDefines.add(cardItemDefine2);
        cardItemDefines.add(cardItemDefine3);
        cardItemDefines.add(cardItemDefine4);
        cardItemDefines.add(cardItemDefine5);
        cardItemDefines.add(cardItemDefine6);
        cardItemDefines.add(cardItemDefine7);
        cardItemDefines.add(cardItemDefine8);
        cardItemDefines.add(cardItemDefine9);
        cardItemDefines.add(cardItemDefine10);
        cardItemDefines.add(cardItemDefine11);
        cardItemDefines.add(cardItemDefine12);
        cardItemDefines.add(cardItemDefine13);
        cardItemDefines.add(cardItemDefine14);
        cardItemDefines.add(cardItemDefine15);
        cardItemDefines.add(cardItemDefine16);
        cardItemDefines.add(cardItemDefine17);
		return cardItemDefines;
	}
	
	/**
	 * These constants are the case labels in onUpgrade and must stay in step with the version
	 * passed to the constructor.
	 */
	private static final int VERSION_2 = 2;	
	private static final int VERSION_3 = 3;	
	private static final int VERSION_4 = 4;
	private static final int VERSION_5 = 5;
	private static final int VERSION_6 = 6;
	private static final int VERSION_7 = 7;
	private static final int VERSION_8 = 8;
	private static final int VERSION_9 = 9;
	private static final int VERSION_10 = 10;
	private static final int VERSION_11 = 11;
}
