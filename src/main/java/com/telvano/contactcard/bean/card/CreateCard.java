/*
 * Holds the values for a new card as fifteen strings in one mutable object, with eleven named
 * fields exposed through getters and setters. Of the two full constructors, one takes four extra
 * reserve values and the other does not. The no-argument constructor leaves every field null until
 * setters fill it, and no field is validated or converted.
 */
package com.telvano.contactcard.bean.card;

/**
 * 新建微名片
 * @package com.telvano.contactcard.bean.card 
 *
 */
public class CreateCard {
	private String appid;
	private String mobile;
	private String userid;
	private String uuid;
	private String lastupdate;
	private String version;
	/**
	 * headimgurl and backgroundurl are plain strings; nothing here checks that they are
	 * well-formed URLs.
	 */
	private String headimgurl; 
	private String backgroundid;
	private String backgroundurl;
	private String systime;
	private String yzxid;
	
	
	
	/**
	 * reserve1 to reserve4 have no getters or setters. The eleven-argument constructor leaves them
	 * null, and only the fifteen-argument constructor fills them.
	 */
	private String reserve1;
	private String reserve2;
	private String reserve3;
	private String reserve4;
	
	public CreateCard() {
		super();
	}
	/**
	 * Sets the eleven named fields and leaves reserve1 to reserve4 null. Since every parameter is
	 * a String, the compiler does not check argument order, for example systime before yzxid.
	 */
	public CreateCard(String appid, String mobile, String userid, String uuid,
			String lastupdate, String version, String headimgurl,
			String backgroundid, String backgroundurl, String systime,
			String yzxid) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.userid = userid;
		this.uuid = uuid;
		this.lastupdate = lastupdate;
		this.version = version;
		this.headimgurl = headimgurl;
		this.backgroundid = backgroundid;
		this.backgroundurl = backgroundurl;
		this.systime = systime;
		this.yzxid = yzxid;
	}
	
	
	/**
	 * Makes the same assignments as the eleven-argument constructor, then copies the four reserve
	 * values. A call that passes null for all four therefore yields the same state as the shorter
	 * constructor.
	 */
	public CreateCard(String appid, String mobile, String userid, String uuid,
			String lastupdate, String version, String headimgurl,
			String backgroundid, String backgroundurl, String systime,
			String yzxid, String reserve1, String reserve2, String reserve3,
			String reserve4) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.userid = userid;
		this.uuid = uuid;
		this.lastupdate = lastupdate;
		this.version = version;
		this.headimgurl = headimgurl;
		this.backgroundid = backgroundid;
		this.backgroundurl = backgroundurl;
		this.systime = systime;
		this.yzxid = yzxid;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getLastupdate() {
		return lastupdate;
	}
	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public String getBackgroundid() {
		return backgroundid;
	}
	public void setBackgroundid(String backgroundid) {
		this.backgroundid = backgroundid;
	}
	public String getYzxid() {
		return yzxid;
	}
	public void setYzxid(String yzxid) {
		this.yzxid = yzxid;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	public String getBackgroundurl() {
		return backgroundurl;
	}
	public void setBackgroundurl(String backgroundurl) {
		this.backgroundurl = backgroundurl;
	}
	/**
	 * Lists all fifteen fields, reserve values included, even though those have no getters; null
	 * fields print as "null".
	 */
	@Override
	public String toString() {
		return "CreateCard [appid=" + appid + ", mobile=" + mobile
				+ ", userid=" + userid + ", uuid=" + uuid + ", lastupdate="
				+ lastupdate + ", version=" + version + ", headimgurl="
				+ headimgurl + ", backgroundid=" + backgroundid
				+ ", backgroundurl=" + backgroundurl + ", systime=" + systime
				+ ", yzxid=" + yzxid + ", reserve1=" + reserve1 + ", reserve2="
				+ reserve2 + ", reserve3=" + reserve3 + ", reserve4="
				+ reserve4 + "]";
	}
	
	
}
