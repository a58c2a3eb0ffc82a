/*
 * Dialog button handler that finishes the file viewer activity it holds, whichever button or item
 * was chosen.
 */
package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

    final FileViewerActivity activity;

    FinishOnClickListener(FileViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        activity.finish();
    }
}
