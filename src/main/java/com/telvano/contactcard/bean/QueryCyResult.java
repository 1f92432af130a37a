/*
 * Holds the result of a card-folder query: an error code, an error message and a list of XcxCard
 * entries. The list is kept as the exact reference passed to the constructor or setter, with no
 * copy. Changes the caller makes to that list therefore show up through getXcxcard.
 */
package com.telvano.contactcard.bean;

import java.util.List;

/**
 * 
 * @Description 查询名片夹的结果bean的封装类
 * 
 */
public class QueryCyResult {
	private int errorcode;
	private String errormessage;
	private List<XcxCard> xcxcard;

	public QueryCyResult() {
		super();
	}

	public QueryCyResult(int errorcode, String errormessage,
			List<XcxCard> xcxcard) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.xcxcard = xcxcard;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrormessage() {
		return errormessage;
	}

	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

	public List<XcxCard> getXcxcard() {
		return xcxcard;
	}

	public void setXcxcard(List<XcxCard> xcxcard) {
		this.xcxcard = xcxcard;
	}

	@Override
	public String toString() {
		// The list is printed through its own toString, which prints each XcxCard through
		// XcxCard.toString; a null list prints as the text null.
		return "QueryCyResult [errorcode=" + errorcode + ", errormessage="
				+ errormessage + ", xcxcard=" + xcxcard + "]";
	}

}
