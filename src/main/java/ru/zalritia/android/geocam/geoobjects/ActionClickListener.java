package ru.zalritia.android.geocam.geoobjects;

import android.view.View;

/**
 * Forwards a click to the gallery's main action.
 */
final class ActionClickListener implements View.OnClickListener
{
    final GeoobjectTypeGallery gallery;

    ActionClickListener(GeoobjectTypeGallery ao)
    {
        gallery = ao;
    }

    public final void onClick(View view)
    {
        gallery.performAction();
    }
}
