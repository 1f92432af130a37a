/*
 * Carries the result of a sync-log read as an error code, an error message and a list of
 * Synclogwithanchor entries. It is filled either by the three-argument constructor or by the
 * no-argument constructor followed by setters, and toString prints all three fields.
 */
package com.telvano.contactcard.bean.sync.result;

import com.telvano.contactcard.bean.sync.bean.Synclogwithanchor;

import java.util.List;

public class GetSyncLogResult {
	private int errorcode;
	private String errormessage;
	private List<Synclogwithanchor> synclogwithanchor;
	
	
	public GetSyncLogResult(int errorcode, String errormessage,
			List<Synclogwithanchor> synclogwithanchor) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.synclogwithanchor = synclogwithanchor;
	}

	/**
	 * With this constructor errorcode stays 0 and both references stay null, so readers of
	 * getSynclogwithanchor must allow for null.
	 */
	public GetSyncLogResult() {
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

	public List<Synclogwithanchor> getSynclogwithanchor() {
		return synclogwithanchor;
	}

	public void setSynclogwithanchor(List<Synclogwithanchor> synclogwithanchor) {
		this.synclogwithanchor = synclogwithanchor;
	}

	@Override
	public String toString() {
		return "GetSyncLogResult [errorcode=" + errorcode + ", errormessage="
				+ errormessage + ", synclogwithanchor=" + synclogwithanchor
				+ "]";
	}
	

}
