/*
 * Runnable whose only action, when run, is to call the gallery activity's startLoading.
 */
package ru.zalritia.android.geocam.maps;

final class RefreshRunnable implements Runnable {

    final MapsGalleryActivity activity;

    RefreshRunnable(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startLoading();
    }
}
