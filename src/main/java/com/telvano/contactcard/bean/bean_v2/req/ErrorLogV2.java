/*
 * Bundles two identifying strings, a systime string and a java.io.File reference into one mutable
 * object. It only stores the File and never opens it, reads it or checks that it exists.
 */
package com.telvano.contactcard.bean.bean_v2.req;

import java.io.File;

/**
 * 错误日志实体类V2
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class ErrorLogV2 {
	private String appid;
	private String uid;
	/**
	 * Keeps the caller's File reference itself; setErrfile replaces it, and null is accepted.
	 */
	private File errfile;
	private String systime;
	public ErrorLogV2() {
		super();
	}
	public ErrorLogV2(String appid, String uid, File errfile, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.errfile = errfile;
		this.systime = systime;
	}
	
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public File getErrfile() {
		return errfile;
	}
	public void setErrfile(File errfile) {
		this.errfile = errfile;
	}
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	/**
	 * String concatenation calls File.toString, so the output shows the file's path, or "null"
	 * when no file was set.
	 */
	@Override
	public String toString() {
		return "ErrorLogV2 [appid=" + appid + ", uid=" + uid + ", errfile="
				+ errfile + ", systime=" + systime + "]";
	}
	
	
}
