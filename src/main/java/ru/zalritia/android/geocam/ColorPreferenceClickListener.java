/*
 * Opens a color picker when the preference is clicked, seeded with the stored "color_bottom" color
 * or white when none is saved. OK saves the choice through ColorPickedListener, while Cancel
 * leaves the stored color as it is.
 */
package ru.zalritia.android.geocam;

import android.graphics.Color;
import android.preference.Preference;

final class ColorPreferenceClickListener implements Preference.OnPreferenceClickListener {
  final AppSettings settings;
  private final Preference preference;
  
  ColorPreferenceClickListener(final AppSettings settings, final Preference preference) {
    this.settings = settings;
    this.preference = preference;
  }
  
  @Override
  public final boolean onPreferenceClick(final Preference preference2) {
    final int color = settings.prefs.getInt("color_bottom", Color.WHITE);
    final ColorPickerDialog colorDialog = new ColorPickerDialog(settings.context, color);
    colorDialog.resetPicker();
    colorDialog.setButton(settings.getString(android.R.string.ok),
                       new ColorPickedListener(this, colorDialog, preference));
    colorDialog.setButton2(settings.getString(android.R.string.cancel),
                              new NoOpClickListener(this));
    colorDialog.show();
    // Returning true reports the click as handled.
    return true;
  }
}
