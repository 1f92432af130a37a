package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 上传备份接口实体类V2: uploads a backup; add, update and del are the tab-joined card lines.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class UpLoadBackUpV2 {
	private String appid;
	private String uid;
	private String add;
	private String update;
	private String del;
	private String systime;

	public UpLoadBackUpV2(String appid, String uid, String add, String update, String del, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.add = add;
		this.update = update;
		this.del = del;
		this.systime = systime;
	}
}
