/*
 * Background worker that turns selected list positions into row ids, stores them as the project's
 * linked filters, then posts DeleteFinishedRunnable to the UI thread.
 */
package ru.zalritia.android.geocam.filter;

import ru.zalritia.android.geocam.db.ProjectStore;

final class DeleteItemsThread extends Thread {
    final FilterGallery gallery;
    private final int[] positions;
    
    DeleteItemsThread(FilterGallery gallery, int[] positions) {
        this.gallery = gallery;
        this.positions = positions;
    }
    
    @Override
    public final void run() {
        long[] ids = new long[positions.length];
        // Positions are resolved through the adapter here, so they must still match its current
        // cursor; ids[i] pairs with positions[i].
        for (int i = 0; i < positions.length; i++) {
            ids[i] = gallery.adapter.getItemId(positions[i]);
        }
        ProjectStore.getInstance().setLinkedFilters(gallery.projectId, ids, gallery.pickExtra);
        gallery.runOnUiThread(new DeleteFinishedRunnable(this));
    }
    
}
