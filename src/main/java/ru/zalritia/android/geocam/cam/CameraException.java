/*
 * Checked exception that CameraSession.open uses to wrap the runtime failure from opening the
 * camera.
 */
package ru.zalritia.android.geocam.cam;

public final class CameraException extends Exception {
	public CameraException() {
	}

	public CameraException(Throwable cause) {
		super(cause);
	}
}
