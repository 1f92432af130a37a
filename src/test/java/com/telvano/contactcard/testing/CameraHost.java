package com.telvano.contactcard.testing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part: the phone's back camera (Robolectric's ShadowCamera, which also remembers the
 * camera the app opened) and the surface Android makes for a preview. A test shows it a picture:
 * the camera hands the app its next preview frame with that picture in front of the lens. Use
 * with @Config(shadows = CameraHost.class).
 */
@Implements(Camera.class)
public class CameraHost extends ShadowCamera {
    private static Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open();
        return opened;
    }

    /** Android makes the preview surface of a SurfaceView that is shown. */
    public static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppHost.idle();
    }

    /**
     * The camera sees the picture, held upright in front of a phone held upright: the sensor's
     * landscape frame (NV21, the picture turned a quarter left) goes to the preview callback the app
     * set. Fails when the app asked for no frame.
     */
    public static void show(Bitmap picture) {
        if (opened == null) {
            throw new AssertionError("the app opened no camera");
        }
        Camera.Size size = opened.getParameters().getPreviewSize();
        int width = size.width, height = size.height; // landscape: the portrait image is height x width
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (height - picture.getWidth()) / 2, top = (width - picture.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // the upright image's pixel at row x, column height-1-y
                int col = height - 1 - y - left, row = x - top;
                int luma = 255;
                if (col >= 0 && row >= 0 && col < picture.getWidth() && row < picture.getHeight()) {
                    int c = picture.getPixel(col, row);
                    luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                }
                nv21[x + y * width] = (byte) luma;
            }
        }
        ((ShadowCamera) Shadow.extract(opened)).invokePreviewCallback(nv21);
    }

    public static Camera opened() {
        return opened;
    }

    public static void reset() {
        opened = null;
    }
}
