/*
 * Holds appid, uid, uuidlist and systime as four strings in a mutable object with full getters and
 * setters; it performs no conversion.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 查询Yzx更新时间接口实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class QueryYzxUpdateTimeV2 {
	private String appid;
	private String uid;
	/**
	 * The list is kept as one String; this class never splits it or counts its entries, so an
	 * empty string or null passes through unchanged.
	 */
	private String uuidlist;
	private String systime;
	public QueryYzxUpdateTimeV2() {
		super();
	}
	public QueryYzxUpdateTimeV2(String appid, String uid, String uuidlist,
			String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.uuidlist = uuidlist;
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
	public String getUuidlist() {
		return uuidlist;
	}
	public void setUuidlist(String uuidlist) {
		this.uuidlist = uuidlist;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "QueryYzxUpdateTimeV2 [appid=" + appid + ", uid=" + uid
				+ ", uuidlist=" + uuidlist + ", systime=" + systime + "]";
	}
	
}
