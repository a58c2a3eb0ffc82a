/*
 * UI-thread task that passes its counts array to the gallery reached through the ApplyThread that
 * posted it.
 */
package ru.zalritia.android.geocam.geoobjects;

final class UpdateRunnable implements Runnable
{
    final ApplyThread thread;
    private final int[] counts;

    UpdateRunnable(ApplyThread aj, int[] ai)
    {
        thread = aj;
        counts = ai;
    }

    public final void run()
    {
        thread.gallery.showCounts(counts);
    }
}
