/*
 * Thread whose run just calls the gallery's loadItems, keeping that work off the thread that
 * starts it.
 */
package ru.zalritia.android.geocam.geoobjects;

final class LoadThread extends Thread
{
    final GeoobjectTypeGallery gallery;

    LoadThread(GeoobjectTypeGallery gallery)
    {
        this.gallery = gallery;
    }

    public final void run()
    {
        gallery.loadItems();
    }
}
