package com.telvano.contactcard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A scanned-image card item: a type code, its description and its value (the image url). Same
 * shape as MyItemCardGson. A list of them goes into an Intent with putExtra and is read back
 * with getParcelableArrayListExtra, hence both Serializable and Parcelable.
 */
public class ItemBean implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String typedescription; // 描述
    private String value; // 值

    public ItemBean(int type, String typedescription, String value) {
        super();
        this.type = type;
        this.typedescription = typedescription;
        this.value = value;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private ItemBean(Parcel in) {
        type = in.readInt();
        typedescription = in.readString();
        value = in.readString();
    }

    public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
        @Override
        public ItemBean createFromParcel(Parcel in) {
            return new ItemBean(in);
        }

        @Override
        public ItemBean[] newArray(int size) {
            return new ItemBean[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getTypedescription() {
        return typedescription;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(typedescription);
        dest.writeString(value);
    }
}
