/*
 * Click handler that forwards any click on its view to FilterGallery.handleBack, ignoring which
 * view was clicked.
 */
package ru.zalritia.android.geocam.filter;

import android.view.View;

final class GalleryClickListener implements View.OnClickListener
{
    final FilterGallery gallery;

    GalleryClickListener( FilterGallery gallery )
    {
        this.gallery = gallery;
    }

    @Override
    public final void onClick( View w )
    {
        gallery.handleBack();
    }
}
