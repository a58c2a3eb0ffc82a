/*
 * Dialog button listener that cancels the dialog it belongs to, whichever button was pressed.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;

final class DismissDialogListener
		implements DialogInterface.OnClickListener {
    final CameraActivity activity;

    DismissDialogListener(CameraActivity paramCameraActivity) {
        this.activity = paramCameraActivity;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
    }
}
