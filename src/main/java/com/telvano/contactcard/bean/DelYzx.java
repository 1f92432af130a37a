package com.telvano.contactcard.bean;

/**
 * Request to delete a business show: app id, user id, show id and the time, all as strings.
 */
public class DelYzx {
	private String appid;
	private String uid;
	private String yzxid;
	private String systime;

	public DelYzx(String appid, String uid, String yzxid, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.yzxid = yzxid;
		this.systime = systime;
	}
}
