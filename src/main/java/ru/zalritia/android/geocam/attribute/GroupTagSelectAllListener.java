/*
 * Applies the select-all checkbox in selection mode: checked adds every row index from 0 to
 * count-1 to the tab's selected set, and unchecked empties it. Outside selection mode a click does
 * nothing.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;
import android.widget.CheckBox;

final class GroupTagSelectAllListener implements View.OnClickListener {
  
  final GroupTagsGalleryTab tab;
  
  GroupTagSelectAllListener(GroupTagsGalleryTab tab) {
    this.tab = tab;
  }
  
  public final void onClick(View v) {
    if (tab.isSelectionMode()) {
      if (((CheckBox) v).isChecked()) {
        int itemCount = tab.tagAdapter.getCount();
        for (int i = 0; i < itemCount; i++) {
          tab.selectedItems.add(i);
        }
      } else {
        tab.selectedItems.clear();
      }
      
      tab.tagAdapter.notifyDataSetInvalidated();
      // The action button stays enabled only while at least one row is selected.
      tab.actionButton.setEnabled(tab.selectedItems.size() > 0);
    }
  }
}
