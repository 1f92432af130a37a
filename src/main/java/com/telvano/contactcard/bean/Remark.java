package com.telvano.contactcard.bean;

/**
 * 备注 实体类: one row of the Remark table. type 1 is a text remark, 2 a picture whose path is in
 * data.
 */
public class Remark {
    private int id;
    private int type;
    private String data;
    private String lastupdate;

    public Remark() {
    }

    public Remark(int id, int type, String data, String lastupdate) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.lastupdate = lastupdate;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }
}
