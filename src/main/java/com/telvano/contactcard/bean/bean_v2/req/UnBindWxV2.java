package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 解除微信绑定接口实体类V2: unbinds the WeChat account of the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class UnBindWxV2 {
	private String appid;
	private String uid;
	private String systime;

	public UnBindWxV2(String appid, String uid, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.systime = systime;
	}
}
