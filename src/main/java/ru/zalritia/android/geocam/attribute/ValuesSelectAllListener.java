/*
 * Applies the select-all checkbox while the gallery is selecting: checked adds every row index
 * from 0 to count-1 to the selected ids, and unchecked empties them. Otherwise a click does
 * nothing.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;
import android.widget.CheckBox;

final class ValuesSelectAllListener implements View.OnClickListener {
  
  final ValuesTagGallery gallery;
  
  ValuesSelectAllListener(ValuesTagGallery gallery) {
    this.gallery = gallery;
  }
  
  public final void onClick(View v) {
    if (gallery.isSelecting()) {
      if (((CheckBox) v).isChecked()) {
        int itemCount = gallery.adapter.getCount();
        for (int i = 0; i < itemCount; i++) {
          gallery.selectedIds.add(i);
        }
      } else {
        gallery.selectedIds.clear();
      }
      
      gallery.adapter.notifyDataSetInvalidated();
      // The action button is enabled only while at least one row is selected.
      gallery.actionButton.setEnabled(gallery.selectedIds.size() > 0);
    }
  }
}
