/*
 * Extends the card summary with a uuid and a last-update time stored in this subclass. Its uuid
 * getter and setter override the parent's and use this class's own field.
 */
package com.telvano.contactcard.bean;

/**
 * 现场交换名片集合Bean实体类
 * 
 */

public class CardHolderSpot extends CardHolderDelete {
	// 名片UUID
	private String uuid;
	// 最新更新时间
	private long lastupdate;
	public CardHolderSpot() {
		super();
	}

	public CardHolderSpot(String uuid, long lastupdate) {
		super();
		this.uuid = uuid;
		this.lastupdate = lastupdate;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(long lastupdate) {
		this.lastupdate = lastupdate;
	}

}
