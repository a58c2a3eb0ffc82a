/*
 * Forwards clicks on its view to the gallery's applySelectedAction and holds no state of its own.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;

final class ValuesAddListener implements View.OnClickListener {
  
  final ValuesTagGallery gallery;
  
  ValuesAddListener(ValuesTagGallery gallery) {
    this.gallery = gallery;
  }
  
  public final void onClick(View v) {
    gallery.applySelectedAction();
  }
}
