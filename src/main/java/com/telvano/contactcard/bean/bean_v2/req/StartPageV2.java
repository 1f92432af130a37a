package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 启动页接口实体类V2: asks for the current start page.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class StartPageV2 {
	private String appid;
	private String systime;

	public StartPageV2(String appid, String systime) {
		super();
		this.appid = appid;
		this.systime = systime;
	}
}
