package com.telvano.contactcard.bean.yzx;

/**
 * 商务秀展示 实体类: one business show as handed to the web page as JSON (owner picture, name,
 * company, date, views, likes, show id, cover picture, new flag).
 */
public class YzxShowBean {
	private String head;
	private String name;
	private String company;
	private String date;
	private String view;
	private String like;
	private String yzxid;
	private String cover;
	private String isnew;

	public void setHead(String head) {
		this.head = head;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setView(String view) {
		this.view = view;
	}
	public void setLike(String like) {
		this.like = like;
	}
	public void setYzxid(String yzxid) {
		this.yzxid = yzxid;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
}
