package com.telvano.contactcard.bean.card;

/**
 * 名片信息查询: asks for the server's metadata of the card uuid.
 * @package com.telvano.contactcard.bean.card 
 *
 */
public class CardInfoRequest {
	private String appid;
	private String mobile;
	private String uuid;
	private String systime;

	public CardInfoRequest(String appid, String mobile, String uuid, String systime) {
		super();
		this.appid = appid;
		this.mobile = mobile;
		this.uuid = uuid;
		this.systime = systime;
	}
}
