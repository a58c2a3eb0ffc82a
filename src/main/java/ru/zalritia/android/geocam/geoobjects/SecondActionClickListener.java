/*
 * Forwards every click on the view it is attached to to the gallery's performSecondaryAction,
 * holding only the gallery.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;

final class SecondActionClickListener implements View.OnClickListener
{
    final GeoobjectTypeGallery gallery;

    SecondActionClickListener(GeoobjectTypeGallery gallery)
    {
        this.gallery = gallery;
    }

    public final void onClick(View view)
    {
        gallery.performSecondaryAction();
    }
}
