/*
 * Forwards clicks on its view to the gallery's exitSelection and holds no state of its own.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;

final class ValuesRemoveListener implements View.OnClickListener {
  
  final ValuesTagGallery gallery;
  
  ValuesRemoveListener(ValuesTagGallery gallery) {
    this.gallery = gallery;
  }
  
  public final void onClick(View v) {
    gallery.exitSelection();
  }
}
