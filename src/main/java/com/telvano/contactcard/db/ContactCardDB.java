/*
 * Constants naming the SQLite database file, its tables and their columns, plus one create-table
 * statement per table built by string concatenation. Nested interfaces are implicitly static and
 * their fields implicitly public static final, so code elsewhere refers to, say,
 * UsersInfo.COLUMN_ACCOUNT and gets the same literal used in the DDL. Link tables such as
 * GroupCardHolder, RCardRemark and RCardSelectCode pair two integer columns with foreign keys to
 * the ids of the tables they join. Every table's id is an integer primary key with autoincrement,
 * which SQLite does not reuse after a row is deleted.
 */
package com.telvano.contactcard.db;

public interface ContactCardDB {
	/**
	 * Database file name and integer schema version, kept beside the table definitions as
	 * compile-time constants.
	 */
	final static String NAME = "contactcard.db";
	final static int VERSION = 11;

	/**
	 * Link table between GroupEx rows and CardHolder rows, one row per card in a group, so a card
	 * in two groups needs two rows; SQLite checks such foreign keys only on connections that have
	 * switched foreign-key enforcement on.
	 */
	interface GroupCardHolderEx {
		final static String TABLE_NAME = "GroupCardHolderEx";
		final static String COLUMN_ID = "id";
		final static String COLUMN_GROUPID = "groupid";
		final static String COLUMN_CARDID = "cardid";
		final static String COLUMN_MEMBER = "member";
		
		/**
		 * Builds "create table GroupCardHolderEx (id integer primary key autoincrement, groupid
		 * integer, cardid integer, FOREIGN KEY (groupid) REFERENCES GroupEx(id) ,FOREIGN KEY
		 * (cardid) REFERENCES CardHolder(id))"; GroupEx and CardHolder are declared further down,
		 * but their names are compile-time constants, and SQLite accepts a reference to a table
		 * created later.
		 */
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "  
				+ COLUMN_GROUPID + " integer, " 
				+ COLUMN_CARDID + " integer, " 
				+ "FOREIGN KEY (" 
				+ COLUMN_GROUPID
				+ ") REFERENCES "
				+ GroupEx.TABLE_NAME 
				+ "(" 
				+ GroupEx.COLUMN_ID 
				+ ") "
				+ ","
				+ "FOREIGN KEY (" 
				+ COLUMN_CARDID
				+ ") REFERENCES "
				+ CardHolder.TABLE_NAME 
				+ "(" 
				+ CardHolder.COLUMN_ID 
				+ ")" + ")";
	}
	
	/**
	 * Groups carry both a local integer id and a text uuid; name is required while uuid may be
	 * NULL.
	 */
	interface GroupEx {
		final static String TABLE_NAME = "GroupEx";
		final static String COLUMN_ID = "id";
		final static String COLUMN_UUID = "uuid";
		final static String COLUMN_NAME = "name";
		
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_UUID + " text,"
				+ COLUMN_NAME + " text NOT NULL" + ")";
	}
	
	/**
	 * Remarks point at a card through the text carduuid rather than an integer id, so no foreign
	 * key is declared, and createtime is stored as text.
	 */
	interface RemarkEx {
		final static String TABLE_NAME = "RemarkEx";
		final static String COLUMN_ID = "id";
		final static String COLUMN_UUID = "uuid";
		final static String COLUMN_CARDUUID = "carduuid";
		final static String COLUMN_DATA = "data";
		final static String COLUMN_CREATETIME = "createtime";
		
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_UUID + " text, "
				+ COLUMN_CARDUUID + " text, "
				+ COLUMN_DATA + " text,"
				+ COLUMN_CREATETIME + " text" + ")";
	}
	
	/**
	 * Links CardHolder rows to RemarkEx rows by integer ids, in the same shape as RCardRemark,
	 * which links MyCards to Remark.
	 */
	interface RCardRemarkEx {
		final static String TABLE_NAME = "RCardRemarkEx";
		final static String COLUMN_ID = "id";
		final static String COLUMN_CARDID = "cardid";
		final static String COLUMN_REMARKID = "remarkid";
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_CARDID + " integer, " 
				+ COLUMN_REMARKID + " integer, " 
				+ "FOREIGN KEY (" 
				+ COLUMN_CARDID
				+ ") REFERENCES "
				+ CardHolder.TABLE_NAME 
				+ "(" 
				+ CardHolder.COLUMN_ID 
				+ ") "
				+ ","
				+ "FOREIGN KEY (" 
				+ COLUMN_REMARKID
				+ ") REFERENCES "
				+ RemarkEx.TABLE_NAME
				+ "(" 
				+ RemarkEx.COLUMN_ID 
				+ ")" + ")";
	}
	
	/**GroupEx 保存群组UUID*/
	/**SELECTCODE 记录用户的所有有效二维码跟所使用的电子名片样式*/
	
	// 模板卡片
	interface SELECTRECORD {
		final static String TABLE_NAME = "SelectRecord";
		final static String COLUMN_ID = "id";
		final static String COLUMN_IMAGE = "image";
		final static String COLUMN_IMAGENAME = "imagename";
		final static String COLUMN_TEMPID = "tempid";
		final static String COLUMN_CARDSTYLEID = "cardstyleid";

		/**
		 * All five columns besides id are text, including tempid and cardstyleid, so they compare
		 * as strings: "10" sorts before "9".
		 */
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement," 
				+ COLUMN_IMAGE + " text," 
				+ COLUMN_IMAGENAME + " text," 
				+ COLUMN_TEMPID + " text,"
				+ COLUMN_CARDSTYLEID + " text" 
				+ ")";
	}
	
	/**
	 * Links MyCards rows, not CardHolder rows, to SelectRecord rows through their integer ids.
	 */
	interface RCardSelectCode {
		final static String TABLE_NAME = "RCardSelectCode";
		final static String COLUMN_ID = "id";
		final static String COLUMN_CARDID = "cardid";
		final static String COLUMN_SELECTCODEID = "selectcodeid";
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "  
				+ COLUMN_CARDID + " integer, " 
				+ COLUMN_SELECTCODEID + " integer, " 
				+ "FOREIGN KEY (" 
				+ COLUMN_CARDID
				+ ") REFERENCES "
				+ MyCards.TABLE_NAME 
				+ "(" 
				+ MyCards.COLUMN_ID 
				+ ") "
				+ ","
				+ "FOREIGN KEY (" 
				+ COLUMN_SELECTCODEID
				+ ") REFERENCES "
				+ SELECTRECORD.TABLE_NAME 
				+ "(" 
				+ SELECTRECORD.COLUMN_ID 
				+ ")" + ")";
	}
	
	interface Feedback {
		final static String TABLE_NAME = "Feedback";
		final static String COLUMN_ID = "id";
		final static String COLUMN_TYPE = "type";
		final static String COLUMN_MESSAGE = "message";
		final static String COLUMN_LASTUPDATE = "lastupdate";

		/**
		 * A column declared "number" gets NUMERIC affinity in SQLite, so text such as "42" written
		 * into lastupdate is stored as the integer 42.
		 */
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_TYPE + " integer, "
				+ COLUMN_LASTUPDATE + " number,"
				+ COLUMN_MESSAGE + " text" + ")";

	}
	
	/**
	 * Meetings keep a local integer id plus the text meetingid; start and end times are text, so
	 * ordering by them is by string.
	 */
	interface MyMeeting {
		final static String TABLE_NAME = "MyMeeting";
		final static String COLUMN_ID = "id";
		final static String COLUMN_MEETINGID = "meetingid";
		final static String COLUMN_MEETINGNAME = "meetingname";
		final static String COLUMN_MEETINGADDRESS = "meetingaddress";
		final static String COLUMN_MEETINGCOVERURL = "meetingcoverurl";
		final static String COLUMN_STARTTIME = "starttime";
		final static String COLUMN_ENDTIME = "endtime";
		
		final static String SQL_CREATE_TABLE = "create table " + TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_MEETINGID + " text,"
				+ COLUMN_MEETINGNAME + " text,"
				+ COLUMN_MEETINGADDRESS + " text,"
				+ COLUMN_STARTTIME + " text," 
				+ COLUMN_ENDTIME + " text" + ")";
	}
	
	/**
	 * Messages are tied to a meeting through the text meetingid, with no foreign key declared.
	 */
	interface MeetingMsg {
		final static String TABLE_NAME = "MeetingMsg";
		final static String COLUMN_ID = "id";
		final static String COLUMN_MEETINGID = "meetingid";
		final static String COLUMN_MSG = "msg";
		final static String COLUMN_MSGTYPE = "msgtype";
		final static String COLUMN_TITLE = "title";
		final static String COLUMN_COVERURL = "coverurl";
		final static String COLUMN_URL = "url";
		final static String COLUMN_MSGTIME = "msgtime";
		
		final static String SQL_CREATE_TABLE = "create table " + TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_MEETINGID + " text, "
				+ COLUMN_MSG + " text,"
				+ COLUMN_MSGTYPE + " text," 
				+ COLUMN_TITLE + " text," 
				+ COLUMN_URL + " text," 
				+ COLUMN_MSGTIME + " text" + ")";
	}

	/**
	 * Links MyCards rows to Remark rows, one row per card and remark pair.
	 */
	interface RCardRemark {
		final static String TABLE_NAME = "RCardRemark";
		final static String COLUMN_ID = "id";
		final static String COLUMN_CARDID = "cardid";
		final static String COLUMN_REMARKID = "remarkid";
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_CARDID + " integer, " 
				+ COLUMN_REMARKID + " integer, " 
				+ "FOREIGN KEY (" 
				+ COLUMN_CARDID
				+ ") REFERENCES "
				+ MyCards.TABLE_NAME 
				+ "(" 
				+ MyCards.COLUMN_ID 
				+ ") "
				+ ","
				+ "FOREIGN KEY (" 
				+ COLUMN_REMARKID
				+ ") REFERENCES "
				+ Remark.TABLE_NAME 
				+ "(" 
				+ Remark.COLUMN_ID 
				+ ")" + ")";
	}
	
	/**
	 * Here lastupdate is text, unlike the "number" column of the same name in Feedback and
	 * MyCards, so values sort as strings.
	 */
	interface Remark {
		final static String TABLE_NAME = "Remark";
		final static String COLUMN_ID = "id";
		final static String COLUMN_TYPE = "type";
		final static String COLUMN_DATA = "data";
		final static String COLUMN_LASTUPDATE = "lastupdate";
		
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_TYPE + " integer, " 
				+ COLUMN_DATA + " text," 
				+ COLUMN_LASTUPDATE + " text" + ")";
	}
	
	/**
	 * Cards owned by the user; owner and uuid are NOT NULL, so an insert lacking either fails.
	 */
	interface MyCards {
		final static String TABLE_NAME = "mycards";
		final static String COLUMN_ID = "id";
		final static String COLUMN_OWNER = "owner";
		final static String COLUMN_UUID = "uuid";
		final static String COLUMN_LASTUPDATE = "lastupdate";
		final static String COLUMN_VERSION = "version";
		final static String COLUMN_HEADIMGURL = "headimgurl";
		final static String COLUMN_BACKGROUNDURL = "backgroundurl";
		final static String COLUMN_REMARK = "remark";
		final static String COLUMN_YZXURL = "yzxurl";
		final static String COLUMN_STATUS = "status";
		final static String COLUMN_CARDSTYLEID = "cardstyleid";
		
		final static String COLUMN_RESERVE1 = "reserve1";
		final static String COLUMN_RESERVE2 = "reserve2";
		final static String COLUMN_RESERVE3 = "reserve3";
		final static String COLUMN_RESERVE4 = "reserve4";

		/**
		 * lastupdate takes NUMERIC affinity from "number" while version and status are integer
		 * columns.
		 */
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_OWNER + " text NOT NULL,"
				+ COLUMN_UUID + " text NOT NULL,"
				+ COLUMN_LASTUPDATE + " number,"
				+ COLUMN_VERSION + " integer," 
				+ COLUMN_HEADIMGURL + " text," 
				+ COLUMN_BACKGROUNDURL + " text," 
				+ COLUMN_REMARK + " text," 
				+ COLUMN_YZXURL + " text," 
				+ COLUMN_STATUS + " integer" + ")";
	}

	/**
	 * One row per field of a MyCards card; type is required text and cardid refers to mycards.id.
	 */
	interface MyCardItem {
		final static String TABLE_NAME = "mycarditem";
		final static String COLUMN_ID = "id";
		final static String COLUMN_CARDID = "cardid";
		final static String COLUMN_TYPE = "type";
		final static String COLUMN_TYPEDESCRIPTION = "typedescription";
		final static String COLUMN_VALUE = "value";
		final static String COLUMN_STATUS = "status";
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, " 
				+ COLUMN_CARDID + " integer ," 
				+ COLUMN_TYPE + " text NOT NULL,"
				+ COLUMN_TYPEDESCRIPTION + " text," 
				+ COLUMN_VALUE + " text,"
				+ COLUMN_STATUS + " integer," 
				+ "FOREIGN KEY (" 
				+ COLUMN_CARDID
				+ ") REFERENCES "
				+ MyCards.TABLE_NAME 
				+ "(" 
				+ MyCards.COLUMN_ID 
				+ ")" + ")";

	}

	/**
	 * Same column layout as MyCards but a separate table; CardHolderItem, GroupCardHolderEx and
	 * RCardRemarkEx all refer to it.
	 */
	interface CardHolder {
		final static String TABLE_NAME = "CardHolder";
		final static String COLUMN_ID = "id";
		final static String COLUMN_OWNER = "owner";
		final static String COLUMN_UUID = "uuid";
		final static String COLUMN_LASTUPDATE = "lastupdate";
		final static String COLUMN_VERSION = "version";
		final static String COLUMN_HEADIMGURL = "headimgurl";
		final static String COLUMN_BACKGROUNDURL = "backgroundurl";
		final static String COLUMN_REMARK = "remark";
		final static String COLUMN_YZXURL = "yzxurl";
		final static String COLUMN_STATUS = "status";
		final static String COLUMN_CARDSTYLEID = "cardstyleid";
		
		final static String COLUMN_RESERVE1 = "reserve1";
		final static String COLUMN_RESERVE2 = "reserve2";
		final static String COLUMN_RESERVE3 = "reserve3";
		final static String COLUMN_RESERVE4 = "reserve4";

		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_OWNER + " text NOT NULL,"
				+ COLUMN_UUID + " text NOT NULL,"
				+ COLUMN_LASTUPDATE + " number,"
				+ COLUMN_VERSION + " integer," 
				+ COLUMN_HEADIMGURL + " text," 
				+ COLUMN_BACKGROUNDURL + " text," 
				+ COLUMN_REMARK + " text," 
				+ COLUMN_YZXURL + " text," 
				+ COLUMN_STATUS + " integer" + ")";
	}

	/**
	 * One row per field of a CardHolder card, with the same columns as MyCardItem.
	 */
	interface CardHolderItem {
		final static String TABLE_NAME = "CardHolderItem";
		final static String COLUMN_ID = "id";
		final static String COLUMN_CARDID = "cardid";
		final static String COLUMN_TYPE = "type";
		final static String COLUMN_TYPEDESCRIPTION = "typedescription";
		final static String COLUMN_VALUE = "value";
		final static String COLUMN_STATUS = "status";
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, " 
				+ COLUMN_CARDID + " integer ," 
				+ COLUMN_TYPE + " text NOT NULL,"
				+ COLUMN_TYPEDESCRIPTION + " text," 
				+ COLUMN_VALUE + " text,"
				+ COLUMN_STATUS + " integer," 
				+ "FOREIGN KEY (" 
				+ COLUMN_CARDID
				+ ") REFERENCES "
				+ CardHolder.TABLE_NAME 
				+ "(" 
				+ "_id" 
				+ ")" + ")";

	}
		
	/**
	 * A card sent or received between users; nickname, fromuser, touser and card are required
	 * text, while headurl may be NULL and direct is a plain integer.
	 */
	interface RemoteReceiveCard {
		final static String TABLE_NAME = "remotereceivecard";
		final static String COLUMN_ID = "id";
		final static String COLUMN_DIRECT = "direct";
		final static String COLUMN_NICKNAME = "nickname";
		final static String COLUMN_HEADURL = "headurl";
		final static String COLUMN_TOUSER = "touser";
		final static String COLUMN_FROMUSER = "fromuser";
		final static String COLUMN_CARD = "card";
		final static String COLUMN_STATUS = "status";

		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, " 
				+ COLUMN_DIRECT + " integer,"
				+ COLUMN_NICKNAME + " text NOT NULL," 
				+ COLUMN_HEADURL + " text,"
				+ COLUMN_FROMUSER + " text NOT NULL," 
				+ COLUMN_TOUSER + " text NOT NULL," 
				+ COLUMN_CARD + " text NOT NULL," 
				+ COLUMN_STATUS + " integer" + ")";
	}

	/**
	 * People attached to a Remind row through remindid; phone is required, name may be NULL.
	 */
	interface RemindMan {
		final static String TABLE_NAME = "remindman";
		final static String COLUMN_ID = "id";
		final static String COLUMN_REMINDID = "remindid";
		final static String COLUMN_NAME = "name";
		final static String COLUMN_PHONE = "phone";
		final static String COLUMN_STATUS = "status";

		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, " 
				+ COLUMN_REMINDID + " integer,"
				+ COLUMN_NAME + " text," 
				+ COLUMN_PHONE + " text NOT NULL,"
				+ COLUMN_STATUS + " integer," 
				+ "FOREIGN KEY (" 
				+ COLUMN_REMINDID
				+ ") REFERENCES "
				+ Remind.TABLE_NAME 
				+ "(" 
				+ Remind.COLUMN_ID 
				+ ")" + ")";

	}

	/**
	 * Both createtime and remindtime are integer NOT NULL, so an insert lacking either fails.
	 */
	interface Remind {
		final static String TABLE_NAME = "remind";
		final static String COLUMN_ID = "id";
		final static String COLUMN_THEME = "theme";
		final static String COLUMN_CREATETIME = "createtime";
		final static String COLUMN_REMINDTIME = "remindtime";
		final static String COLUMN_LOCATIONDESCRIPTION = "locationdescription";
		final static String COLUMN_LOCATIONLONGITUDE = "locationlongitudy";
		final static String COLUMN_LOCATIONLANTITUDE = "locationlantitude";
		final static String COLUMN_STATUS = "status";
		final static String COLUMN_ISMESSAGE = "ismessage";

		/**
		 * Longitude and latitude get REAL affinity, so an integer such as 120 written into them is
		 * stored as 120.0.
		 */
		final static String SQL_CREATE_TABLE = "create table " + TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_THEME + " text NOT NULL," 
				+ COLUMN_CREATETIME + " integer NOT NULL,"
				+ COLUMN_REMINDTIME + " integer NOT NULL,"
				+ COLUMN_LOCATIONDESCRIPTION + " text," 
				+ COLUMN_LOCATIONLONGITUDE + " real,"
				+ COLUMN_LOCATIONLANTITUDE + " real,"
				+ COLUMN_ISMESSAGE + " integer,"
				+ COLUMN_STATUS + " integer" + ")";

	}

	/**
	 * Definitions of card item kinds: showtype, itemtype and issysdef are required integers, the
	 * two names are optional text, and five text columns are left for reserve use.
	 */
	interface CardItemDefine {
		final static String TABLE_NAME = "carditemdefine";
		final static String COLUMN_ID = "id";
		final static String COLUMN_SHOWTYPE = "showtype";
		final static String COLUMN_ITEMTYPE = "itemtype";
		final static String COLUMN_ISSYSDEF = "issysdef";
		final static String COLUMN_ITEMNAME_CN = "itmename_cn";
		final static String COLUMN_ITEMNAME_EN = "itemname_en";

		final static String COLUMN_RESERVE1 = "reserve1";
		final static String COLUMN_RESERVE2 = "reserve2";
		final static String COLUMN_RESERVE3 = "reserve3";
		final static String COLUMN_RESERVE4 = "reserve4";
		final static String COLUMN_RESERVE5 = "reserve5";

		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_SHOWTYPE + " integer NOT NULL," + COLUMN_ITEMTYPE
				+ " integer NOT NULL," + COLUMN_ISSYSDEF + " integer NOT NULL,"
				+ COLUMN_ITEMNAME_CN + " text," + COLUMN_ITEMNAME_EN + " text,"
				+ COLUMN_RESERVE1 + " text," + COLUMN_RESERVE2 + " text,"
				+ COLUMN_RESERVE3 + " text," + COLUMN_RESERVE4 + " text," + COLUMN_RESERVE5 + " text" + ")";

	}

	interface Group {
		final static String TABLE_NAME = "groups";
		final static String COLUMN_ID = "id";
		final static String COLUMN_GROUPNAME = "groupname";

		/**
		 * Builds "create table groups (id integer primary key autoincrement, groupname text NOT
		 * NULL)".
		 */
		final static String SQL_CREATE_TABLE = "create table " + TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_GROUPNAME + " text NOT NULL" + ")";
	}

	/**
	 * Links groups rows to mycards rows, one row per card in a group.
	 */
	interface GroupCardHolder {
		final static String TABLE_NAME = "groupcardholder";
		final static String COLUMN_ID = "id";
		final static String COLUMN_GROUPID = "groupid";
		final static String COLUMN_CARDID = "cardid";
		
		final static String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "  
				+ COLUMN_GROUPID + " integer, " 
				+ COLUMN_CARDID + " integer, " 
				+ "FOREIGN KEY (" 
				+ COLUMN_GROUPID
				+ ") REFERENCES "
				+ Group.TABLE_NAME 
				+ "(" 
				+ Group.COLUMN_ID 
				+ ") "
				+ ","
				+ "FOREIGN KEY (" 
				+ COLUMN_CARDID
				+ ") REFERENCES "
				+ MyCards.TABLE_NAME 
				+ "(" 
				+ MyCards.COLUMN_ID 
				+ ")" + ")";
	}

	/**
	 * Receivers of one of the user's cards; jid is required and mycardid refers to mycards.id.
	 */
	interface MyCardReceivers {
		final static String TABLE_NAME = "mycardreceivers";
		final static String COLUMN_ID = "id";
		final static String COLUMN_MYCARDID = "mycardid";
		final static String COLUMN_NICKNAME = "nickname";
		final static String COLUMN_JID = "jid";

		final static String SQL_CREATE_TABLE = "create table " + TABLE_NAME
				+ " ("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_MYCARDID + " integer, " + COLUMN_NICKNAME
				+ " text, " + COLUMN_JID + " text NOT NULL, " + "FOREIGN KEY ("
				+ COLUMN_MYCARDID + ") REFERENCES " + MyCards.TABLE_NAME
				+ "(" + MyCards.COLUMN_ID + "))";

	}

	interface Account {
		final static String TABLE_NAME = "accounts";
		final static String COLUMN_ID = "id";
		final static String COLUMN_ACCOUNT = "account";

		/**
		 * SQLite's unique constraint lets several rows hold NULL, so only non-null account values
		 * are kept distinct.
		 */
		final static String SQL_CREATE_TABLE = "create table " + TABLE_NAME
				+ " (" + COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_ACCOUNT + " text unique)";
	}

	/**
	 * The table UserInfoDao reads and writes; account is unique and pwd NOT NULL, which is why an
	 * insert with a repeated account or a null password adds no row.
	 */
	interface UsersInfo{
		final static String TABLE_NAME = "usersinfo";
		final static String COLUMN_ID = "id";
		final static String COLUMN_ACCOUNT = "account";
		final static String COLUMN_NICKNAME = "nickname";
		final static String COLUMN_PWD = "pwd";
		final static String COLUMN_EMAIL = "email";
		final static String COLUMN_HEADIMGURL = "headimgurl";
		final static String COLUMN_STATUS = "status";
		
		final static String SQL_CREATE_TABLE = "create table " + TABLE_NAME
				+ " (" + COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_ACCOUNT + " text unique,"
				+ COLUMN_NICKNAME + " text,"
				+ COLUMN_PWD + " text NOT NULL,"
				+ COLUMN_EMAIL + " text," 
				+ COLUMN_HEADIMGURL + " text," 
				+ COLUMN_STATUS + " integer"+")";		
	}
}
