/*
 * Handles the discard choice of a dialog. If the project file exists on disk, the in-memory logo
 * is replaced by a fresh load and the preview is redrawn; otherwise the project's parent folder is
 * removed. Either way the dialog closes and the activity finishes.
 */
package ru.zalritia.android.geocam.logo;

import android.content.DialogInterface;

import java.io.File;

import ru.zalritia.android.geocam.storage.LogoFiles;

final class DiscardListener implements DialogInterface.OnClickListener {
    final LogoEditActivity activity;

    DiscardListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        if (new File(this.activity.logo.getFilePath()).exists()) {
            this.activity.logo = LogoFiles.load(new File(this.activity.logo.getFilePath()));
            LogoEditActivity.refreshPreview(this.activity);
        } else {
            // File.delete removes a directory only when it is empty.
            new File(new File(this.activity.logo.getFilePath()).getParent()).delete();
        }
        dialog.dismiss();
        this.activity.finish();
    }
}
