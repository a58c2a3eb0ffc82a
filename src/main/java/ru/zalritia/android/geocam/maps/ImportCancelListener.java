/*
 * Finishes ImportMapActivity with RESULT_CANCELED and an empty intent when a dialog it is attached
 * to is cancelled, so the caller receives no "string" path.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ImportCancelListener implements DialogInterface.OnCancelListener {
    final ImportMapActivity activity;
    
    ImportCancelListener(ImportMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
