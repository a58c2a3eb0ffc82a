package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;

/**
 * Forwards the camera shutter callback to the activity.
 */
final class ShutterListener2 implements Camera.ShutterCallback {
	final CameraActivity activity;

	private ShutterListener2(CameraActivity activity2) {
		this.activity = activity2;
	}

	/**
	 * The byte argument is ignored.
	 */
	ShutterListener2(CameraActivity activity2, byte b) {
		this(activity2);
	}

	@Override
	public final void onShutter() {
		activity.onShutter();
	}
}
