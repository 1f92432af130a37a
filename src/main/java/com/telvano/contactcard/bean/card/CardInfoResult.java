/*
 * Pairs an int errorcode and a String errormessage with a CardInfo object as one result value,
 * readable and writable through getters and setters.
 */
package com.telvano.contactcard.bean.card;

public class CardInfoResult {
	private int errorcode;       
	private String errormessage; 
	private CardInfo cardinfo;
	/**
	 * With this constructor, errorcode starts at 0 (the int default), while errormessage and
	 * cardinfo start null.
	 */
	public CardInfoResult() {
		super();
	}
	public CardInfoResult(int errorcode, String errormessage, CardInfo cardinfo) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.cardinfo = cardinfo;
	}
	public int getErrorcode() {
		return errorcode;
	}
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	public String getErrormessage() {
		return errormessage;
	}
	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}
	public CardInfo getCardinfo() {
		return cardinfo;
	}
	public void setCardinfo(CardInfo cardinfo) {
		this.cardinfo = cardinfo;
	}
	/**
	 * cardinfo is rendered through its own toString, or as "null" when unset.
	 */
	@Override
	public String toString() {
		return "CardInfoResult [errorcode=" + errorcode + ", errormessage="
				+ errormessage + ", cardinfo=" + cardinfo + "]";
	}
	
}
