/*
 * Handles the color dialog's confirm button. It stores the dialog's current color under
 * "color_bottom" and shows that color's channels as the preference summary.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.Preference;

final class ColorPickedListener implements DialogInterface.OnClickListener {
  final ColorPreferenceClickListener owner;
  private final ColorPickerDialog colorDialog;
  private final Preference preference;
  
  ColorPickedListener(final ColorPreferenceClickListener owner,
      final ColorPickerDialog colorDialog, final Preference preference) {
    this.owner = owner;
    this.colorDialog = colorDialog;
    this.preference = preference;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    final SharedPreferences.Editor editor = owner.settings.prefs.edit();
    editor.putInt("color_bottom", colorDialog.getColor());
    // commit writes synchronously, so the value is saved before the summary changes.
    editor.commit();
    final int color = colorDialog.getColor();
    // A color of 0xFF00FF00 shows as "A: 255 R: 0 G: 255 B: 0".
    preference.setSummary("A: " + Color.alpha(color) 
        + " R: " + Color.red(color) + " G: " + Color.green(color) 
        + " B: " + Color.blue(color));
  }
}
