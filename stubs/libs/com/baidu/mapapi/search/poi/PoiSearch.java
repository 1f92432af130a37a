/*
 * Stand-in for the Baidu map SDK's PoiSearch (not the real library): looks a keyword up with
 * Android's Geocoder, keeps the places in the asked city (any place for an empty city) and answers
 * with the asked page of 10. Without a Geocoder, or when nothing is left, the answer is
 * RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.search.core.LocalGeocoding;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;

    private OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        // The option is read now: the caller changes it for its next request.
        final String city = option.city;
        final String keyword = option.keyword;
        final int pageNum = option.pageNum;
        LocalGeocoding.inBackground(new Runnable() {
            @Override
            public void run() {
                final PoiResult result = search(city, keyword, pageNum);
                LocalGeocoding.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onGetPoiResult(result);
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

    private static PoiResult search(String city, String keyword, int pageNum) {
        Geocoder geocoder = LocalGeocoding.geocoder();
        if (geocoder == null || keyword == null || keyword.length() == 0) {
            return new PoiResult();
        }
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(keyword, (pageNum + 1) * PAGE_CAPACITY);
        } catch (IOException | IllegalArgumentException e) {
            return new PoiResult();
        }
        List<PoiInfo> inCity = new ArrayList<PoiInfo>();
        if (addresses != null) {
            for (Address address : addresses) {
                if (city == null || city.length() == 0 || isIn(address, city)) {
                    inCity.add(LocalGeocoding.poiOf(address));
                }
            }
        }
        int from = pageNum * PAGE_CAPACITY;
        if (from >= inCity.size()) {
            return new PoiResult();
        }
        int to = Math.min(from + PAGE_CAPACITY, inCity.size());
        return new PoiResult(new ArrayList<PoiInfo>(inCity.subList(from, to)));
    }

    private static boolean isIn(Address address, String city) {
        return city.equals(address.getLocality()) || city.equals(address.getSubAdminArea())
                || city.equals(address.getAdminArea());
    }
}
