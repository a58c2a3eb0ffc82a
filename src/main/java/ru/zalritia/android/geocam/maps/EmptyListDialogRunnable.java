package ru.zalritia.android.geocam.maps;

import java.util.ArrayList;

/**
 * Shows dialog 0 when the list it was created with is empty; later changes to that list are seen
 * at run time.
 */
final class EmptyListDialogRunnable implements Runnable {

    final MapsGalleryActivity activity;
    private final ArrayList files;

    EmptyListDialogRunnable(MapsGalleryActivity activity, ArrayList files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public final void run() {
        // Show the empty-list dialog if the list has no items
        if (files.size() == 0) {
            activity.showDialog(0);
        }
    }
}
