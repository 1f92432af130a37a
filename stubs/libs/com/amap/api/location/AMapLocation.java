/*
 * Stand-in for the AMap location SDK's AMapLocation (not the real library): one fix of Android's
 * LocationManager as AMapLocationClient hands it on, in the provider's WGS84 coordinates, or a
 * failed one with its error code (0 for a fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** No location permission. */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
