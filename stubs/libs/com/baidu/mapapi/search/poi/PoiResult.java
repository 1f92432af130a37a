/*
 * Stand-in for the Baidu map SDK's PoiResult (not the real library): one page of places found.
 * This stand-in suggests no other cities.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private List<PoiInfo> allPoi;

    PoiResult() {
    }

    PoiResult(List<PoiInfo> allPoi) {
        this.error = ERRORNO.NO_ERROR;
        this.allPoi = allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    /** Only an AMBIGUOUS_KEYWORD result has suggested cities; this stand-in gives none. */
    public List<CityInfo> getSuggestCityList() {
        return null;
    }
}
