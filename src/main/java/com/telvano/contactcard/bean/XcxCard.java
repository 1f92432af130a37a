/*
 * One card in the card folder: two int flags, ismycard and opttype, and the card itself as a
 * String. The three constructors set nothing, only the two ints, or all three. card stays null
 * unless it is passed in or set.
 */
package com.telvano.contactcard.bean;

/**
 * 
 * @Description 名片夹名片的信息的封装类
 * 
 */
public class XcxCard {
	private int ismycard;
	private int opttype;
	/**
	 * Kept as one String; this class does not parse it.
	 */
	private String card;

	public XcxCard() {
		super();
	}

	public XcxCard(int ismycard, int opttype) {
		super();
		this.ismycard = ismycard;
		this.opttype = opttype;
	}

	public XcxCard(int ismycard, int opttype, String card) {
		super();
		this.ismycard = ismycard;
		this.opttype = opttype;
		this.card = card;
	}

	public int getIsmycard() {
		return ismycard;
	}

	public void setIsmycard(int ismycard) {
		this.ismycard = ismycard;
	}

	public int getOpttype() {
		return opttype;
	}

	public void setOpttype(int opttype) {
		this.opttype = opttype;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	@Override
	public String toString() {
		return "XcxCard [ismycard=" + ismycard + ", opttype=" + opttype
				+ ", card=" + card + "]";
	}

}
