package ru.zalritia.android.geocam.geoobjects;

/**
 * Hands the counts back to the UI thread, since showCounts touches views.
 */
final class ApplyThread extends Thread
{
    final GeoobjectTypeGallery gallery;
    private final int[] counts;

    ApplyThread(GeoobjectTypeGallery gallery, int[] ai)
    {
        this.gallery = gallery;
        counts = ai;
    }

    public final void run()
    {
        gallery.runOnUiThread(new UpdateRunnable(this, counts));
    }
}
