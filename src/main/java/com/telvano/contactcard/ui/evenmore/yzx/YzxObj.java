/*
 * Carries one list row: the card holder's uuid, head image url, name, company, the link to open
 * and its update time. The time stays a string because the adapter sorts by comparing strings and
 * the item holder parses it as a long for display.
 */
package com.telvano.contactcard.ui.evenmore.yzx;

public class YzxObj {

	private String uuid;
	private String head;
	private String name;
	private String company;
	private String yzxurl;
	/**
	 * Kept as read from preferences; for rows built by CircleOfYzxHolder it is never empty or "0".
	 */
	private String yzxupdatetime;

	public YzxObj() {
		super();
	}

	public YzxObj(String uuid, String head, String name, String company,
			String yzxurl, String yzxupdatetime) {
		super();
		this.uuid = uuid;
		this.head = head;
		this.name = name;
		this.company = company;
		this.yzxurl = yzxurl;
		this.yzxupdatetime = yzxupdatetime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getYzxurl() {
		return yzxurl;
	}

	public void setYzxurl(String yzxurl) {
		this.yzxurl = yzxurl;
	}

	public String getYzxupdatetime() {
		return yzxupdatetime;
	}

	public void setYzxupdatetime(String yzxupdatetime) {
		this.yzxupdatetime = yzxupdatetime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	@Override
	public String toString() {
		return "YzxObj [uuid=" + uuid + ", head=" + head + ", name=" + name
				+ ", company=" + company + ", yzxurl=" + yzxurl
				+ ", yzxupdatetime=" + yzxupdatetime + "]";
	}

}
