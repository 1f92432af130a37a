/*
 * Holds the parameters of a hot card background query in four public fields, filled directly or
 * through the all-argument constructor.
 */
package com.telvano.contactcard.bean.background;

public class QueryHotCardBackground {
	public String appid;
	public String mobile;
	/**
	 * The limit is kept as text, while systime below is an int.
	 */
	public String limit;
	public int systime;
	
	public QueryHotCardBackground() {
		super();
	}

	/**
	 * @param appid
	 * @param mobile
	 * @param limit
	 * @param systime
	 */
	public QueryHotCardBackground(String appid, String mobile, String limit,
			int systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.limit = limit;
		this.systime = systime;
	}

	@Override
	public String toString() {
		return "QueryHotCardBackground [appid=" + appid + ", mobile=" + mobile
				+ ", limit=" + limit + ", systime=" + systime + "]";
	}

}
