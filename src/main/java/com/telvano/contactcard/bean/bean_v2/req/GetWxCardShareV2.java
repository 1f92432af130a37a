/*
 * Holds four strings, appid, uid, cardcode and systime, in a mutable object. It has a no-argument
 * constructor plus setters, and a constructor that sets all four at once.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 获取微名片微信分享界面实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class GetWxCardShareV2 {
	private String appid;
	private String uid;
	/**
	 * cardcode is the one field here beyond the appid, uid and systime strings that the sibling
	 * request holders also carry; it is stored without any check.
	 */
	private String cardcode;
	private String systime ;
	public GetWxCardShareV2() {
		super();
	}
	public GetWxCardShareV2(String appid, String uid, String cardcode,
			String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.cardcode = cardcode;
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
	public String getCardcode() {
		return cardcode;
	}
	public void setCardcode(String cardcode) {
		this.cardcode = cardcode;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "GetWxCardShareV2 [appid=" + appid + ", uid=" + uid
				+ ", cardcode=" + cardcode + ", systime=" + systime + "]";
	}
	
}
