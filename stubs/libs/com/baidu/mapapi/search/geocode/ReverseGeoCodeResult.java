/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not the real library): the address of a
 * point and the other places Android's Geocoder named near it.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    private String address;
    private AddressComponent addressDetail;
    private LatLng location;
    private List<PoiInfo> poiList;

    ReverseGeoCodeResult() {
    }

    ReverseGeoCodeResult(String address, String city, LatLng location, List<PoiInfo> poiList) {
        this.error = ERRORNO.NO_ERROR;
        this.address = address;
        this.addressDetail = new AddressComponent();
        this.addressDetail.city = city;
        this.location = location;
        this.poiList = poiList;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public static class AddressComponent {
        public String city;
    }
}
