/*
 * Request holder for fetching sync logs: appid, mobile, previous anchor and a time value, all
 * Strings passed in and returned unchanged.
 */
package com.telvano.contactcard.bean.sync.query;

/**
 * 获取同步日志的请求Bean
 */
public class GetSynclogBean {

	// 应用号
	private String appid;
	// 手机号
	private String mobile;
	// 上次锚点
	private String lastanchor;
	// 时间戳
	private String systime;
	
	public GetSynclogBean() {
		super();
	}
	/**
	 * The order is appid, mobile, lastanchor, systime. All four are Strings, so an argument in the
	 * wrong place still compiles and is only caught by whoever reads the values.
	 */
	public GetSynclogBean(String appid, String mobile, String lastanchor,
			String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.lastanchor = lastanchor;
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
	public String getLastanchor() {
		return lastanchor;
	}
	public void setLastanchor(String lastanchor) {
		this.lastanchor = lastanchor;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "GetSynclogBean [appid=" + appid + ", mobile=" + mobile
				+ ", lastanchor=" + lastanchor + ", systime=" + systime + "]";
	}
}
