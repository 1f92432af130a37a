package com.telvano.contactcard.bean;

/**
 * Request for the latest app version: app id, the installed version name and the time, all as
 * strings.
 */
public class VersionBean {
    private String appid;
    private String clientversion;
    private String systime;

    public VersionBean(String appid, String clientversion, String systime) {
        this.appid = appid;
        this.clientversion = clientversion;
        this.systime = systime;
    }
}
