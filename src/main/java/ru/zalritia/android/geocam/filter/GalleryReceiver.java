/*
 * Broadcast receiver that ignores the intent's contents and asks the gallery to recheck the
 * storage state whenever a broadcast it is registered for arrives.
 */
package ru.zalritia.android.geocam.filter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GalleryReceiver extends BroadcastReceiver
{

    final FilterGallery gallery;

    GalleryReceiver( FilterGallery gallery )
    {
        this.gallery = gallery;
    }

    @Override
    public final void onReceive( Context c, Intent i )
    {
        gallery.updateStorageState();
    }
}
