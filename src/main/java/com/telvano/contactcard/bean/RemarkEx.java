package com.telvano.contactcard.bean;

/**
 * 名片备注 实体类: one row of the RemarkEx table, a remark on the card carduuid. The field names are
 * also its JSON keys in the sync log.
 */
public class RemarkEx {
    private String uuid;
    private String carduuid;
    private String createtime;
    private String data;

    public RemarkEx() {
    }

    public RemarkEx(String uuid, String carduuid, String createtime, String data) {
        this.uuid = uuid;
        this.carduuid = carduuid;
        this.createtime = createtime;
        this.data = data;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCarduuid() {
        return carduuid;
    }

    public void setCarduuid(String carduuid) {
        this.carduuid = carduuid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
