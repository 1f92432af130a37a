/*
 * Carries the four Yzxinfo values plus an int status. Status is the only value that can change
 * after construction.
 */
package com.telvano.contactcard.bean.yzx;

/**
 * A Yzxinfo in the show list, with its selection status.
 */
public class Yzxinfo2 {
	private String id;
	private int edittime;
	private String name;
	private String dtype;
	private int status;

	public Yzxinfo2(String id, int edittime, String name, String dtype, int status) {
		super();
		this.id = id;
		this.edittime = edittime;
		this.name = name;
		this.dtype = dtype;
		this.status = status;
	}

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
	public int getStatus() {
		return status;
	}
	/**
	 * Any int is accepted; nothing here limits its range.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
