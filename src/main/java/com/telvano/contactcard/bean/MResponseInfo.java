/*
 * Holds one reply made of an int error code and message, a User, several URL strings, a list of
 * background strings, a list of Backupinfo records, update fields and a card data string. Three
 * constructors set 10, 11 or 12 of the 12 fields, each adding the next trailing field, so carddata
 * and imgurl stay null unless the longer constructor or a setter supplies them. toString prints
 * all twelve and uses the nested objects' own toString.
 */
package com.telvano.contactcard.bean;

import com.telvano.contactcard.bean.backup.Backupinfo;

import java.util.ArrayList;

public class MResponseInfo {
    /**
     * Only stored here; nothing in this class reads the value, so callers decide which codes count
     * as success.
     */
    private int errorcode;
    private String errormessage;
    private User userinfo;
    private String iconurl;
    /**
     * Both lists are stored by reference, not copied. A change the caller makes to the passed list
     * later shows through the getter, and the reverse also holds.
     */
    private ArrayList<String> background;
    private ArrayList<Backupinfo> backupinfos;
    /**
     * An int rather than a boolean, and the class places no range on it.
     */
    private int isupdate;
    private String updateversion;
    private String updateurl;
    private String updatemessage;
    private String carddata;
    private String imgurl;//联网之后获取头像背景图

    /**
     * Ten-argument form; carddata and imgurl remain null.
     */
    public MResponseInfo(int errorcode, String errormessage, User userinfo, String iconurl, ArrayList<String> background, ArrayList<Backupinfo> backupinfos, int isupdate, String updateversion, String updateurl, String updatemessage) {
        this.errorcode = errorcode;
        this.errormessage = errormessage;
        this.userinfo = userinfo;
        this.iconurl = iconurl;
        this.background = background;
        this.backupinfos = backupinfos;
        this.isupdate = isupdate;
        this.updateversion = updateversion;
        this.updateurl = updateurl;
        this.updatemessage = updatemessage;
    }

    /**
     * Same as the ten-argument form plus carddata; imgurl stays null.
     */
    public MResponseInfo(int errorcode, String errormessage, User userinfo, String iconurl, ArrayList<String> background, ArrayList<Backupinfo> backupinfos, int isupdate, String updateversion, String updateurl, String updatemessage, String carddata) {
        this.errorcode = errorcode;
        this.errormessage = errormessage;
        this.userinfo = userinfo;
        this.iconurl = iconurl;
        this.background = background;
        this.backupinfos = backupinfos;
        this.isupdate = isupdate;
        this.updateversion = updateversion;
        this.updateurl = updateurl;
        this.updatemessage = updatemessage;
        this.carddata = carddata;
    }

    /**
     * Full form that sets all twelve fields.
     */
    public MResponseInfo(int errorcode, String errormessage, User userinfo, String iconurl, ArrayList<String> background, ArrayList<Backupinfo> backupinfos, int isupdate, String updateversion, String updateurl, String updatemessage, String carddata, String imgurl) {
        this.errorcode = errorcode;
        this.errormessage = errormessage;
        this.userinfo = userinfo;
        this.iconurl = iconurl;
        this.background = background;
        this.backupinfos = backupinfos;
        this.isupdate = isupdate;
        this.updateversion = updateversion;
        this.updateurl = updateurl;
        this.updatemessage = updatemessage;
        this.carddata = carddata;
        this.imgurl = imgurl;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    public User getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(User userinfo) {
        this.userinfo = userinfo;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    /**
     * Returns the stored list itself, so callers can modify it in place; it is null if the
     * constructor received null.
     */
    public ArrayList<String> getBackground() {
        return background;
    }

    public void setBackground(ArrayList<String> background) {
        this.background = background;
    }

    public ArrayList<Backupinfo> getBackupinfos() {
        return backupinfos;
    }

    public void setBackupinfos(ArrayList<Backupinfo> backupinfos) {
        this.backupinfos = backupinfos;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public String getUpdateversion() {
        return updateversion;
    }

    public void setUpdateversion(String updateversion) {
        this.updateversion = updateversion;
    }

    public String getUpdateurl() {
        return updateurl;
    }

    public void setUpdateurl(String updateurl) {
        this.updateurl = updateurl;
    }

    public String getUpdatemessage() {
        return updatemessage;
    }

    public void setUpdatemessage(String updatemessage) {
        this.updatemessage = updatemessage;
    }

    public String getCarddata() {
        return carddata;
    }

    public void setCarddata(String carddata) {
        this.carddata = carddata;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    @Override
    public String toString() {
        // A null list prints as null while an empty one prints as [], so the two cases can be told
        // apart in logs.
        return "MResponseInfo{" +
                "errorcode=" + errorcode +
                ", errormessage='" + errormessage + '\'' +
                ", userinfo=" + userinfo +
                ", iconurl='" + iconurl + '\'' +
                ", background=" + background +
                ", backupinfos=" + backupinfos +
                ", isupdate=" + isupdate +
                ", updateversion='" + updateversion + '\'' +
                ", updateurl='" + updateurl + '\'' +
                ", updatemessage='" + updatemessage + '\'' +
                ", carddata='" + carddata + '\'' +
                ", imgurl='" + imgurl + '\'' +
                '}';
    }
}
