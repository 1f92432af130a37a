package com.telvano.contactcard.bean.card;

/**
 * 名片信息: the server's metadata of a card (owner, picture, background, style, business show,
 * last update and version). The server sends the owner and background ids under both userid and
 * userId, backgroundid and backgroundId; the camel-case keys are read here.
 */
public class CardInfo {
	private String uuid;
	private String userId;
	private String headimgurl;
	private String backgroundId;
	private String backgroundurl;
	private String cardstyleid;
	private String lastupdate;
	private String version;
	private String yzxid;

	public String getUuid() {
		return uuid;
	}
	public String getUserId() {
		return userId;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public String getBackgroundId() {
		return backgroundId;
	}
	public String getBackgroundurl() {
		return backgroundurl;
	}
	public String getCardstyleid() {
		return cardstyleid;
	}
	public String getLastupdate() {
		return lastupdate;
	}
	public String getVersion() {
		return version;
	}
	public String getYzxid() {
		return yzxid;
	}
}
