package com.telvano.contactcard.bean.card;

/**
 * 删除名片: deletes the card uuid of the account mobile on the server.
 * @package com.telvano.contactcard.bean.card 
 *
 */
public class DeleteCard {
	private String appid;
	private String mobile;
	private String uuid;
	private String systime;

	public DeleteCard(String appid, String mobile, String uuid, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.uuid = uuid;
		this.systime = systime;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}
}
