package ru.zalritia.android.geocam.view;

/**
 * Hides the hint when run.
 */
final class HideHintRunnable implements Runnable {

    final GeoPhotoView photoView;
    HideHintRunnable(GeoPhotoView geoPhotoView) {
        photoView = geoPhotoView;
    }

    /**
     * Hide the hint and clear the
     * {@link ru.zalritia.android.geocam.view.GeoPhotoView#hintVisible} flag.
     */
    @Override
    public final void run() {
        photoView.hint.hide();
        // The flag is cleared after hide(), so it stays in step with what the hint shows.
        photoView.hintVisible = false;
    }

}
