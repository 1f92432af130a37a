/*
 * Stand-in for the AMap search SDK's RegeocodeResult (not the real library): the result type of
 * OnGeocodeSearchListener.onRegeocodeSearched, which this stand-in never sends, as the app makes no
 * reverse geocoding request through GeocodeSearch.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
