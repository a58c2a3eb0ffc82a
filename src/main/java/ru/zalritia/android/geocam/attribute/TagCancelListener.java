/*
 * Dismisses the tag name dialog without saving: it first hides the soft keyboard tied to the input
 * field, then cancels the dialog.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class TagCancelListener implements DialogInterface.OnClickListener {
  final TagGallery gallery;
  
  private final EditText input;
  
  TagCancelListener(TagGallery gallery, EditText input) {
    this.gallery = gallery;
    this.input = input;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    App.hideKeyboard(gallery, input);
    dialog.cancel();
  }
}
