package com.telvano.contactcard.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service (the host's part), as a Robolectric shadow of Android's Geocoder:
 * it knows the places a test puts here, finds them by a word of their name or address and lists
 * them nearest first around a point. Use with {@code @Config(shadows = Places.class)}.
 */
@Implements(Geocoder.class)
public class Places {
    private static final List<Address> KNOWN = new ArrayList<Address>();

    /** A place the geocoding service knows. */
    public static Address add(String name, String street, String city, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, city + street);
        a.setLocality(city);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        synchronized (KNOWN) {
            KNOWN.add(a);
        }
        return a;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> out = new ArrayList<Address>();
        synchronized (KNOWN) {
            for (Address a : KNOWN) {
                if (out.size() < maxResults && (a.getFeatureName().contains(locationName) || a.getAddressLine(0).contains(locationName))) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> out;
        synchronized (KNOWN) {
            out = new ArrayList<Address>(KNOWN);
        }
        out.sort((x, y) -> Double.compare(distance(x, latitude, longitude), distance(y, latitude, longitude)));
        return out.size() > maxResults ? out.subList(0, maxResults) : out;
    }

    private static double distance(Address a, double latitude, double longitude) {
        double dx = a.getLatitude() - latitude, dy = a.getLongitude() - longitude;
        return dx * dx + dy * dy;
    }
}
