/*
 * Holds five strings, appid, uid, backupid, isreturnalldata and systime, in a mutable object. It
 * is settable all at once by the constructor or one by one by the setters, and no value is
 * checked.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 查询备份内容接口实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class QueryBackupContentV2 {
	private String appid;
	private String uid;
	private String backupid;
	/**
	 * Kept as a String, not a boolean, so any text is accepted and nothing here decides which
	 * values count as true.
	 */
	private String isreturnalldata;
	private String systime;
	public QueryBackupContentV2() {
		super();
	}
	/**
	 * All five parameters share the String type, so the compiler cannot catch an argument passed
	 * in the wrong position, for example backupid and isreturnalldata swapped.
	 */
	public QueryBackupContentV2(String appid, String uid, String backupid,
			String isreturnalldata, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.backupid = backupid;
		this.isreturnalldata = isreturnalldata;
		this.systime = systime;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getBackupid() {
		return backupid;
	}
	public void setBackupid(String backupid) {
		this.backupid = backupid;
	}
	public String getIsreturnalldata() {
		return isreturnalldata;
	}
	public void setIsreturnalldata(String isreturnalldata) {
		this.isreturnalldata = isreturnalldata;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "QueryBackupContentV2 [appid=" + appid + ", uid=" + uid
				+ ", backupid=" + backupid + ", isreturnalldata="
				+ isreturnalldata + ", systime=" + systime + "]";
	}
	
}
