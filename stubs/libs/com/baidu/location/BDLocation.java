/*
 * Stand-in for the Baidu location SDK's BDLocation (not the real library): one fix of Android's
 * LocationManager as LocationClient hands it on. Coordinates stay as the provider gives them
 * (WGS84); the city comes from Android's Geocoder when the option asked for an address.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

    private final Location location;
    private final String city;

    BDLocation(Location location, String city) {
        this.location = location;
        this.city = city;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return location.getAccuracy();
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
    }

    /** The city of the fix, or null when no address was asked for or none could be found. */
    public String getCity() {
        return city;
    }
}
