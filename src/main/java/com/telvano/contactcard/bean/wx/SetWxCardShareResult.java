/*
 * Reply bean for a card-share write, holding an error code, its message and a wxshareurl string.
 * The URL is set through the constructor or setWxshareurl and returned unchanged, and nothing here
 * builds or checks it.
 */
package com.telvano.contactcard.bean.wx;

public class SetWxCardShareResult {
	private int errorcode;
	private String errormessage;
	private String wxshareurl;
	public SetWxCardShareResult(int errorcode, String errormessage,
			String wxshareurl) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.wxshareurl = wxshareurl;
	}
	/**
	 * errorcode defaults to 0 here and both strings default to null.
	 */
	public SetWxCardShareResult() {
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
	public String getWxshareurl() {
		return wxshareurl;
	}
	public void setWxshareurl(String wxshareurl) {
		this.wxshareurl = wxshareurl;
	}
	@Override
	public String toString() {
		return "SetWxCardShareResult [errorcode=" + errorcode
				+ ", errormessage=" + errormessage + ", wxshareurl="
				+ wxshareurl + "]";
	}
	

}
