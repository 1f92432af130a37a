package com.telvano.contactcard.bean;

/**
 * Registration request: app id, mobile number, SMS code, nickname (Base64 of its UTF-8 bytes),
 * password and the time, all as strings.
 */
public class RegistUserInfo {
    private String appid;
    private String mobile;
    private String smscode;
    private String nickname;
    private String password;
    private String systime;

    public RegistUserInfo(String appid, String mobile, String smscode, String nickname, String password, String systime) {
        this.appid = appid;
        this.mobile = mobile;
        this.smscode = smscode;
        this.nickname = nickname;
        this.password = password;
        this.systime = systime;
    }
}
