/*
 * Holds six strings, appid, uid, lastanchor, nextanchor, synclog and systime, in a mutable object.
 * The six-argument constructor sets them all, while the no-argument constructor leaves each null
 * until its setter runs.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 保存同步日志接口实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class SetSynclogV2 {
	private String appid;
	private String uid;
	/**
	 * The two anchors are independent strings; nothing here requires nextanchor to differ from or
	 * follow lastanchor.
	 */
	private String lastanchor;
	private String nextanchor;
	private String synclog;
	private String systime;
	public SetSynclogV2() {
		super();
	}
	public SetSynclogV2(String appid, String uid, String lastanchor,
			String nextanchor, String synclog, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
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
	public String getNextanchor() {
		return nextanchor;
	}
	public void setNextanchor(String nextanchor) {
		this.nextanchor = nextanchor;
	}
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
	/**
	 * synclog is printed in full, so a long log string makes the toString output equally long; a
	 * null one prints as "null".
	 */
	@Override
	public String toString() {
		return "SetSynclogV2 [appid=" + appid + ", uid=" + uid + ", lastanchor="
				+ lastanchor + ", nextanchor=" + nextanchor + ", synclog="
				+ synclog + ", systime=" + systime + "]";
	}
	
}
