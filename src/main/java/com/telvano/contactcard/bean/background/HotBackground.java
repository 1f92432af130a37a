package com.telvano.contactcard.bean.background;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 热门背景的实体
 *
 */
public class HotBackground implements Parcelable {
	private String bgName1;
	private String bgName2;
	private String bgName3;
	private String bgUrl1;
	private String bgUrl2;
	private String bgUrl3;
	
	/**
	 * Reads the fields in the same order writeToParcel writes them: three names, then three URLs.
	 * Changing the order on either side alone shifts values into the wrong fields.
	 */
	public static final Parcelable.Creator<HotBackground> CREATOR = new Creator<HotBackground>() {  
		public HotBackground createFromParcel(Parcel source) {  
			HotBackground hotbg = new HotBackground();  
		    
		    // readString gives back null wherever writeString wrote null, so unset names and URLs
		    // stay null after the round trip.
		    hotbg.bgName1 = source.readString();  
		    hotbg.bgName2 = source.readString();  
		    hotbg.bgName3 = source.readString();
		    hotbg.bgUrl1 = source.readString();
		    hotbg.bgUrl2 = source.readString();
		    hotbg.bgUrl3 = source.readString();
		    
		    return hotbg;  
		}  

		@Override
		public HotBackground[] newArray(int size) {
			return new HotBackground[size];
		}
	};

	
	
	
	/**
	 * Used by createFromParcel, which fills every field right after construction; on its own it
	 * leaves all six fields null.
	 */
	public HotBackground() {
		super();
	}

	
	/**
	 * @param bgName1
	 * @param bgName2
	 * @param bgName3
	 * @param bgUrl1
	 * @param bgUrl2
	 * @param bgUrl3
	 */
	public HotBackground(String bgName1, String bgName2, String bgName3,
			String bgUrl1, String bgUrl2, String bgUrl3) {
		super();
		this.bgName1 = bgName1;
		this.bgName2 = bgName2;
		this.bgName3 = bgName3;
		this.bgUrl1 = bgUrl1;
		this.bgUrl2 = bgUrl2;
		this.bgUrl3 = bgUrl3;
	}

//	getter & setter

	
	/**
	 * @return the bgName1
	 */
	public String getBgName1() {
		return bgName1;
	}

	/**
	 * @param bgName1 the bgName1 to set
	 */
	public void setBgName1(String bgName1) {
		this.bgName1 = bgName1;
	}

	/**
	 * @return the bgName2
	 */
	public String getBgName2() {
		return bgName2;
	}

	/**
	 * @param bgName2 the bgName2 to set
	 */
	public void setBgName2(String bgName2) {
		this.bgName2 = bgName2;
	}

	/**
	 * @return the bgName3
	 */
	public String getBgName3() {
		return bgName3;
	}

	/**
	 * @param bgName3 the bgName3 to set
	 */
	public void setBgName3(String bgName3) {
		this.bgName3 = bgName3;
	}

	/**
	 * @return the bgUrl1
	 */
	public String getBgUrl1() {
		return bgUrl1;
	}

	/**
	 * @param bgUrl1 the bgUrl1 to set
	 */
	public void setBgUrl1(String bgUrl1) {
		this.bgUrl1 = bgUrl1;
	}

	/**
	 * @return the bgUrl2
	 */
	public String getBgUrl2() {
		return bgUrl2;
	}

	/**
	 * @param bgUrl2 the bgUrl2 to set
	 */
	public void setBgUrl2(String bgUrl2) {
		this.bgUrl2 = bgUrl2;
	}

	/**
	 * @return the bgUrl3
	 */
	public String getBgUrl3() {
		return bgUrl3;
	}

	/**
	 * @param bgUrl3 the bgUrl3 to set
	 */
	public void setBgUrl3(String bgUrl3) {
		this.bgUrl3 = bgUrl3;
	}


	

	@Override
	public String toString() {
		return "HotBackground [bgName1=" + bgName1 + ", bgName2=" + bgName2
				+ ", bgName3=" + bgName3 + ", bgUrl1=" + bgUrl1 + ", bgUrl2="
				+ bgUrl2 + ", bgUrl3=" + bgUrl3 + "]";
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors, which fits since only strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with createFromParcel; a field added here needs a
        // matching read at the same position there.
        dest.writeString(bgName1);  
        dest.writeString(bgName2);  
        dest.writeString(bgName3);
        dest.writeString(bgUrl1);
        dest.writeString(bgUrl2);
        dest.writeString(bgUrl3);
	}
}
