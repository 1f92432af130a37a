/*
 * Holds five strings, appid, uid, uuid, carddata and systime, in a mutable object. It is built by
 * the five-argument constructor, or by setters after the empty one.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 保存微名片微信分享接口实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class SetWxCardShareV2 {
	private String appid;
	private String uid;
	private String uuid;
	/**
	 * carddata is one opaque string; this class neither parses it nor limits its size.
	 */
	private String carddata;
	private String systime;
	public SetWxCardShareV2() {
		super();
	}
	public SetWxCardShareV2(String appid, String uid, String uuid,
			String carddata, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.uuid = uuid;
		this.carddata = carddata;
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
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getCarddata() {
		return carddata;
	}
	public void setCarddata(String carddata) {
		this.carddata = carddata;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	/**
	 * All five fields, carddata included, are written out whole, and null fields appear as "null".
	 */
	@Override
	public String toString() {
		return "SetWxCardShareV2 [appid=" + appid + ", uid=" + uid + ", uuid="
				+ uuid + ", carddata=" + carddata + ", systime=" + systime
				+ "]";
	}
	
}
