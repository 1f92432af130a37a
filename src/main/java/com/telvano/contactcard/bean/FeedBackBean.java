/*
 * Models one feedback message with an int id, an int type, a long timestamp and text, plus a
 * display flag that no constructor sets and toString leaves out. Four constructors set more fields
 * step by step, and any field not passed keeps its default of 0, 0L or null.
 */
package com.telvano.contactcard.bean;

public class FeedBackBean {
    private int id;
    private int type;
    private long lastupdate;
    private String message;
    /**
     * False after every constructor; only setShowTime changes it.
     */
    private boolean isShowTime;

    public FeedBackBean() {
        super();
    }

    /**
     * Sets only the message, so id, type and lastupdate stay 0.
     */
    public FeedBackBean(String message) {
        this.message = message;
    }

    public FeedBackBean(int type, long lastupdate, String message) {
        super();
        this.type = type;
        this.lastupdate = lastupdate;
        this.message = message;
    }

    public FeedBackBean(int id, int type, long lastupdate, String message) {
        super();
        this.id = id;
        this.type = type;
        this.lastupdate = lastupdate;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    @Override
    public String toString() {
        return "FeedBackBean [id=" + id + ", type=" + type + ", lastupdate=" + lastupdate + ", message=" + message + "]";
    }


}
