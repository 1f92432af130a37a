/*
 * Holds one error report as four values fixed at construction: two strings, a File and a time
 * string. Each can be read or replaced through its accessor, and toString prints all four in one
 * bracketed line.
 */
package com.telvano.contactcard.bean;

import java.io.File;

public class ErrorLog {
    private String appid;
    private String mobile;
    private File errfile;
    private String systime;
    /**
     * There is no empty constructor, so every instance starts with all four values from the
     * caller, and a null argument is stored as given.
     */
    public ErrorLog(String appid, String mobile, File errfile, String systime) {
        this.appid = appid;
        this.mobile = mobile;
        this.errfile = errfile;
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

    public File getErrfile() {
        return errfile;
    }

    public void setErrfile(File errfile) {
        this.errfile = errfile;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    @Override
    public String toString() {
        // The File is joined through its own toString, so its path appears here rather than its
        // contents.
        return "ErrorLog [appid=" + appid + ", mobile=" + mobile + ", errfile=" + errfile + ", systime=" + systime + "]";
    }


}
