/*
 * Closes the logo dialog and sets the logo preference's summary to match the row selected in the
 * adapter.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.view.LogoAdapter;

final class LogoSummaryClickListener implements DialogInterface.OnClickListener {
  final AppSettings settings;
  private final LogoAdapter logoList;
  
  LogoSummaryClickListener(final AppSettings settings, final LogoAdapter logoList) {
    this.settings = settings;
    this.logoList = logoList;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    final int selected = logoList.getSelected();
    String summary = settings.getString(StringIds.standardLogo);
    // Rows below 4 use the standard-logo label. Row 2 appends " 1", row 3 appends " 2", and other
    // low rows keep the label bare.
    if (selected < 4) {
      switch (selected) {
      case 2:
        summary += " 1";
        break;
      case 3:
        summary += " 2";
        break;
      default:
        break;
      }
    } else {
      // The last row shows the stored "text_logo" text, empty when unset. Other rows from 4 up
      // show the logo file name with its extension removed.
      if (selected == logoList.getCount() - 1) {
        summary = settings.prefs.getString("text_logo", "");
      } else {
        summary = FileUtils.stripExtension(logoList.getLogoName(selected));
      }
    }
    settings.logoPref.setSummary(summary);
    dialog.cancel();
  }
}
