/*
 * Stand-in for the Baidu location SDK's LocationClient (not the real library): hands on the fixes
 * of Android's LocationManager (network provider, and GPS when the option opens it) to the
 * registered listeners on the main thread. start() also hands on the newest last known fix, so a
 * place set on the device (or on Robolectric's ShadowLocationManager) arrives at once.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            for (String provider : providers()) {
                try {
                    locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                            providerListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // Without the location permission this provider gives no fixes.
                }
            }
        }
        deliverLastKnown();
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(providerListener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Hands on the newest last known fix again while the client runs. */
    public void requestLocation() {
        if (started) {
            deliverLastKnown();
        }
    }

    private List<String> providers() {
        List<String> all = locationManager.getAllProviders();
        List<String> used = new ArrayList<String>();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            used.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            used.add(LocationManager.NETWORK_PROVIDER);
        }
        return used;
    }

    private void deliverLastKnown() {
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // Without the location permission there is no last known fix.
            }
        }
        if (newest != null) {
            deliver(newest);
        }
    }

    private void deliver(final Location location) {
        if (option.isNeedAddress && Geocoder.isPresent()) {
            // The Geocoder may ask a network service, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(new BDLocation(location, cityOf(location)));
                }
            }).start();
        } else {
            post(new BDLocation(location, null));
        }
    }

    private String cityOf(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
            }
        } catch (IOException | IllegalArgumentException e) {
            // No address for this fix.
        }
        return null;
    }

    private void post(final BDLocation bdLocation) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        });
    }
}
