/*
 * Dialog button listener that finishes the gallery activity for any button, since the button index
 * passed to onClick is ignored.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener
{
    final GeoobjectTypeGallery gallery;

    FinishDialogListener(GeoobjectTypeGallery gallery)
    {
        this.gallery = gallery;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
        gallery.finish();
    }
}
