/*
 * Extracts a zip map archive on a worker thread, posting the progress dialog before the work and
 * UnzipDoneRunnable after it. If the file opens, the detected type replaces mode and the archive's
 * path becomes resultPath; otherwise both keep their previous values.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Dialog;

import java.io.File;

final class UnzipThread extends Thread {
    final ImportMapActivity activity;
    private final String path;
    private final Dialog dialog;
    
    UnzipThread(ImportMapActivity activity, String path, Dialog dialog) {
        this.activity = activity;
        this.path = path;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        activity.runOnUiThread(new ShowUnzipDialogRunnable(this, dialog));
        
        MapArchive archive = new MapArchive();
        if (archive.open(new File(path))) {
            archive.extract();
            activity.mode = archive.detectType();
            activity.resultPath = archive.path;
        }
        
        activity.runOnUiThread(new UnzipDoneRunnable(this, dialog));
    }
}
