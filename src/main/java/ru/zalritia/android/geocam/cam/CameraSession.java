package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;

/**
 * Process-wide holder for the single open Camera. open creates it on first use and reuses it until
 * release, which stops the preview and forgets it so the next open reopens. saveParameters
 * snapshots the camera's parameters, and getParameters hands that snapshot out once, then clears
 * it.
 */
public final class CameraSession {
	private static CameraSession instance;
	private Camera camera;
	private Camera.Parameters parameters;

	public static synchronized CameraSession getInstance() {
		if (instance == null) {
			instance = new CameraSession();
		}
		return instance;
	}

	public final synchronized Camera open() throws CameraException {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException runtimeException) {
				throw new CameraException(runtimeException);
			}
		}
		return camera;
	}

	/**
	 * Needs a camera opened by open; afterwards the camera field is null.
	 */
	public final synchronized void release() {
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public final void saveParameters() {
		if (camera != null) {
			parameters = camera.getParameters();
		}
	}

	/**
	 * A second call without a new saveParameters returns null.
	 */
	public final Camera.Parameters getParameters() {
		Camera.Parameters parameters2 = parameters;
		if (parameters2 != null) {
			parameters = null;
		}
		return parameters2;
	}
}
