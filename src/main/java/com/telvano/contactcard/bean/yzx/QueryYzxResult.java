/*
 * Result bean that pairs an error code and message with an ArrayList of Yzxinfo entries. The field
 * and its accessors use the concrete ArrayList type, so a caller holding another List
 * implementation has to copy it into an ArrayList first.
 */
package com.telvano.contactcard.bean.yzx;

import java.util.ArrayList;

public class QueryYzxResult {
	private int errorcode;
	private String errormessage;
	private ArrayList<Yzxinfo> yzxinfo;
	public QueryYzxResult() {
	}
	/**
	 * The list reference is kept as passed, not copied.
	 */
	public QueryYzxResult(int errorcode, String errormessage,
			ArrayList<Yzxinfo> yzxinfo) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.yzxinfo = yzxinfo;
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
	public ArrayList<Yzxinfo> getYzxinfo() {
		return yzxinfo;
	}
	public void setYzxinfo(ArrayList<Yzxinfo> yzxinfo) {
		this.yzxinfo = yzxinfo;
	}
	@Override
	public String toString() {
		return "QueryYzxResult [errorcode=" + errorcode + ", errormessage="
				+ errormessage + ", yzxinfo=" + yzxinfo + "]";
	}
	
	
}
