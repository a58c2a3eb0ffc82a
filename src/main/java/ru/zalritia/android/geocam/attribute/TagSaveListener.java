/*
 * Confirms the tag dialog: mode 1 renames the selected tag and any other mode adds a new tag of
 * the chosen type, both using the gallery's last chosen icon.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;

final class TagSaveListener implements DialogInterface.OnClickListener {
  final TagGallery gallery;
  
  private final EditText input;
  private final int mode;
  private final Spinner typeSpinner;
  
  TagSaveListener(TagGallery gallery, EditText input, int mode, Spinner typeSpinner) {
    this.gallery = gallery;
    
    this.input = input;
    this.mode = mode;
    this.typeSpinner = typeSpinner;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    App.hideKeyboard(gallery, input);
    String value = input.getText().toString();
    // Mode 0 points selectedPosition one past the last row before the name check runs, for example
    // 5 when there are five tags.
    if (mode == 0) {
      gallery.selectedPosition = gallery.tagAdapter.getCount();
    }
    boolean exists = gallery.isTagNameTaken(value);
    if (!exists) {
      if (mode == 1) {
        typeSpinner.getSelectedItemPosition();
        gallery.renameTag(gallery.selectedPosition, input.getText().toString(),
            gallery.lastIconPath);
      } else {
        gallery.addTag(input.getText().toString(), gallery.lastIconPath,
            typeSpinner.getSelectedItemPosition());
      }
      dialog.cancel();
    } else {
      Toast toast = Toast.makeText(gallery.context, gallery.getString(StringIds.tag_exists), Toast.LENGTH_LONG);
      toast.show();
      dialog.cancel();
      gallery.removeDialog(mode);
      gallery.showDialog(mode);
    }
  }
}
