package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 微信绑定接口实体类V2: binds the WeChat account of the OAuth code to the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class AppBindWxV2 {
	private String appid;
	private String uid;
	private String code;
	private String systime;

	public AppBindWxV2(String appid, String uid, String code, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.code = code;
		this.systime = systime;
	}
}
