package com.telvano.contactcard.bean;

import java.io.Serializable;

/**
 * A person taking part in a card exchange: direction of the exchange, nickname,
 * picture url, XMPP user name and the uuid of the card offered. The field names are the JSON keys
 * of the exchange server's user lists.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int direct;
	private String nickname;
	private String headurl;
	private String user;
	private String uuid;

	public UserInfo() {
	}

	public UserInfo(int direct, String nickname, String headurl, String user, String uuid) {
		this.direct = direct;
		this.nickname = nickname;
		this.headurl = headurl;
		this.user = user;
		this.uuid = uuid;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
