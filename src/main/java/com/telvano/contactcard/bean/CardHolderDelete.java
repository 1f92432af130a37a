/*
 * Carries a card summary between Android components as a Parcelable: id, head image, status, name,
 * company, phone, uuid and a pinyin form of the name. The parcel is read back by position, so
 * writeToParcel and the private Parcel constructor must list the fields in the same order and with
 * the same types. The framework rebuilds instances through CREATOR.
 */
package com.telvano.contactcard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvano.contactcard.utils.PinYinUtils;

/**
 * 远程删除名片 实体类
 */
public class CardHolderDelete implements Parcelable {

	// 名片ID
	private int _id;
	// 名片头像地址
	private String headimgurl;
	// 状态
	private int status;

	private String name;
	private String pingyin;
	private String company;
	private String phone;
	private String uuid;


	public CardHolderDelete() {

	}

	/**
	 * Leaves uuid and pingyin null; the seven-argument form also sets the uuid.
	 */
	public CardHolderDelete(int _id, String headimgurl, int status,
			String name, String company, String phone) {
		super();
		this._id = _id;
		this.headimgurl = headimgurl;
		this.status = status;
		this.name = name;
		this.company = company;
		this.phone = phone;

	}

	public CardHolderDelete(int _id, String headimgurl, int status,
			String name, String company, String phone,String uuid) {
		super();
		this._id = _id;
		this.headimgurl = headimgurl;
		this.status = status;
		this.name = name;
		this.company = company;
		this.phone = phone;
		this.uuid = uuid;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: an int, a string, an int,
	 * then five strings. A new field has to go at the same position in both places.
	 */
	private CardHolderDelete(Parcel in) {
		_id = in.readInt();
		headimgurl = in.readString();
		status = in.readInt();
		name = in.readString();
		company = in.readString();
		phone = in.readString();
		pingyin = in.readString();
		uuid = in.readString();
	}

	public static final Creator<CardHolderDelete> CREATOR = new Creator<CardHolderDelete>() {
		@Override
		public CardHolderDelete createFromParcel(Parcel in) {
			return new CardHolderDelete(in);
		}

		@Override
		public CardHolderDelete[] newArray(int size) {
			return new CardHolderDelete[size];
		}
	};


	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Computed once from name and cached, and a value received through the parcel is kept as it
	 * is. When name is the empty string, no conversion is attempted and the field stays as it was.
	 */
	public String getPingyin(){
		if (pingyin == null && !"".equals(name))
			pingyin = PinYinUtils.getPinyin(name);

		return pingyin;
	}

	@Override
	public String toString() {
		return "CardHolderDelete [_id=" + _id + ", headimgurl="
				+ headimgurl + ", status=" + status + ", name=" + name
				+", company=" + company + ",uuid="+uuid+"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(headimgurl);
		dest.writeInt(status);
		dest.writeString(name);
		dest.writeString(company);
		dest.writeString(phone);
		// pingyin is written even if it was never computed. In that case the receiver gets null
		// and computes the value from name on first use.
		dest.writeString(pingyin);
		dest.writeString(uuid);
	}

}
