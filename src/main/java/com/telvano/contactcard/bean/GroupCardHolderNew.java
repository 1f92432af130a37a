package com.telvano.contactcard.bean;

import android.os.Parcel;

/**
 * 分组中的名片 实体类: a card in a group list. It is a CardHolderDelete (id, picture, status, name,
 * company, phone, pinyin of the name) plus the group id and the business show link of the card.
 */
public class GroupCardHolderNew extends CardHolderDelete {

	// 分组ID
	private int groupId;
	// 商务展示地址
	private String yzxurl;

	public GroupCardHolderNew() {

	}

	public GroupCardHolderNew(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel below writes them. The pinyin is not
	 * carried; getPingyin computes it again from the name.
	 */
	private GroupCardHolderNew(Parcel in) {
		set_id(in.readInt());
		setHeadimgurl(in.readString());
		setStatus(in.readInt());
		setName(in.readString());
		setCompany(in.readString());
		setPhone(in.readString());
		setUuid(in.readString());
		groupId = in.readInt();
		yzxurl = in.readString();
	}

	public static final Creator<GroupCardHolderNew> CREATOR = new Creator<GroupCardHolderNew>() {
		@Override
		public GroupCardHolderNew createFromParcel(Parcel in) {
			return new GroupCardHolderNew(in);
		}

		@Override
		public GroupCardHolderNew[] newArray(int size) {
			return new GroupCardHolderNew[size];
		}
	};

	public int getGroupId() {
		return groupId;
	}

	public String getYzxurl() {
		return yzxurl;
	}

	public void setYzxurl(String yzxurl) {
		this.yzxurl = yzxurl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: _id, headimgurl, status, name, company,
		// phone, uuid, groupId, yzxurl.
		dest.writeInt(get_id());
		dest.writeString(getHeadimgurl());
		dest.writeInt(getStatus());
		dest.writeString(getName());
		dest.writeString(getCompany());
		dest.writeString(getPhone());
		dest.writeString(getUuid());
		dest.writeInt(groupId);
		dest.writeString(yzxurl);
	}

}
