package com.telvano.contactcard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A phone-book contact (name, phone numbers, pinyin of the name), also a person to remind (one row
 * of the remindman table, with the id of its reminder).
 */
public class Contact implements Parcelable {
    private int id;
    private String name;
    private List<String> phones;
    private String pingyin;
    private int remindid;
    private int status;

    public Contact() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Contact(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phones = in.createStringArrayList();
        pingyin = in.readString();
        remindid = in.readInt();
        status = in.readInt();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public String getPingyin() {
        return pingyin;
    }

    public void setPingyin(String pingyin) {
        this.pingyin = pingyin;
    }

    public int getRemindid() {
        return remindid;
    }

    public void setRemindid(int remindid) {
        this.remindid = remindid;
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
        // The order must match the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeStringList(phones);
        dest.writeString(pingyin);
        dest.writeInt(remindid);
        dest.writeInt(status);
    }
}
