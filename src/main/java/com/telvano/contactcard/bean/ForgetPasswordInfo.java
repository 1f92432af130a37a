package com.telvano.contactcard.bean;

/**
 * Request for a forgotten-password SMS code: app id, mobile number and the time, all as strings.
 */
public class ForgetPasswordInfo {
	private String appid;
	private String mobile;
	private String systime;

	public ForgetPasswordInfo(String appid, String mobile, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.systime = systime;
	}
}
