package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 刷新登录接口实体类V2: checks that token is still valid for the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class RefreshLoginV2 {
	private String appid;
	private String uid;
	private String token;
	private String systime;

	public RefreshLoginV2(String appid, String uid, String token, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.token = token;
		this.systime = systime;
	}
}
