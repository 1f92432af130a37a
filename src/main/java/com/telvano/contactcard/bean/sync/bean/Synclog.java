/*
 * One sync log entry: a my-card flag, an operation type, a card uuid and the card content, all
 * kept as Strings without checks.
 */
package com.telvano.contactcard.bean.sync.bean;

/**
 *同步日志对象 
 */
public class Synclog {
	
	// 是否是自己的名片
	private String ismycard;
	// 操作类型
	private String opttype;
	// 卡片的唯一标识
	private String carduuid;
	// 卡片内容
	private String card;
	
	public Synclog() {
		super();
	}
	/**
	 * All four arguments are Strings taken by position, so the compiler does not catch a swapped
	 * order; opttype comes second, between ismycard and carduuid.
	 */
	public Synclog(String ismycard, String opttype, String carduuid,
			String card) {
		super();
		this.ismycard = ismycard;
		this.opttype = opttype;
		this.carduuid = carduuid;
		this.card = card;
	}
	public String getIsmycard() {
		return ismycard;
	}
	public void setIsmycard(String ismycard) {
		this.ismycard = ismycard;
	}
	public String getOpttype() {
		return opttype;
	}
	public void setOpttype(String opttype) {
		this.opttype = opttype;
	}
	public String getCarduuid() {
		return carduuid;
	}
	public void setCarduuid(String carduuid) {
		this.carduuid = carduuid;
	}
	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}
	@Override
	public String toString() {
		return "Synclog [ismycard=" + ismycard + ", opttype=" + opttype
				+ ", carduuid=" + carduuid + ", card=" + card + "]";
	}
	
}
