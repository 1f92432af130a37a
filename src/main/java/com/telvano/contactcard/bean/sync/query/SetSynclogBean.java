/*
 * Request holder for uploading sync logs: appid, mobile, previous and next anchors, the log itself
 * and a time value. Unlike Synclogwithanchor, the log here is one String rather than Synclog
 * objects, so any conversion of entries into that string happens outside this class.
 */
package com.telvano.contactcard.bean.sync.query;

/**
 * 上传同步日志的请求Bean
 */
public class SetSynclogBean {
	// 应用号
	private String appid;
	// 手机号
	private String mobile;
	// 上次锚点
	private String lastanchor;
	// 下一锚点
	private String nextanchor;
	// 同步日志
	private String synclog;
	// 时间戳
	private String systime;
	
	public SetSynclogBean() {
		super();
	}
	/**
	 * Six String arguments by position, and lastanchor and nextanchor sit side by side. Swapping
	 * them, or any other pair, still compiles.
	 */
	public SetSynclogBean(String appid, String mobile, String lastanchor,
			String nextanchor, String synclog, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.lastanchor = lastanchor;
		this.nextanchor = nextanchor;
		this.synclog = synclog;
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
	public String getNextanchor() {
		return nextanchor;
	}
	public void setNextanchor(String nextanchor) {
		this.nextanchor = nextanchor;
	}
	/**
	 * Returns the log exactly as it was set; nothing here parses or checks its contents.
	 */
	public String getSynclog() {
		return synclog;
	}
	public void setSynclog(String synclog) {
		this.synclog = synclog;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "SetSynclogBean [appid=" + appid + ", mobile=" + mobile
				+ ", lastanchor=" + lastanchor + ", nextanchor=" + nextanchor
				+ ", synclog=" + synclog + ", systime=" + systime + "]";
	}
}
