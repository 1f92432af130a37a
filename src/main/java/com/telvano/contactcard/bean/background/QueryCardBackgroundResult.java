package com.telvano.contactcard.bean.background;

import java.util.ArrayList;

/** 
* @ClassName: QueryCardBackgroundResult 
* @Description: 名片背景的返回结果实体
* 
*/
public class QueryCardBackgroundResult {
	
	private int errorcode;
	private String errormessage;
	/**
	 * The constructor and setter store this list by reference, and the getter returns that same
	 * list. It stays null unless one of them sets it.
	 */
	private ArrayList<Backgroundinfo> background;
	
	/**
	 * Leaves errorcode at 0 and errormessage and background null until the setters fill them.
	 */
	public QueryCardBackgroundResult() {
		super();
	}

	/**
	 * @param errorcode
	 * @param errormessage
	 * @param background
	 */
	public QueryCardBackgroundResult(int errorcode, String errormessage,
			ArrayList<Backgroundinfo> background) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.background = background;
	}

	/**
	 * @return the errorcode
	 */
	public int getErrorcode() {
		return errorcode;
	}

	/**
	 * @param errorcode the errorcode to set
	 */
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	/**
	 * @return the errormessage
	 */
	public String getErrormessage() {
		return errormessage;
	}

	/**
	 * @param errormessage the errormessage to set
	 */
	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

	/**
	 * @return the background
	 */
	public ArrayList<Backgroundinfo> getBackground() {
		return background;
	}

	/**
	 * @param background the background to set
	 */
	public void setBackground(ArrayList<Backgroundinfo> background) {
		this.background = background;
	}

	@Override
	public String toString() {
		return "QueryCardBackgroundResult [errorcode=" + errorcode
				+ ", errormessage=" + errormessage + ", background="
				+ background + "]";
	}
	
	
}
