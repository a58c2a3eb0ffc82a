/*
 * Applies one finished file scan to the gallery activity on the UI thread: it stores the result,
 * refills the adapter, updates the status and ends the loading state.
 */
package ru.zalritia.android.geocam.maps;

import java.util.ArrayList;

final class ApplyResultRunnable implements Runnable {

    final LoadFilesRunnable owner;
    private final FileListResult result;

    ApplyResultRunnable(LoadFilesRunnable owner, FileListResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        owner.activity.loadState = result;
        // A copy is passed because result.items may be the immutable Collections.EMPTY_LIST, and
        // addItem appends to the adapter's own list.
        owner.activity.adapter
                .setItems(new ArrayList(result.items));
        owner.activity.updateStatus();
        owner.activity.stopLoading();
        // In pick mode the selection opens with the project's maps checked.
        if (owner.activity.pickMode) {
            MapsGalleryActivity.startSelection(owner.activity, owner
                    .activity.getString(android.R.string.ok));
        }
    }
}
