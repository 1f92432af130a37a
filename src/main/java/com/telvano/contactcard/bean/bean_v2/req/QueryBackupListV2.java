package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 查询备份列表接口实体类V2: asks for the backup list of the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class QueryBackupListV2 {
	private String appid;
	private String uid;
	private String systime;

	public QueryBackupListV2(String appid, String uid, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.systime = systime;
	}
}
