/*
 * Stand-in for the AMap location SDK's AMapLocation (not the real library): one fix of Android's
 * LocationManager as AMapLocationClient hands it on, in the provider's WGS84 coordinates.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    AMapLocation(Location location) {
        super(location);
    }
}
