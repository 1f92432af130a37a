/*
 * Pairs the previous anchor value with a list of Synclog entries; both are passed in and returned
 * as given.
 */
package com.telvano.contactcard.bean.sync.bean;

import java.util.List;

public class Synclogwithanchor {
	
	// 上次锚点
	private String lastanchor;
	// 同步日志
	private List<Synclog> synclog;
	
	public Synclogwithanchor() {
		super();
	}
	/**
	 * The list is stored by reference, so later changes to the caller's list show up here.
	 */
	public Synclogwithanchor(String lastanchor, List<Synclog> synclog) {
		super();
		this.lastanchor = lastanchor;
		this.synclog = synclog;
	}
	public String getLastanchor() {
		return lastanchor;
	}
	public void setLastanchor(String lastanchor) {
		this.lastanchor = lastanchor;
	}
	public List<Synclog> getSynclog() {
		return synclog;
	}
	public void setSynclog(List<Synclog> synclog) {
		this.synclog = synclog;
	}
	@Override
	public String toString() {
		return "Synclogwithanchor [lastanchor=" + lastanchor + ", synclog="
				+ synclog + "]";
	}
}
