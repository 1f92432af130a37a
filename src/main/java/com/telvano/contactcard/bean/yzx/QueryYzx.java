/*
 * Query bean holding appid, mobile and systime. Here systime is an int, while QueryYzxUpdateTime
 * in the same package keeps it as a String, so a value cannot pass between the two without
 * conversion.
 */
package com.telvano.contactcard.bean.yzx;

public class QueryYzx {
	private String appid;
	private String mobile;
	private int systime;
	/**
	 * Leaves systime at 0 and both strings null.
	 */
	public QueryYzx() {
	}
	public QueryYzx(String appid, String mobile, int systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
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
	public int getSystime() {
		return systime;
	}
	public void setSystime(int systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "QueryYzx [appid=" + appid + ", mobile=" + mobile + ", systime="
				+ systime + "]";
	}
	
	
}
