package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 获取登录验证码接口实体类V2: asks for an SMS login code for mobile.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class GetLoginSmsV2 {
	private String appid;
	private String mobile;
	private String systime;

	public GetLoginSmsV2(String appid, String mobile, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.systime = systime;
	}
}
