/*
 * Confirms the value dialog: mode 1 updates the selected value and any other mode adds one, both
 * with the gallery's icon name and the second field's text.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;

final class ValueSaveListener implements DialogInterface.OnClickListener {
  final ValuesTagGallery gallery;
  
  private final int mode;
  private final EditText input;
  private final EditText secondInput;
  private final Spinner typeSpinner;
  
  ValueSaveListener(ValuesTagGallery gallery, EditText input, Spinner typeSpinner, int mode,
      EditText secondInput) {
    this.gallery = gallery;
    
    this.input = input;
    this.typeSpinner = typeSpinner;
    this.mode = mode;
    this.secondInput = secondInput;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    App.hideKeyboard(gallery, input);
    String value = input.getText().toString();
    // A visible spinner replaces the typed text with its selected position as a string, so picking
    // the third entry saves "2".
    if (typeSpinner.getVisibility() == View.VISIBLE) {
      value = Integer.toString(typeSpinner.getSelectedItemPosition());
    }
    // Mode 0 points selectedPosition one past the last row before the duplicate check, for example
    // 4 when there are four values.
    if (mode == 0) {
      gallery.selectedPosition = gallery.adapter.getCount();
    }
    boolean exists = gallery.adapter.isDuplicate(value, gallery.selectedPosition);
    if (!exists) {
      if (mode == 1) {
        gallery.updateValue(value, gallery.iconName, secondInput.getText().toString());
      } else {
        gallery.addValue(value, gallery.iconName, secondInput.getText().toString());
      }
      dialog.cancel();
    } else {
      Toast toast = Toast.makeText(gallery.appContext,
          gallery.getString(StringIds.value_exists), Toast.LENGTH_LONG);
      toast.show();
      dialog.cancel();
      gallery.removeDialog(mode);
      gallery.showDialog(mode);
    }
  }
}
