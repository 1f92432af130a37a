package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 修改手机号接口实体类V2: moves the user uid to the new mobile, confirmed by smscode.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class ResetMobileV2 {
	private String appid;
	private String uid;
	private String mobile;
	private String smscode;
	private String systime;

	public ResetMobileV2(String appid, String uid, String mobile, String smscode, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.mobile = mobile;
		this.smscode = smscode;
		this.systime = systime;
	}
}
