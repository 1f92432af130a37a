/*
 * Carries four string values (appid, uid, carduuid, systime) in a mutable holder. It is filled
 * either all at once by the four-argument constructor, or field by field through the setters after
 * the no-argument constructor.
 */
package com.telvano.contactcard.bean.bean_v2.req;

public class CopyYzx {
	private String appid;
	private String uid;
	private String carduuid;
	private String systime;
	public CopyYzx() {
		super();
	}
	/**
	 * Arguments are stored exactly as passed, with no null or format check, so systime stays
	 * whatever string the caller supplied.
	 */
	public CopyYzx(String appid, String uid, String carduuid, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.carduuid = carduuid;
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
	public String getCarduuid() {
		return carduuid;
	}
	public void setCarduuid(String carduuid) {
		this.carduuid = carduuid;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "CopyYzx [appid=" + appid + ", uid=" + uid + ", carduuid="
				+ carduuid + ", systime=" + systime + "]";
	}
	
}
