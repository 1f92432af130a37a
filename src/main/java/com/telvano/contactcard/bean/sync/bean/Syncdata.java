/*
 * Carries one card's sync payload, a my-card flag, the card uuid and the card content, all as
 * Strings. It can be passed between Android components as a Parcelable: writeToParcel writes the
 * three strings and CREATOR rebuilds an object from them.
 */
package com.telvano.contactcard.bean.sync.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Syncdata implements Parcelable{
	// 是否是自己的名片
	private String ismycard;
	// 卡片的唯一标识
	private String carduuid;
	// 卡片内容
	private String card;
	
	public Syncdata() {
		super();
	}
	public Syncdata(String ismycard, String carduuid, String card) {
		super();
		this.ismycard = ismycard;
		this.carduuid = carduuid;
		this.card = card;
	}
	public String getIsmycard() {
		return ismycard;
	}
	public void setIsmycard(String ismycard) {
		this.ismycard = ismycard;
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
		return "Syncdata [ismycard=" + ismycard + ", carduuid=" + carduuid
				+ ", card=" + card + "]";
	}
	/**
	 * Returns 0 because the object holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order ismycard, carduuid, card must match the read order in createFromParcel;
		// changing one side without the other shifts every field.
		dest.writeString(ismycard);
		dest.writeString(carduuid);
		dest.writeString(card);
	}

	/**
	 * Android looks this field up by the name CREATOR, so it must stay public, static and final.
	 */
	public static final Parcelable.Creator<Syncdata> CREATOR = new Parcelable.Creator<Syncdata>() {
		@Override
		public Syncdata createFromParcel(Parcel source) {
			String ismycard = source.readString();
			String carduuid = source.readString();
			String card = source.readString();
			return new Syncdata(ismycard, carduuid, card);
		}

		@Override
		public Syncdata[] newArray(int size) {
			return new Syncdata[size];
		}
	};

}
