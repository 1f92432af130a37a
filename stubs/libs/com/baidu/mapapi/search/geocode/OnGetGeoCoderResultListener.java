/*
 * Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener (not the real library): gets
 * GeoCoder's answers on the main thread.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
