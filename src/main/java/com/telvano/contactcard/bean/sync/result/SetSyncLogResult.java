/*
 * Holds the reply to a sync-log write: an error code, its message and the lastanchor string, with
 * no list of records. Each constructor and setter stores its value unchanged.
 */
package com.telvano.contactcard.bean.sync.result;

public class SetSyncLogResult {
	private int errorcode;
	private String errormessage;
	private String lastanchor;
	

	public SetSyncLogResult() {
	}

	public SetSyncLogResult(int errorcode, String errormessage,
			String lastanchor) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.lastanchor = lastanchor;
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

	public String getLastanchor() {
		return lastanchor;
	}

	public void setLastanchor(String lastanchor) {
		this.lastanchor = lastanchor;
	}

	@Override
	public String toString() {
		// String concatenation prints any null field as the text null.
		return "SetSyncLogResult [errorcode=" + errorcode + ", errormessage="
				+ errormessage + ", lastanchor=" + lastanchor + "]";
	}
	
	
	
}
