/*
 * Mutable holder for one card's data: owner, uuid, a numeric last-update value, a version number,
 * three URL strings, a list of MyItemCardGson items, a style id and four reserve strings. Every
 * field is set either through the all-arguments constructor or through its setter, and read back
 * through its getter; no value is checked or converted on the way in or out.
 */
package com.telvano.contactcard.bean.gson;

import com.telvano.contactcard.bean.MyItemCardGson;

import java.util.List;

/**
 * Bean:名片对应的Gson
 * 
 */
public class MyCardGsonBean {
	private String owner;
	private String uuid;
	private long lastupdate;
	/**
	 * Read and written only through getVerson and setVerson, and filled from the constructor
	 * parameter verson.
	 */
	private int version;
	private String headimgurl;
	private String backgroundurl;
	private String yzxurl;
	/**
	 * Stored and returned as the same list reference, so changes made through a list passed in or
	 * returned are seen by this object.
	 */
	private List<MyItemCardGson> carditem;
	private String cardstyleid;
	private String reserve1;
	private String reserve2;
	private String reserve3;
	private String reserve4;

	/**
	 * Leaves every String and the list null, and lastupdate and version at 0, until setters are
	 * called.
	 */
	public MyCardGsonBean() {
		super();
	}

	/**
	 * Takes all thirteen values by position. Several neighbours are Strings, so swapping two of
	 * them still compiles; verson is stored into the field version.
	 */
	public MyCardGsonBean(String owner, String uuid, long lastupdate,
			int verson, String headimgurl, String backgroundurl, String yzxurl,
			List<MyItemCardGson> carditem, String cardstyleid,
			String reserve1, String reserve2, String reserve3, String reserve4) {
		super();
		this.owner = owner;
		this.uuid = uuid;
		this.lastupdate = lastupdate;
		this.version = verson;
		this.headimgurl = headimgurl;
		this.backgroundurl = backgroundurl;
		this.yzxurl = yzxurl;
		this.carditem = carditem;
		this.cardstyleid = cardstyleid;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}

	/** 获取所有者 */
	public String getOwner() {
		return owner;
	}
	/** 设置所有者 */
	public void setOwner(String owner) {
		this.owner = owner;
	}
	/** 获取UUID */
	public String getUuid() {
		return uuid;
	}
	/** 设置UUID */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/** 获取最后修改时间 */
	public long getLastupdate() {
		return lastupdate;
	}
	/** 设置修改时间 */
	public void setLastupdate(long lastupdate) {
		this.lastupdate = lastupdate;
	}
	/** 获取当前版本 */
	public int getVerson() {
		return version;
	}
	/** 设置当前版本 */
	public void setVerson(int verson) {
		this.version = verson;
	}
	/** 获取头像URL */
	public String getHeadimgurl() {
		return headimgurl;
	}
	/** 设置头像URL */
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	/** 获取背景 URL */
	public String getBackgroundurl() {
		return backgroundurl;
	}
	/** 设置背景URL */
	public void setBackgroundurl(String backgroundurl) {
		this.backgroundurl = backgroundurl;
	}
	/** 获取Yzxurl */
	public String getYzxurl() {
		return yzxurl;
	}
	/** 设置Yzxurl */
	public void setYzxurl(String yzxurl) {
		this.yzxurl = yzxurl;
	}
	/** 获取carditem */
	public List<MyItemCardGson> getCarditem() {
		return carditem;
	}
	/** 设置carditem */
	public void setCarditem(List<MyItemCardGson> carditem) {
		this.carditem = carditem;
	}
	/** 获取样式ID */
	public String getCardstyleid() {
		return cardstyleid;
	}
	/** 设置样式ID */
	public void setCardstyleid(String cardstyleid) {
		this.cardstyleid = cardstyleid;
	}
	/** 获取预留字段1 */
	public String getReserve1() {
		return reserve1;
	}
	/** 设置预留字段1 */
	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}
	/** 获取预留字段2 */
	public String getReserve2() {
		return reserve2;
	}
	/** 设置预留字段2 */
	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}
	/** 获取预留字段3 */
	public String getReserve3() {
		return reserve3;
	}
	/** 设置预留字段3 */
	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}
	/** 获取预留字段4 */
	public String getReserve4() {
		return reserve4;
	}
	/** 设置预留字段4 */
	public void setReserve4(String reserve4) {
		this.reserve4 = reserve4;
	}
	/**
	 * Prints all thirteen fields, including version. The carditem part comes from the list's own
	 * toString, which in turn calls toString on each MyItemCardGson.
	 */
	@Override
	public String toString() {
		return "MyCardGsonBean [owner=" + owner + ", uuid=" + uuid
				+ ", lastupdate=" + lastupdate + ", version=" + version
				+ ", headimgurl=" + headimgurl + ", backgroundurl="
				+ backgroundurl + ", yzxurl=" + yzxurl + ", carditem="
				+ carditem + ", cardstyleid=" + cardstyleid + ", reserve1="
				+ reserve1 + ", reserve2=" + reserve2 + ", reserve3="
				+ reserve3 + ", reserve4=" + reserve4 + "]";
	}
}
