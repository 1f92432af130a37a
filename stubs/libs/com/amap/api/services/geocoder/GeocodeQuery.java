/*
 * Stand-in for the AMap search SDK's GeocodeQuery (not the real library): an address to look up,
 * optionally within a city (null for anywhere).
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    final String locationName;
    final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
