/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not the real library). LocationClient
 * uses the scan span, the GPS switch and the address switch; the other settings are accepted.
 */
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;
    boolean openGps;
    boolean isNeedAddress;

    public enum LocationMode {
        Hight_Accuracy
    }

    /** Accepted: the network provider is always used, GPS as setOpenGps says. */
    public void setLocationMode(LocationMode mode) {
    }

    /** Accepted: fixes keep the provider's WGS84 coordinates. */
    public void setCoorType(String coorType) {
    }

    /** Minimum time between fixes, in ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether each fix looks up its city with Android's Geocoder. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Whether the GPS provider is used besides the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
