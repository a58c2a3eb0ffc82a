/*
 * Dismisses the group name dialog without saving: it first hides the soft keyboard tied to the
 * input field, then cancels the dialog.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class GroupTagCancelListener implements DialogInterface.OnClickListener {
  final GroupTagsGalleryTab tab;
  
  private final EditText input;
  
  GroupTagCancelListener(GroupTagsGalleryTab tab, EditText input) {
    this.tab = tab;
    this.input = input;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    App.hideKeyboard(tab, input);
    dialog.cancel();
  }
}
