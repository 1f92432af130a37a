/*
 * Stand-in for the Baidu map SDK's OverlayOptions (not the real library): what can be added to a
 * map with BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
