package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 新建/更新名片接口实体类V2: the card metadata sent to createCardv2 and updateCardv2. Same fifteen
 * positions as bean.card.CreateCard, with the user id uid where CreateCard has mobile. It is also
 * kept as JSON and parsed back to resend, so it keeps a no-argument constructor.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class CreateCardV2 {
	private String appid;
	private String uid;
	private String userid;
	private String uuid;
	private String lastupdate;
	private String version;
	private String headimgurl; 
	private String backgroundid;
	private String backgroundurl;
	private String systime;
	private String yzxid;
	private String reserve1;
	private String reserve2;
	private String reserve3;
	private String reserve4;

	public CreateCardV2() {
		super();
	}

	public CreateCardV2(String appid, String uid, String userid, String uuid,
			String lastupdate, String version, String headimgurl,
			String backgroundid, String backgroundurl, String systime,
			String yzxid, String reserve1, String reserve2, String reserve3,
			String reserve4) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.userid = userid;
		this.uuid = uuid;
		this.lastupdate = lastupdate;
		this.version = version;
		this.headimgurl = headimgurl;
		this.backgroundid = backgroundid;
		this.backgroundurl = backgroundurl;
		this.systime = systime;
		this.yzxid = yzxid;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}
}
