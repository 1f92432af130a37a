/*
 * Bundles the five string values of a password reset request: an app id, a mobile number, an SMS
 * code, a new password and a time string. All five come from the single constructor and can each
 * be replaced afterward.
 */
package com.telvano.contactcard.bean;

public class ForgetPasswordResetInfo {
    private String appid;
    private String mobile;
    private String smscode;
    private String newpassword;
    private String systime;

    /**
     * Each value is stored exactly as passed, null or empty strings included; no format of the
     * mobile or code is checked here.
     */
    public ForgetPasswordResetInfo(String appid, String mobile, String smscode, String newpassword, String systime) {
        this.appid = appid;
        this.mobile = mobile;
        this.smscode = smscode;
        this.newpassword = newpassword;
        this.systime = systime;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    @Override
    public String toString() {
        // Joins all five fields in declaration order as name=value pairs.
        return "ForgetPasswordInfo [appid=" + appid + ", mobile=" + mobile + ", smscode=" + smscode + ", newpassword=" + newpassword + ", systime=" + systime + "]";
    }


}
