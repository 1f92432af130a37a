/*
 * Holds one SMS-code sign-in request; smscode is the code that GetLoginSmsV2 asked the server to
 * send to mobile.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 验证码登入接口实体类V2: signs in with mobile and the SMS code.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class LoginSmsV2 {
	private String appid;
	private String mobile;
	private String smscode;
	private String deviceversion;
	private String clientversion;
	private String systime;

	/**
	 * All six values are fixed here, since the class has no setters.
	 */
	public LoginSmsV2(String appid, String mobile, String smscode, String deviceversion, String clientversion, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.smscode = smscode;
		this.deviceversion = deviceversion;
		this.clientversion = clientversion;
		this.systime = systime;
	}
}
