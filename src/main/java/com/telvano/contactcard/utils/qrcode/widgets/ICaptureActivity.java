/*
 * Declares what a capture screen must provide so that scanning code can reach its camera manager,
 * message handler and crop area, and hand decoded results back as a Bundle.
 */
package com.telvano.contactcard.utils.qrcode.widgets;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.telvano.contactcard.utils.qrcode.camera.CameraManager;

public interface ICaptureActivity {
	public CameraManager getCameraManager();

	public Handler getHandler();

	public Rect getCropRect();

	public void handleDecode(Bundle bundle);
}
