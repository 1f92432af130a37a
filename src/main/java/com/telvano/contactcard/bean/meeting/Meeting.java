package com.telvano.contactcard.bean.meeting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议 实体类: a meeting of the user (id, name, place, start and end time in seconds, cover
 * picture). One row of the MyMeeting table and one entry of the meetinglist of the server reply.
 */
public class Meeting implements Parcelable {
	private String mid;
	private String meetingname;
	private String meetingaddress;
	private String starttime;
	private String endtime;
	private String meetingcoverurl;

	public Meeting() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private Meeting(Parcel in) {
		mid = in.readString();
		meetingname = in.readString();
		meetingaddress = in.readString();
		starttime = in.readString();
		endtime = in.readString();
		meetingcoverurl = in.readString();
	}

	public static final Creator<Meeting> CREATOR = new Creator<Meeting>() {
		@Override
		public Meeting createFromParcel(Parcel in) {
			return new Meeting(in);
		}

		@Override
		public Meeting[] newArray(int size) {
			return new Meeting[size];
		}
	};

	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getMeetingname() {
		return meetingname;
	}
	public void setMeetingname(String meetingname) {
		this.meetingname = meetingname;
	}
	public String getMeetingaddress() {
		return meetingaddress;
	}
	public void setMeetingaddress(String meetingaddress) {
		this.meetingaddress = meetingaddress;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getMeetingcoverurl() {
		return meetingcoverurl;
	}
	public void setMeetingcoverurl(String meetingcoverurl) {
		this.meetingcoverurl = meetingcoverurl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mid);
		dest.writeString(meetingname);
		dest.writeString(meetingaddress);
		dest.writeString(starttime);
		dest.writeString(endtime);
		dest.writeString(meetingcoverurl);
	}
}
