/*
 * Carries the result of a backup content query: an error code, an error message and a list of
 * Backupcontentobj entries. Getters and setters read and replace each field, and toString joins
 * all three, with the list printed through its own toString.
 */
package com.telvano.contactcard.bean.backup.response;

import com.telvano.contactcard.bean.backup.Backupcontentobj;

import java.util.ArrayList;

/**
 * <ul>
 * <b>query备份contacts接口返回结果实体</b>
 * </ul>
 */
public class QueryBackupContentResult {
	private int														errorcode;
	private String												errormessage;
	private ArrayList<Backupcontentobj>		backupcontent;
	
	/**
	 * The only constructor is private, so other classes cannot create instances with new; its
	 * backupList argument becomes the backupcontent field.
	 */
	private QueryBackupContentResult(int errorcode,
			String errormessage, ArrayList<Backupcontentobj> backupList) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.backupcontent = backupList;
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
	 * @return backupcontent
	 */
	public ArrayList<Backupcontentobj> getBackupcontent() {
		return backupcontent;
	}

	/**
	 * @param backupcontent
	 *            要设置的 backupcontent
	 */
	public void setBackupcontent(ArrayList<Backupcontentobj> backupcontent) {
		// Stores the given list reference itself, so later changes to that list show through
		// getBackupcontent.
		this.backupcontent = backupcontent;
	}

	@Override
	public String toString() {
		return "QueryBackupContentResult [errorcode=" + errorcode
				+ ", errormessage=" + errormessage + ", backupcontent="
				+ backupcontent + "]";
	}
	
	
}
