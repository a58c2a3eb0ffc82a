/*
 * UI-thread task that builds the gallery's adapter from the given file path and items, installs it
 * as the list adapter, and then tells the gallery it is ready.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;

final class SetAdapterRunnable implements Runnable
{
    final GeoobjectTypeGallery gallery;
    private final File file;
    private final ArrayList items;

    SetAdapterRunnable(GeoobjectTypeGallery gallery, File file, ArrayList items)
    {
        this.gallery = gallery;
        this.file = file;
        this.items = items;
    }

    public final void run()
    {
        gallery.adapter = new GeoobjectAdapter(App.getContext(), file.getPath(), items);
        gallery.setListAdapter(gallery.adapter);
        // Runs last, after the adapter field and the list both hold the new adapter.
        gallery.onAdapterReady();
    }
}
