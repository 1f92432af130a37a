package com.telvano.contactcard.bean;

/**
 * Reply of the start-page query: error code, the url of the start image and its update time.
 */
public class StartpageResult {
    private int errorcode;
    private String url;
    private String uptime;

    public int getErrorcode() {
        return errorcode;
    }

    public String getUrl() {
        return url;
    }

    public String getUptime() {
        return uptime;
    }
}
