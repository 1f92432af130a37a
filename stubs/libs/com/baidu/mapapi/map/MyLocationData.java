/*
 * Stand-in for the Baidu map SDK's MyLocationData (not the real library): the user's position as
 * the map's location layer shows it.
 */
package com.baidu.mapapi.map;

public final class MyLocationData {

    final float accuracy;
    final double latitude;
    final double longitude;

    private MyLocationData(Builder builder) {
        this.accuracy = builder.accuracy;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
    }

    public static final class Builder {
        private float accuracy;
        private double latitude;
        private double longitude;

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
