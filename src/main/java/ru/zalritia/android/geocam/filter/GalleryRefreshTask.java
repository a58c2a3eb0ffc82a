/*
 * Runnable wrapper that calls the gallery's refresh with false when run.
 */
package ru.zalritia.android.geocam.filter;

final class GalleryRefreshTask implements Runnable {
    final FilterGallery gallery;
    
    GalleryRefreshTask(FilterGallery gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public final void run() {
        gallery.refresh(false);
    }
    
}
