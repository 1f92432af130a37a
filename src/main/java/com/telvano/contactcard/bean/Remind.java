/*
 * Describes one reminder: a theme, creation and reminder times held as ints, a location
 * description with two double coordinates, and two int flags, ismessage and status. It implements
 * Serializable with a fixed serialVersionUID, so it can go through Java object serialization. The
 * full constructor sets every field except id. The no-arg constructor leaves all fields at their
 * defaults.
 */
package com.telvano.contactcard.bean;

import java.io.Serializable;

/**
 * 
 * @Description 提醒数据结构
 * 
 */
public class Remind implements Serializable {
	/**
	 * Pinned to 1 so the stream version check does not depend on a hash computed from the class
	 * shape; adding or removing fields keeps the same id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Neither constructor assigns it, so it stays 0 until setId is called.
	 */
	private int id;
	private String theme;
	/**
	 * Both times are int, so no value above Integer.MAX_VALUE can be held here or passed to the
	 * setters.
	 */
	private int createtime;
	private int remindtime;
	private String locationdescription;
	private double locationlongitude;
	private double locationlantitude;
	/**
	 * ismessage and status are plain ints; this class puts no range on either one.
	 */
	private int ismessage;
	private int status;

	public Remind(String theme, int createtime, int remindtime,
			String locationdescription, double locationlongitude,
			double locationlantitude, int ismessage, int status) {
		super();
		this.theme = theme;
		this.createtime = createtime;
		this.remindtime = remindtime;
		this.locationdescription = locationdescription;
		this.locationlongitude = locationlongitude;
		this.locationlantitude = locationlantitude;
		this.ismessage = ismessage;
		this.status = status;
	}

	public Remind() {
		super();
	}

	@Override
	public String toString() {
		// The id is not part of the printed text.
		return "Remind [theme=" + theme + ", createtime=" + createtime
				+ ", remindtime=" + remindtime + ", locationdescription="
				+ locationdescription + ", locationlongitude="
				+ locationlongitude + ", locationlantitude="
				+ locationlantitude + ", ismessage=" + ismessage + ", status="
				+ status + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public int getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(int remindtime) {
		this.remindtime = remindtime;
	}

	public String getLocationdescription() {
		return locationdescription;
	}

	public void setLocationdescription(String locationdescription) {
		this.locationdescription = locationdescription;
	}

	public double getLocationlongitude() {
		return locationlongitude;
	}

	public void setLocationlongitude(double locationlongitude) {
		this.locationlongitude = locationlongitude;
	}

	public double getLocationlantitude() {
		return locationlantitude;
	}

	public void setLocationlantitude(double locationlantitude) {
		this.locationlantitude = locationlantitude;
	}

	public int getIsmessage() {
		return ismessage;
	}

	public void setIsmessage(int ismessage) {
		this.ismessage = ismessage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
