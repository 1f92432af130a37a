/*
 * Holds the four string values appid, uid, lastanchor and systime in a mutable holder. Each field
 * can be set through the constructor or its matching setter, and none is checked or converted.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 获取同步日志接口实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class GetSynclogV2 {
	private String appid;
	private String uid;
	/**
	 * lastanchor is kept as an opaque string; nothing here compares or parses it.
	 */
	private String lastanchor;
	private String systime;
	public GetSynclogV2() {
		super();
	}
	public GetSynclogV2(String appid, String uid, String lastanchor,
			String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.lastanchor = lastanchor;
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
	/**
	 * Null fields print as the text "null", because Java string concatenation converts them that
	 * way.
	 */
	@Override
	public String toString() {
		return "GetSynclogV2 [appid=" + appid + ", uid=" + uid + ", lastanchor="
				+ lastanchor + ", systime=" + systime + "]";
	}
	
}
