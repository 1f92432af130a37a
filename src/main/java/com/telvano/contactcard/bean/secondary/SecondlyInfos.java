/*
 * Pairs a fixed text with a selection flag; after construction, only the flag can change, through
 * setStatus.
 */
package com.telvano.contactcard.bean.secondary;

/**
 * 名称：二级信息实体类
 * 属性：信息内容和是否选中
 */
public class SecondlyInfos {
	//信息内容
	private String info;
	//是否选中
	private boolean status;

	public SecondlyInfos(String info, boolean status) {
		super();
		this.info = info;
		this.status = status;
	}
	public String getInfo() {
		return info;
	}
	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
}
