package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 删除用户备份接口实体类V2: deletes all backups of the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class DelUserBackupV2 {
	private String appid;
	private String uid;
	private String systime;

	public DelUserBackupV2(String appid, String uid, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.systime = systime;
	}
}
