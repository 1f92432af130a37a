/*
 * Holds one password sign-in request; its values come only from the constructor and have no
 * getters.
 */
package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 密码登入接口实体类V2: signs in with mobile and password.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class LoginPwdV2 {
	private String appid;
	private String mobile;
	private String password;
	private String deviceversion;
	private String clientversion;
	private String systime;

	/**
	 * No argument is checked or formatted here, and a null argument stays null in the request.
	 */
	public LoginPwdV2(String appid, String mobile, String password, String deviceversion, String clientversion, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.password = password;
		this.deviceversion = deviceversion;
		this.clientversion = clientversion;
		this.systime = systime;
	}
}
