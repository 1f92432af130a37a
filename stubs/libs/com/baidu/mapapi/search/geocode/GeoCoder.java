/*
 * Stand-in for the Baidu map SDK's GeoCoder (not the real library): reverse geocoding with
 * Android's Geocoder. The first address found is the point's address, the others are the nearby
 * places. Without a Geocoder, or when it finds nothing, the answer is RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalGeocoding;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static final int MAX_RESULTS = 10;

    private OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(final ReverseGeoCodeOption option) {
        LocalGeocoding.inBackground(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(option.location);
                LocalGeocoding.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        });
    }

    /** No answer reaches the listener after this. */
    public void destroy() {
        destroyed = true;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        Geocoder geocoder = LocalGeocoding.geocoder();
        if (geocoder == null || point == null) {
            return new ReverseGeoCodeResult();
        }
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(point.latitude, point.longitude, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            return new ReverseGeoCodeResult();
        }
        if (addresses == null || addresses.isEmpty()) {
            return new ReverseGeoCodeResult();
        }
        Address first = addresses.get(0);
        List<PoiInfo> nearby = new ArrayList<PoiInfo>();
        for (Address address : addresses.subList(1, addresses.size())) {
            nearby.add(LocalGeocoding.poiOf(address));
        }
        return new ReverseGeoCodeResult(LocalGeocoding.textOf(first), LocalGeocoding.cityOf(first), point, nearby);
    }
}
