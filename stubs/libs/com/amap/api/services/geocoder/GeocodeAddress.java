/*
 * Stand-in for the AMap search SDK's GeocodeAddress (not the real library): one place that
 * GeocodeSearch found for an address, as Android's Geocoder gave it.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    final Address address;

    GeocodeAddress(Address address) {
        this.address = address;
    }

    /** Where the place is. */
    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(address.getLatitude(), address.getLongitude());
    }
}
