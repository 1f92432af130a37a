/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (not the real library).
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    long interval = 2000;

    /** Minimum time between fixes, in ms. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
