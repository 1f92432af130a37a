package com.telvano.contactcard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvano.contactcard.utils.PinYinUtils;

/**
 * A group offered in the "move to group" list: group id, group name and selection status (-1 =
 * not selected).
 */
public class NotGroups implements Parcelable {
    private int groupId;
    private String groupName;
    private String pingyin;
    private int status;

    public NotGroups(int groupId, String groupName, int status) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.status = status;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private NotGroups(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        pingyin = in.readString();
        status = in.readInt();
    }

    public static final Creator<NotGroups> CREATOR = new Creator<NotGroups>() {
        @Override
        public NotGroups createFromParcel(Parcel in) {
            return new NotGroups(in);
        }

        @Override
        public NotGroups[] newArray(int size) {
            return new NotGroups[size];
        }
    };

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Computed lazily from groupName and cached. PinYinUtils gives "~" for a null or empty name,
     * so the result is never null.
     */
    public String getPingyin() {
        if (pingyin == null)
            pingyin = PinYinUtils.getPinyin(groupName);
        return pingyin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeString(pingyin);
        dest.writeInt(status);
    }
}
