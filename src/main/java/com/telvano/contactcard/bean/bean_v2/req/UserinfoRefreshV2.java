package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 用户信息修改接口实体类V2: changes nickname (Base64) and email of the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class UserinfoRefreshV2 {
	private String appid;
	private String uid;
	private String nickname;
	private String email;
	private String systime;

	public UserinfoRefreshV2(String appid, String uid, String nickname, String email, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.nickname = nickname;
		this.email = email;
		this.systime = systime;
	}
}
