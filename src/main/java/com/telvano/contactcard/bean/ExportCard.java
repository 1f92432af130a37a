/*
 * Carries six string values for one export request. They are set either all at once through the
 * six-argument constructor or one by one after the empty constructor, and toString prints them in
 * braces with each value in single quotes.
 */
package com.telvano.contactcard.bean;

public class ExportCard {
    private String appid;
    private String uid;
    private String card;
    private String email;
    private String exporttype;
    private String systime;

    /**
     * Leaves every field null, so each getter returns null until the matching setter runs.
     */
    public ExportCard() {

    }

    /**
     * Stores the arguments in parameter order; all six share the String type, so two swapped
     * arguments still compile and go unnoticed.
     */
    public ExportCard(String appid, String uid, String card, String email, String exporttype, String systime) {
        this.appid = appid;
        this.uid = uid;
        this.card = card;
        this.email = email;
        this.exporttype = exporttype;
        this.systime = systime;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExporttype() {
        return exporttype;
    }

    public void setExporttype(String exporttype) {
        this.exporttype = exporttype;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside the quotes, for example card='null'.
        return "ExportCard{" +
                "appid='" + appid + '\'' +
                ", uid='" + uid + '\'' +
                ", card='" + card + '\'' +
                ", email='" + email + '\'' +
                ", exporttype='" + exporttype + '\'' +
                ", systime='" + systime + '\'' +
                '}';
    }
}
