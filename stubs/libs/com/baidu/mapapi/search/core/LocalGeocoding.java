/*
 * Part of the Baidu map SDK stand-in (not the real library; it has no counterpart there): what
 * GeoCoder and PoiSearch share. They answer from Android's Geocoder, where the device has one, on
 * a worker thread, and hand the result to their listener on the main thread.
 */
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public final class LocalGeocoding {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LocalGeocoding() {
    }

    /** Android's Geocoder, or null if the device has none (the SDK's searches take no Context). */
    public static Geocoder geocoder() {
        if (!Geocoder.isPresent()) {
            return null;
        }
        Context context = applicationContext();
        return context != null ? new Geocoder(context, Locale.getDefault()) : null;
    }

    /** Runs work on a worker thread. */
    public static void inBackground(Runnable work) {
        new Thread(work, "map-search").start();
    }

    public static void onMainThread(Runnable work) {
        MAIN.post(work);
    }

    /** The city of an address: its locality, else its administrative area. */
    public static String cityOf(Address address) {
        return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
    }

    /** The address as one line of text. */
    public static String textOf(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(address.getAddressLine(i));
            }
        }
        return sb.toString();
    }

    public static PoiInfo poiOf(Address address) {
        PoiInfo poi = new PoiInfo();
        poi.name = address.getFeatureName() != null ? address.getFeatureName() : textOf(address);
        poi.address = textOf(address);
        poi.city = cityOf(address);
        if (address.hasLatitude() && address.hasLongitude()) {
            poi.location = new LatLng(address.getLatitude(), address.getLongitude());
        }
        return poi;
    }

    private static Context applicationContext() {
        try {
            // The process's Application, as android.app.ActivityThread keeps it.
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) application;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
