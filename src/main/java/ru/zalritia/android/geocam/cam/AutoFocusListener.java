/*
 * Receives the camera's autofocus result and advances the activity's shared focusState. When a
 * shot is waiting on focus, it then triggers the capture through pictureCallback.
 */
package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;

final class AutoFocusListener
		implements Camera.AutoFocusCallback {
    final CameraActivity activity;

    private AutoFocusListener(CameraActivity activity) {
        this.activity = activity;
    }

    AutoFocusListener(CameraActivity activity, byte ignored) {
        this(activity);
    }

    public final void onAutoFocus(boolean success, Camera camera) {
        // In state 2 the picture is taken whether focus succeeded or failed. Only the recorded
        // state, 3 or 4, differs.
        if (this.activity.focusState == 2) {
            if (success)
                this.activity.focusState = 3;
            else
                this.activity.focusState = 4;
            this.activity.pictureCallback.takePicture();
        } else if (this.activity.focusState == 1) {
            if (success) {
                this.activity.focusState = 3;
                return;
            }
            this.activity.focusState = 4;
        }
    }
}
