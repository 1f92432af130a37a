/*
 * Request bean holding appid, mobile, uuid, carddata and systime as plain strings, which the
 * setters and the five-argument constructor store unchanged with no validation.
 */
package com.telvano.contactcard.bean.wx;

public class SetWxCardShare {
	private String appid;
	private String mobile;
	private String uuid;
	private String carddata;
	private String systime;

	public SetWxCardShare() {

	}

	/**
	 * Every argument is a String passed by position, so swapping uuid and carddata still compiles;
	 * keep the order appid, mobile, uuid, carddata, systime.
	 */
	public SetWxCardShare(String appid, String mobile, String uuid,
			String carddata, String systime) {

		this.appid = appid;
		this.mobile = mobile;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	@Override
	public String toString() {
		// carddata is printed in full, so a long payload makes this output equally long.
		return "SetWxCardShare [appid=" + appid + ", mobile=" + mobile
				+ ", uuid=" + uuid + ", carddata=" + carddata + ", systime="
				+ systime + "]";
	}

}
