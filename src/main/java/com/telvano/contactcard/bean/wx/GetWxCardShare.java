/*
 * Request bean that holds an appid, a mobile number, a card code and a systime, all as strings
 * with no parsing or checks. Compared with SetWxCardShare in this package, it carries the same
 * appid, mobile and systime but has cardcode in place of uuid and carddata.
 */
package com.telvano.contactcard.bean.wx;

public class GetWxCardShare {

	private String appid;
	private String mobile;
	private String cardcode;
	private String systime;

	public GetWxCardShare() {

	}

	public GetWxCardShare(String appid, String mobile, String cardcode,
			String systime) {

		this.appid = appid;
		this.mobile = mobile;
		this.cardcode = cardcode;
		this.systime = systime;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCardcode() {
		return cardcode;
	}

	public void setCardcode(String cardcode) {
		this.cardcode = cardcode;
	}

	public String getSystime() {
		return systime;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}

	@Override
	public String toString() {
		return "GetWxCardShare [appid=" + appid + ", mobile=" + mobile
				+ ", cardcode=" + cardcode + ", systime=" + systime + "]";
	}

}
