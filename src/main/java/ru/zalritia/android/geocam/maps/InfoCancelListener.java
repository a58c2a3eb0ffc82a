/*
 * Finishes InfoMapsActivity when the dialog it is attached to is cancelled; the dialog argument
 * itself is ignored.
 */
package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final InfoMapsActivity activity;

    InfoCancelListener(InfoMapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        activity.finish();
    }
}
