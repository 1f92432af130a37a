/*
 * Stand-in for the Baidu map SDK's PoiDetailResult (not the real library): the result type of
 * OnGetPoiSearchResultListener.onGetPoiDetailResult, which this stand-in never sends, as the app
 * makes no detail request.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
