/*
 * Applies the select-all checkbox in selection mode: checked adds every row index from 0 to
 * count-1 to the gallery's selected positions, and unchecked empties them. Outside selection mode
 * a click does nothing.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;
import android.widget.CheckBox;

final class TagSelectAllListener implements View.OnClickListener {
  
  final TagGallery gallery;
  
  TagSelectAllListener(TagGallery gallery) {
    this.gallery = gallery;
  }
  
  public final void onClick(View v) {
    if (gallery.isSelectionMode()) {
      if (((CheckBox) v).isChecked()) {
        int itemCount = gallery.tagAdapter.getCount();
        for (int i = 0; i < itemCount; i++) {
          gallery.selectedPositions.add(i);
        }
      } else {
        gallery.selectedPositions.clear();
      }
      
      gallery.tagAdapter.notifyDataSetInvalidated();
      // The action button is enabled only while at least one position is selected.
      gallery.actionButton.setEnabled(gallery.selectedPositions.size() > 0);
    }
  }
}
