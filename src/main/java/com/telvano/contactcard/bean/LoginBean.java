/*
 * Collects the six string values of a login request: app id, mobile, password, device version,
 * client version and time. The constructor sets them together, and the accessors read or replace
 * them one at a time.
 */
package com.telvano.contactcard.bean;

public class LoginBean {
    private String appid;
    private String mobile;
    private String password;
    private String deviceversion;
    private String clientversion;
    private String systime;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceversion() {
        return deviceversion;
    }

    public void setDeviceversion(String deviceversion) {
        this.deviceversion = deviceversion;
    }

    public String getClientversion() {
        return clientversion;
    }

    public void setClientversion(String clientversion) {
        this.clientversion = clientversion;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    /**
     * This is the only constructor and it sits after the accessors. With no empty form, every
     * instance starts with all six caller-given values, nulls included.
     */
    public LoginBean(String appid, String mobile, String password, String deviceversion, String clientversion, String systime) {
        this.appid = appid;
        this.mobile = mobile;
        this.password = password;
        this.deviceversion = deviceversion;
        this.clientversion = clientversion;
        this.systime = systime;
    }

    @Override
    public String toString() {
        // Joins every field in declaration order as name=value pairs, and a null field appears as
        // null.
        return "LoginBean [appid=" + appid + ", mobile=" + mobile + ", password=" + password + ", deviceversion=" + deviceversion + ", clientversion=" + clientversion + ", systime=" + systime + "]";
    }


}
