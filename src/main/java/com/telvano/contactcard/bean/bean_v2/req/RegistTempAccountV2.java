package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 临时帐号注册接口实体类V2: registers a temporary account. Same fields as bean.RegisterInfo; the
 * time is sent under the key systime like in the other requests, and is set through setSystem.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class RegistTempAccountV2 {
	private String appid;
	private String account;
	private String password;
	private String deviceversion;
	private String clientversion;
	private String systime;

	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setDeviceversion(String deviceversion) {
		this.deviceversion = deviceversion;
	}
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}
	public void setSystem(String systime) {
		this.systime = systime;
	}
}
