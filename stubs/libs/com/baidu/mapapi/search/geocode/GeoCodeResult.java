/*
 * Stand-in for the Baidu map SDK's GeoCodeResult (not the real library): the result type of
 * OnGetGeoCoderResultListener.onGetGeoCodeResult, which this stand-in never sends, as the app
 * makes no forward geocoding request.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
