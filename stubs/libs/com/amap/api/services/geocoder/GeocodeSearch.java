/*
 * Stand-in for the AMap search SDK's GeocodeSearch (not the real library): looks an address up
 * with Android's Geocoder on a worker thread and answers on the main thread, with code 1000
 * (success) and the places found: without a Geocoder, or when it finds nothing, the list is empty.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int MAX_RESULTS = 10;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GeocodeAddress> found = lookUp(query);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGeocodeSearched(new GeocodeResult(found), CODE_SUCCESS);
                        }
                    }
                });
            }
        }, "geocode-search").start();
    }

    private List<GeocodeAddress> lookUp(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
        if (!Geocoder.isPresent() || query.locationName == null || query.locationName.length() == 0) {
            return found;
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(query.locationName, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            // A failed Geocoder lookup still reaches the listener as code 1000 with an empty list,
            // whereas the AMap SDK reports a failed search with its own error code.
            return found;
        }
        if (addresses != null) {
            for (Address address : addresses) {
                if (query.city == null || query.city.length() == 0 || query.city.equals(address.getLocality())
                        || query.city.equals(address.getAdminArea())) {
                    found.add(new GeocodeAddress(address));
                }
            }
        }
        return found;
    }

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int resultCode);

        void onRegeocodeSearched(RegeocodeResult result, int resultCode);
    }
}
