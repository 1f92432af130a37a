/*
 * Links one card to one remark by their ids, next to the link row's own id; the only constructor
 * is private, so code outside this class cannot create instances with new.
 */
package com.telvano.contactcard.bean;

/**
 * 
 * @Description 名片与备注的关联表
 * 
 */
public class RCardRemark {
	private int id;
	private int cardid;
	private int remarkid;

	private RCardRemark(int id, int cardid, int remarkid) {
		this.id = id;
		this.cardid = cardid;
		this.remarkid = remarkid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCardid() {
		return cardid;
	}

	public void setCardid(int cardid) {
		this.cardid = cardid;
	}

	public int getRemarkid() {
		return remarkid;
	}

	public void setRemarkid(int remarkid) {
		this.remarkid = remarkid;
	}

	@Override
	public String toString() {
		return "RCardRemark [id=" + id + ", cardid=" + cardid + ", remarkid="
				+ remarkid + "]";
	}

}
