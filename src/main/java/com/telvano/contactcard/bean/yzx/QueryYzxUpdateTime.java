/*
 * Request bean with appid, mobile, uuidlist and systime, each a String stored exactly as passed.
 * uuidlist is one String rather than a collection, so this class neither parses nor checks
 * whatever format it uses. systime is also a String here, unlike the int in QueryYzx.
 */
package com.telvano.contactcard.bean.yzx;

public class QueryYzxUpdateTime {

	private String appid;
	private String mobile;
	private String uuidlist;
	private String systime;

	public QueryYzxUpdateTime() {
	}

	public QueryYzxUpdateTime(String appid, String mobile, String uuidlist,
			String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.uuidlist = uuidlist;
		this.systime = systime;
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

	public String getUuidlist() {
		return uuidlist;
	}

	public void setUuidlist(String uuidlist) {
		this.uuidlist = uuidlist;
	}

	public String getSystime() {
		return systime;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}

	@Override
	public String toString() {
		return "QueryYzxUpdateTime [appid=" + appid + ", mobile=" + mobile
				+ ", uuidlist=" + uuidlist + ", systime=" + systime + "]";
	}

}
