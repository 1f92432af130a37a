/*
 * Describes one entry by its uuid, together with a cover URL, a zancount, a viewcount, a yzxname
 * and a yzxupdatetime string. Both counts are boxed Integer rather than int, so they can be null.
 * The update time is a String that is never parsed. YzxUpdateTimeObjResult collects these objects
 * in its list.
 */
package com.telvano.contactcard.bean.yzx;

// 更新时间对象
public class YzxUpdateTimeObj {
	private String uuid;
	private String coverurl;
	private Integer zancount;
	private Integer viewcount;
	private String yzxname;
	private String yzxupdatetime;

	public YzxUpdateTimeObj() {
	}

	/**
	 * The parameter order is uuid, coverurl, zancount, viewcount, yzxname, yzxupdatetime, which
	 * differs from the order of the getters below.
	 */
	public YzxUpdateTimeObj(String uuid, String coverurl, Integer zancount,
			Integer viewcount, String yzxname, String yzxupdatetime) {
		super();
		this.uuid = uuid;
		this.coverurl = coverurl;
		this.zancount = zancount;
		this.viewcount = viewcount;
		this.yzxname = yzxname;
		this.yzxupdatetime = yzxupdatetime;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	/**
	 * Returns null if the count was never set, and assigning that result straight to an int throws
	 * NullPointerException; the same holds for getViewcount.
	 */
	public Integer getZancount() {
		return zancount;
	}

	public void setZancount(Integer zancount) {
		this.zancount = zancount;
	}

	public Integer getViewcount() {
		return viewcount;
	}

	public void setViewcount(Integer viewcount) {
		this.viewcount = viewcount;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getYzxupdatetime() {
		return yzxupdatetime;
	}

	public void setYzxupdatetime(String yzxupdatetime) {
		this.yzxupdatetime = yzxupdatetime;
	}

	public String getYzxname() {
		return yzxname;
	}

	public void setYzxname(String yzxname) {
		this.yzxname = yzxname;
	}

	@Override
	public String toString() {
		return "YzxUpdateTimeObj [uuid=" + uuid + ", coverurl=" + coverurl
				+ ", zancount=" + zancount + ", viewcount=" + viewcount
				+ ", yzxname=" + yzxname + ", yzxupdatetime=" + yzxupdatetime
				+ "]";
	}

}
