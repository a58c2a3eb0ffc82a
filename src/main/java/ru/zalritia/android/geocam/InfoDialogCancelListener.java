/*
 * Closes the photo info screen when its dialog is cancelled, so the dialog never outlives the
 * screen.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

/**
 * Closing the photo info dialog closes the screen.
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
    final InfoActivity activity;

    InfoDialogCancelListener(final InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.finish();
    }
}
