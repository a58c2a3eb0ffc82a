/*
 * Forwards clicks on its view to the tab's exitSelectionMode and holds no state of its own.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;

final class GroupTagRemoveListener implements View.OnClickListener {
  
  final GroupTagsGalleryTab tab;
  
  GroupTagRemoveListener(GroupTagsGalleryTab tab) {
    this.tab = tab;
  }
  
  public final void onClick(View v) {
    tab.exitSelectionMode();
  }
}
