/*
 * Forwards clicks on its view to the gallery's applySelectedAction and holds no state of its own.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;

final class TagAddListener implements View.OnClickListener {
  
  final TagGallery gallery;
  
  TagAddListener(TagGallery gallery) {
    this.gallery = gallery;
  }
  
  public final void onClick(View v) {
    gallery.applySelectedAction();
  }
}
