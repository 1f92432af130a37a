package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 修改手机号验证码接口实体类V2: asks for an SMS code for the new mobile.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class ResetMobileSmscodeV2 {
	private String appid;
	private String mobile;
	private String systime;

	public ResetMobileSmscodeV2(String appid, String mobile, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.systime = systime;
	}
}
