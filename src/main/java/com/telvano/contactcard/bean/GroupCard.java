/*
 * Pairs a name with a card id, a group id and a boolean flag. The first getPingyin call turns the
 * name into a key through PinYinUtils and caches it in a field, so later calls return the stored
 * value.
 */
package com.telvano.contactcard.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telvano.contactcard.utils.PinYinUtils;

public class GroupCard implements Parcelable {
    private String name;
    private long cardId;
    private long groupid;
    private boolean status; // 状态，是设置为快速联系人，还是取消快速联系人，bool类型字段，true:代表设置为快速联系人，false:代表不设置为快速联系人
    private String pingyin;

    /**
     * Takes groupid before cardId, the reverse of the field order; both are long, so a swap
     * compiles silently.
     */
    public GroupCard(String name, long groupid, long cardId, boolean status) {
        super();
        this.name = name;
        this.groupid = groupid;
        this.cardId = cardId;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGroupid() {
    	 return groupid;
    }

    public void setGroupid(long groupid) {
    	this.groupid = groupid;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * A null or empty name yields "~", otherwise the converted name. The cache is never reset, so
     * a setName after the first call keeps the old key.
     */
    public String getPingyin() {
        if (pingyin == null) {
            if (!TextUtils.isEmpty(name)) {
                pingyin = PinYinUtils.getPinyin(name);
            } else {
                pingyin = "~";
            }
        }
        return pingyin;
    }
    @Override
    public String toString() {
        // pingyin prints as null until getPingyin has run once.
        return "GroupCard [name=" + name + ", cardId=" + cardId + ", status="
                + status + ", pingyin=" + pingyin + ", groupid=" + groupid +"]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {

    }

}
