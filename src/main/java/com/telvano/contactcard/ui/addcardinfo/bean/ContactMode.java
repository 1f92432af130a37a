/*
 * Mutable holder for five values: a name string, three integer codes and a boolean flag. They are
 * set through the constructor or the setters and read back unchanged, and nothing here checks the
 * range of any value.
 */
package com.telvano.contactcard.ui.addcardinfo.bean;

public class ContactMode {
	private String itemname_cn;
	private int showtype;
	private int issysdef;
	private int itemtype;
	private boolean flag;

	public ContactMode(String itemname_cn, int showtype, int issysdef,
			int itemtype, boolean flag) {
		super();
		this.itemname_cn = itemname_cn;
		this.showtype = showtype;
		this.issysdef = issysdef;
		this.itemtype = itemtype;
		this.flag = flag;
	}

	public String getItemname_cn() {
		return itemname_cn;
	}

	public void setItemname_cn(String itemname_cn) {
		this.itemname_cn = itemname_cn;
	}

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public int getIssysdef() {
		return issysdef;
	}

	public void setIssysdef(int issysdef) {
		this.issysdef = issysdef;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public boolean getFlag() {
		return this.flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		// All five fields are printed in declaration order, so this string shows the complete
		// state of the object.
		return "ContactMode [itemname_cn=" + itemname_cn + ", showtype="
				+ showtype + ", issysdef=" + issysdef + ", itemtype="
				+ itemtype + ", flag=" + flag + "]";
	}

}
