/*
 * Handles a tap in the file-browser list dialog by moving FileViewerActivity's shared directory
 * and level up or down. If the new location is a directory, the list is rebuilt and shown again;
 * otherwise the activity finishes with that file's path as the "string" result.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class FileChooserClickListener implements DialogInterface.OnClickListener {
    final FileViewerActivity activity;
    private final String[] items;
    
    FileChooserClickListener(FileViewerActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Item 0 means "go up" only while level is above 0. At level 0 it is treated as an
        // ordinary entry and looked up in items.
        if ((id == 0) && (activity.level > 0)) {
            activity.directory = new File(activity.directory.getParent());
            --activity.level;
        } else {
            activity.directory = new File(activity.directory, items[id]);
            ++activity.level;
        }
        if (activity.directory.isDirectory()) {
            dialog.dismiss();
            activity.createDialog().show();
        } else {
            dialog.cancel();
            Intent intent = new Intent();
            intent.putExtra("string", activity.directory.toString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
