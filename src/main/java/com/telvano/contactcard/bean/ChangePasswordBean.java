package com.telvano.contactcard.bean;

/**
 * Request to change the password: app id, mobile number, old and new password, and the time, all
 * as strings.
 */
public class ChangePasswordBean {
    private String appid;
    private String mobile;
    private String password;
    private String newpassword;
    private String systime;

    public ChangePasswordBean(String appid, String mobile, String password, String newpassword, String systime) {
        this.appid = appid;
        this.mobile = mobile;
        this.password = password;
        this.newpassword = newpassword;
        this.systime = systime;
    }
}
