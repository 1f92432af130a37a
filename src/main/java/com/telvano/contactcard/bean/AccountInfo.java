package com.telvano.contactcard.bean;

/**
 * Request for a registration SMS code: app id, mobile number and the time, all as strings.
 */
public class AccountInfo {
    private String appid;
    private String mobile;
    private String systime;

    public AccountInfo(String appid, String mobile, String systime) {
        this.appid = appid;
        this.mobile = mobile;
        this.systime = systime;
    }
}
