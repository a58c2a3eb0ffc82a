/*
 * Forwards clicks on its view to the tab's performPendingAction and holds no state of its own.
 */
package ru.zalritia.android.geocam.attribute;

import android.view.View;

final class GroupTagAddListener implements View.OnClickListener {
  
  final GroupTagsGalleryTab tab;
  
  GroupTagAddListener(GroupTagsGalleryTab tab) {
    this.tab = tab;
  }
  
  public final void onClick(View v) {
    tab.performPendingAction();
  }
}
