/*
 * Carries the result of a backup list query: an error code, an error message and a list of
 * Backupinfo records. Its public constructor sets all three fields at once, each field has a
 * getter and setter, and toString prints them together.
 */
package com.telvano.contactcard.bean.backup.response;

import com.telvano.contactcard.bean.backup.Backupinfo;

import java.util.ArrayList;

/**
 * <ul>
 * <b>query备份列表接口返回结果实体</b>
 * </ul>
 */
public class QueryBackupListResult {
	private int											errorcode;
	private String									errormessage;
	private ArrayList<Backupinfo>		backupinfolist;
	
	/**
	 * There is no no-argument constructor, so every instance built with new must be given all
	 * three values.
	 */
	public QueryBackupListResult(int errorcode, String errormessage,
			ArrayList<Backupinfo> backupinfolist) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.backupinfolist = backupinfolist;
	}


	/**
	 * @return errorcode
	 */
	public int getErrorcode() {
		return errorcode;
	}

	/**
	 * @param errorcode
	 *            要设置的 errorcode
	 */
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	/**
	 * @return errormessage
	 */
	public String getErrormessage() {
		return errormessage;
	}

	/**
	 * @param errormessage
	 *            要设置的 errormessage
	 */
	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

	/**
	 * @return backupinfolist
	 */
	public ArrayList<Backupinfo> getBackupinfolist() {
		return backupinfolist;
	}

	/**
	 * @param backupinfolist
	 *            要设置的 backupinfolist
	 */
	public void setBackupinfolist(
			ArrayList<Backupinfo> backupinfolist) {
		// Keeps the caller's list object rather than a copy, and a null argument stays null.
		this.backupinfolist = backupinfolist;
	}


	@Override
	public String toString() {
		return "QueryBackupListResult [errorcode=" + errorcode
				+ ", errormessage=" + errormessage + ", backupinfolist="
				+ backupinfolist + "]";
	}
	
	
}
