/*
 * Background thread whose run only posts an UpdateRunnable carrying the given counts to the
 * gallery's UI thread, so showCounts runs there and not here.
 */
package ru.zalritia.android.geocam.geoobjects;

final class ApplyThread extends Thread
{
    final GeoobjectTypeGallery gallery;
    private final int[] counts;

    ApplyThread(GeoobjectTypeGallery gallery, int[] counts)
    {
        this.gallery = gallery;
        this.counts = counts;
    }

    public final void run()
    {
        gallery.runOnUiThread(new UpdateRunnable(this, counts));
    }
}
