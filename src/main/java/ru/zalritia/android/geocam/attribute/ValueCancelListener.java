/*
 * Dismisses the value dialog without saving: it first hides the soft keyboard tied to the input
 * field, then cancels the dialog.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class ValueCancelListener implements DialogInterface.OnClickListener {
  final ValuesTagGallery gallery;
  
  private final EditText input;
  
  ValueCancelListener(ValuesTagGallery gallery, EditText input) {
    this.gallery = gallery;
    this.input = input;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    App.hideKeyboard(gallery, input);
    dialog.cancel();
  }
}
