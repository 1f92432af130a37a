/*
 * Bundles the data for moving an account from one mobile number to another: app id, current
 * number, new number, SMS verification code and a system time. Unlike RegisterInfo, systime here
 * is a String, so callers format it before building the bean. All five values come from the single
 * constructor and can be replaced through setters.
 */
package com.telvano.contactcard.bean;

public class ResetMobileBean {
	private String appid;
	private String mobile;// 原账号
	private String newmobile;// 新账号
	private String smscode;// 验证码
	private String systime;

	public ResetMobileBean(String appid, String mobile, String newmobile,
			String smscode, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.newmobile = newmobile;
		this.smscode = smscode;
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

	public String getNewmobile() {
		return newmobile;
	}

	public void setNewmobile(String newmobile) {
		this.newmobile = newmobile;
	}

	public String getSmscode() {
		return smscode;
	}

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public String getSystime() {
		return systime;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}

	@Override
	public String toString() {
		return "ResetMobileBean [appid=" + appid + ", mobile=" + mobile
				+ ", newmobile=" + newmobile + ", smscode=" + smscode
				+ ", systime=" + systime + "]";
	}

}
