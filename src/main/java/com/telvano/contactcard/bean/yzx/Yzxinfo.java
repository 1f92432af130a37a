package com.telvano.contactcard.bean.yzx;

/**
 * One business show of a server reply: its id, last edit time in seconds, name and the editor it
 * was made with (dtype "1" = on a PC, "2" = the web editor).
 */
public class Yzxinfo {
	private String id;
	private int edittime;
	private String name;
	private String dtype;

	public String getId() {
		return id;
	}
	public int getEdittime() {
		return edittime;
	}
	public String getName() {
		return name;
	}
	public String getDtype() {
		return dtype;
	}
}
