/*
 * Forwards clicks on its view to the gallery's clearSelection and holds no state of its own.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;

final class TagRemoveListener implements View.OnClickListener {
  
  final TagGallery gallery;
  
  TagRemoveListener(TagGallery gallery) {
    this.gallery = gallery;
  }
  
  public final void onClick(View v) {
    gallery.clearSelection();
  }
}
