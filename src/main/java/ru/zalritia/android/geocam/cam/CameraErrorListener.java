/*
 * Passes camera error callbacks on to the activity's error handler, filtered by error code.
 */
package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;

final class CameraErrorListener
		implements Camera.ErrorCallback {
    final CameraActivity activity;

    private CameraErrorListener(CameraActivity activity) {
        this.activity = activity;
    }

    CameraErrorListener(CameraActivity activity, byte ignored) {
        this(activity);
    }

    public final void onError(int error, Camera camera) {
        // Only code 1, Camera.CAMERA_ERROR_UNKNOWN, reaches handleCameraError. Every other code is
        // ignored.
        if (error == 1)
            CameraActivity.handleCameraError(this.activity);
    }
}
