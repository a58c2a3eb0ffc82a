/*
 * Opens the settings list dialog when its preference is clicked and returns false, so the click is
 * reported as not handled.
 */
package ru.zalritia.android.geocam;

import android.preference.Preference;

final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
  final AppSettings settings;
  
  SettingsPreferenceClickListener(final AppSettings settings) {
    this.settings = settings;
  }
  
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    settings.showListDialog();
    return false;
  }
}
