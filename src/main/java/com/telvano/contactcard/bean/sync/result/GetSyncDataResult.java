/*
 * Carries the result of a sync-data request: a numeric error code with its message, a list of
 * Syncdata records and a lastanchor string. An instance is built in one step with the
 * four-argument constructor, or built empty and then filled through setters. toString prints every
 * field for logging.
 */
package com.telvano.contactcard.bean.sync.result;

import com.telvano.contactcard.bean.sync.bean.Syncdata;

import java.util.List;

public class GetSyncDataResult {
	private int errorcode;
	private String errormessage;
	private List<Syncdata> syncdata;
	private String lastanchor;

	/**
	 * The list is stored as given, not copied, so later changes the caller makes to it show
	 * through getSyncdata.
	 */
	public GetSyncDataResult(int errorcode, String errormessage,
			List<Syncdata> syncdata, String lastanchor) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.syncdata = syncdata;
		this.lastanchor = lastanchor;
	}

	public GetSyncDataResult() {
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

	public List<Syncdata> getSyncdata() {
		return syncdata;
	}

	public void setSyncdata(List<Syncdata> syncdata) {
		this.syncdata = syncdata;
	}

	public String getLastanchor() {
		return lastanchor;
	}

	public void setLastanchor(String lastanchor) {
		this.lastanchor = lastanchor;
	}

	@Override
	public String toString() {
		return "GetSyncDataResult [errorcode=" + errorcode + ", errormessage="
				+ errormessage + ", syncdata=" + syncdata + ", lastanchor="
				+ lastanchor + "]";
	}
	
	

}
