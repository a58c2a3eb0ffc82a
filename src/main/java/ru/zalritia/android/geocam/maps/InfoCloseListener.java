/*
 * Finishes InfoMapsActivity when the dialog button it is attached to is clicked, ignoring which
 * dialog and which button fired it.
 */
package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;

final class InfoCloseListener implements DialogInterface.OnClickListener {
    final InfoMapsActivity activity;
    
    InfoCloseListener(InfoMapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.finish();
    }
}
