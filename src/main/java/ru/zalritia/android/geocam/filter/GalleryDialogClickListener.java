/*
 * Dialog button handler that asks the gallery to confirm a rename; which button was pressed is
 * ignored, so every button wired to it does the same.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;

final class GalleryDialogClickListener implements DialogInterface.OnClickListener {
    final FilterGallery gallery;
    
    GalleryDialogClickListener(FilterGallery gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    	gallery.confirmRename();
    }
    
}
