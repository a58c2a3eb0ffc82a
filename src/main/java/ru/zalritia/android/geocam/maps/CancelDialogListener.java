/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button was pressed.
 */
package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final MapsGalleryActivity activity;

    CancelDialogListener(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
