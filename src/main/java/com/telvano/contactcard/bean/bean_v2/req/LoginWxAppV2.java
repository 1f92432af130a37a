/*
 * Holds five strings, appid, code, deviceversion, clientversion and systime, in a mutable object.
 * It is built either through the five-argument constructor or through the no-argument constructor
 * and setters. Unlike the sibling request holders, it has no uid field.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 微信登入接口实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class LoginWxAppV2 {
	private String appid;
	private String code;
	private String deviceversion;
	private String clientversion;
	private String systime;
	public LoginWxAppV2() {
		super();
	}
	/**
	 * Parameter order matters because all five are Strings: swapping deviceversion and
	 * clientversion still compiles but stores each value in the other's field.
	 */
	public LoginWxAppV2(String appid, String code, String deviceversion,
			String clientversion, String systime) {
		super();
		this.appid = appid;
		this.code = code;
		this.deviceversion = deviceversion;
		this.clientversion = clientversion;
		this.systime = systime;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDeviceversion() {
		return deviceversion;
	}
	public void setDeviceversion(String deviceversion) {
		this.deviceversion = deviceversion;
	}
	public String getClientversion() {
		return clientversion;
	}
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	/**
	 * Prints every field, code included, so any log line built from it contains that value
	 * verbatim.
	 */
	@Override
	public String toString() {
		return "LoginWxAppV2 [appid=" + appid + ", code=" + code
				+ ", deviceversion=" + deviceversion + ", clientversion="
				+ clientversion + ", systime=" + systime + "]";
	}
	
}
