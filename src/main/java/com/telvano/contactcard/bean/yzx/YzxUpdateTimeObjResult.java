/*
 * Result bean holding an error code, its message and an ArrayList of YzxUpdateTimeObj entries, set
 * through the constructor or the setters.
 */
package com.telvano.contactcard.bean.yzx;

import java.util.ArrayList;

public class YzxUpdateTimeObjResult {

	private int errorcode;
	private String errormessage;
	/**
	 * The field is named yzxUpdateTimeObj, but its accessors are getYzxupdatetimelist and
	 * setYzxupdatetimelist. Tools that follow JavaBeans naming therefore see the property as
	 * yzxupdatetimelist, and renaming the accessors changes that name.
	 */
	private ArrayList<YzxUpdateTimeObj> yzxUpdateTimeObj;

	public YzxUpdateTimeObjResult() {

	}

	public YzxUpdateTimeObjResult(int errorcode, String errormessage,
			ArrayList<YzxUpdateTimeObj> yzxupdatetimelist2) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.yzxUpdateTimeObj = yzxupdatetimelist2;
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

	public ArrayList<YzxUpdateTimeObj> getYzxupdatetimelist() {
		return yzxUpdateTimeObj;
	}

	public void setYzxupdatetimelist(
			ArrayList<YzxUpdateTimeObj> yzxupdatetimelist) {
		this.yzxUpdateTimeObj = yzxupdatetimelist;
	}

	@Override
	public String toString() {
		// The label yzxUpdateTimeObjs in this output matches neither the field name nor the
		// accessor name.
		return "YzxUpdateTimeObjResult [errorcode=" + errorcode
				+ ", errormessage=" + errormessage + ", yzxUpdateTimeObjs="
				+ yzxUpdateTimeObj + "]";
	}

}
