/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not the real library): names the drawable a
 * marker would show.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
