/*
 * Stand-in for the Baidu map SDK's BaiduMap (not the real library): the state of one MapView. It
 * keeps the map status (centre and zoom) that the app sets and reads, hands the view's touches to
 * the touch listener and tells the frame callback that a frame is ready after each change of the
 * map status (and when the callback is set), on the main thread once the view is attached: with
 * no map to render, a frame is ready at once. Overlays and the location layer are accepted; they
 * are not drawn.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import javax.microedition.khronos.opengles.GL10;

public class BaiduMap {

    private final MapView mapView;
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12f);
    private OnMapTouchListener onMapTouchListener;
    private OnMapDrawFrameCallback onMapDrawFrameCallback;

    private final Runnable frameReady = new Runnable() {
        @Override
        public void run() {
            if (onMapDrawFrameCallback != null) {
                // There is no GL surface behind this stand-in's view.
                onMapDrawFrameCallback.onMapDrawFrame(null, mapStatus);
            }
        }
    };

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        newFrame();
    }

    /** Moves at once: there is no animation to show. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.onMapTouchListener = listener;
    }

    public void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
        this.onMapDrawFrameCallback = callback;
        newFrame();
    }

    public void addOverlay(OverlayOptions options) {
    }

    public void clear() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    void dispatchTouch(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
    }

    private void newFrame() {
        mapView.invalidate();
        mapView.removeCallbacks(frameReady);
        // A view that is not attached yet runs this once it is.
        mapView.post(frameReady);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(GL10 gl, MapStatus status);
    }
}
