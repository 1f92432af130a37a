/*
 * Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener (not the real library): gets
 * PoiSearch's answers on the main thread.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
