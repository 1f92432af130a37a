package com.telvano.contactcard.bean;

/**
 * 分组 实体类: a card-holder group with its name, its member count (as text) and its id.
 */
public class Group {
    private String groupName;
    private String count;
    private int groupId;

    public Group(String groupName, String count, int groupId) {
        this.groupName = groupName;
        this.count = count;
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getGroupId() {
        return groupId;
    }
}
