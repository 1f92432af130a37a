/*
 * Carries the values sent for registration: app id, account, password, device and client versions,
 * and a system time. Two constructors fill it. The shorter one leaves both version strings null
 * until their setters run.
 */
package com.telvano.contactcard.bean;

public class RegisterInfo {
	private String appid;
	private String account;
	private String password;
	private String deviceversion;
	private String clientversion;

	/**
	 * Full form: assigns all six fields, including both version strings.
	 */
	public RegisterInfo(String appid, String account, String password,
			String deviceversion, String clientversion, long systime) {
		super();
		this.appid = appid;
		this.account = account;
		this.password = password;
		this.deviceversion = deviceversion;
		this.clientversion = clientversion;
		this.systime = systime;
	}

	/**
	 * Declared after the first constructor, but both constructors still assign it, since field
	 * initialization runs before any constructor body regardless of source order.
	 */
	private long systime;

	/**
	 * Short form for callers without version strings; deviceversion and clientversion stay null
	 * unless set later.
	 */
	public RegisterInfo(String appid, String account, String password,
			long systime) {
		super();
		this.appid = appid;
		this.account = account;
		this.password = password;
		this.systime = systime;
	}

	@Override
	public String toString() {
		// Version fields that were never set print as the text null.
		return "RegisterInfo [appid=" + appid + ", account=" + account
				+ ", password=" + password + ", deviceversion="
				+ deviceversion + ", clientversion=" + clientversion
				+ ", systime=" + systime + "]";
	}

	public String getDeviceversion() {
		return deviceversion;
	}

	public void setDeviceversion(String deviceversion) {
		this.deviceversion = deviceversion;
	}

	public String getClientversion() {
		return clientversion;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getSystime() {
		return systime;
	}

	public void setSystime(long systime) {
		this.systime = systime;
	}
}
