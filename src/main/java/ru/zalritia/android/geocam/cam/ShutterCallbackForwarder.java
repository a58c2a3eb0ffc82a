package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;

/**
 * Forwards the camera's shutter callback to the activity's onShutter; the byte constructor ignores
 * its argument and delegates to the private one.
 */
final class ShutterCallbackForwarder implements Camera.ShutterCallback {
	final CameraActivity activity;

	private ShutterCallbackForwarder(CameraActivity activity) {
		this.activity = activity;
	}

	ShutterCallbackForwarder(CameraActivity activity, byte b) {
		this(activity);
	}

	@Override
	public final void onShutter() {
		activity.onShutter();
	}
}
