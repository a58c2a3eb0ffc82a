/*
 * Click handler that forwards any click on its view to the gallery's deleteSelected, whichever
 * view was clicked.
 */
package ru.zalritia.android.geocam.filter;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final FilterGallery gallery;
    
    ActionClickListener(FilterGallery gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public final void onClick(View view) {
        gallery.deleteSelected();
    }
    
}
