/*
 * Extends UserInfo with an int status. The copying constructor passes direct, nickname, head url,
 * user and uuid from an existing UserInfo to the parent constructor, then stores the status.
 */
package com.telvano.contactcard.bean;

public class UserInfoStatus extends UserInfo {
	private static final long serialVersionUID = 1L;
	private int status;

	/**
	 * userinfo must not be null, because its getters are called in the super call before anything
	 * else runs.
	 */
	public UserInfoStatus(UserInfo userinfo, int status) {
		super(userinfo.getDirect(), userinfo.getNickname(), userinfo
				.getHeadurl(), userinfo.getUser(), userinfo.getUuid());
		this.status = status;
	}

	public UserInfoStatus() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the class constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "UserInfoList [status=" + status + ", getDirect()="
				+ getDirect() + ", getNickname()=" + getNickname()
				+ ", getHeadurl()=" + getHeadurl() + ", getUser()=" + getUser()
				+ ", getUuid()=" + getUuid() + ", toString()="
				+ super.toString() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + "]";
	}

}
