package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 获取同步数据接口实体类V2: asks for all synced data of the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class GetSyncDataV2 {
	private String appid;
	private String uid;
	private String systime;

	public GetSyncDataV2(String appid, String uid, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.systime = systime;
	}
}
