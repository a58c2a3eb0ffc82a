/*
 * Forwards every click on the view it is attached to to the gallery's performAction, holding
 * nothing but that gallery reference.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
    final GeoobjectTypeGallery gallery;

    ActionClickListener(GeoobjectTypeGallery gallery)
    {
        this.gallery = gallery;
    }

    public final void onClick(View view)
    {
        gallery.performAction();
    }
}
