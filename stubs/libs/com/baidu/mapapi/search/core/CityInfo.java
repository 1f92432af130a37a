/*
 * Stand-in for the Baidu map SDK's CityInfo (not the real library): a city the search suggests.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
}
