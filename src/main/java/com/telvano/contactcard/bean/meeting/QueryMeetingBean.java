/*
 * Request holder for a meeting query: a mobile number and a time value, both kept as plain Strings
 * with no checks.
 */
package com.telvano.contactcard.bean.meeting;

/**
 * Bean:参会信息查询
 * 
 */
public class QueryMeetingBean {
	// 手机号码
	private String mobile;
	// 时间戳
	private String systime;

	public QueryMeetingBean() {
		super();
	}

	/**
	 * The mobile number comes first and the time value second; both are Strings, so swapping them
	 * still compiles.
	 */
	public QueryMeetingBean(String mobile, String systime) {
		super();
		this.mobile = mobile;
		this.systime = systime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSystime() {
		return systime;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}

	@Override
	public String toString() {
		return "QueryMeetingBean [mobile=" + mobile + ", systime=" + systime
				+ "]";
	}
}
