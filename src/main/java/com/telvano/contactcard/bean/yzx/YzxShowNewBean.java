package com.telvano.contactcard.bean.yzx;

/**
 * 商务秀展示 实体类 (cached): one business show of a saved card, with the card uuid, owner picture,
 * name and company, the show link, its update time in seconds, views, likes, type name, new flag
 * and cover picture.
 */
public class YzxShowNewBean {
	private String uuid;
	private String head;
	private String name;
	private String company;
	private String yzxid;
	private String date;
	private String view;
	private String like;
	private String typeName;
	private String isnew;
	private String cover;

	public YzxShowNewBean(String uuid, String head, String name, String company, String yzxid,
			String date, String view, String like, String typeName, String isnew, String cover) {
		super();
		this.uuid = uuid;
		this.head = head;
		this.name = name;
		this.company = company;
		this.yzxid = yzxid;
		this.date = date;
		this.view = view;
		this.like = like;
		this.typeName = typeName;
		this.isnew = isnew;
		this.cover = cover;
	}

	public String getHead() {
		return head;
	}
	public String getName() {
		return name;
	}
	public String getCompany() {
		return company;
	}
	public String getYzxid() {
		return yzxid;
	}
	public String getDate() {
		return date;
	}
	public String getView() {
		return view;
	}
	public String getLike() {
		return like;
	}
	public String getIsnew() {
		return isnew;
	}
	public String getCover() {
		return cover;
	}
}
