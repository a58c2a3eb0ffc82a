package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;

/**
 * Error 1 (CAMERA_ERROR_UNKNOWN) is handled; other codes are ignored.
 */
final class CameraErrorListener
		implements Camera.ErrorCallback {
    final CameraActivity activity;

    private CameraErrorListener(CameraActivity paramCameraActivity) {
        this.activity = paramCameraActivity;
    }

    CameraErrorListener(CameraActivity paramCameraActivity, byte ignored) {
        this(paramCameraActivity);
    }

    public final void onError(int paramInt, Camera paramCamera) {
        if (paramInt == 1)
            CameraActivity.handleCameraError(this.activity);
    }
}
