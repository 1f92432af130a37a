package com.telvano.contactcard.bean;

/**
 * A card to export as vCard: card id, name, company and phone, with the same names as in
 * CardHolderDelete.
 */
public class VCard {

	// 名片ID
	private int _id;
	private String name;
	private String company;
	private String phone;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
