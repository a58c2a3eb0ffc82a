/*
 * Handles taps in the logo list. The first row only shows a hint toast. Tapping any other row that
 * is not already selected saves that row's logo name under "logo" and marks it selected in the
 * adapter.
 */
package ru.zalritia.android.geocam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ru.zalritia.android.geocam.view.LogoAdapter;

final class LogoItemClickListener implements AdapterView.OnItemClickListener {
  final AppSettings settings;
  private final LogoAdapter logoList;
  
  LogoItemClickListener(final AppSettings settings, final LogoAdapter logoList) {
    this.settings = settings;
    this.logoList = logoList;
  }
  
  @Override
  public final void onItemClick(@SuppressWarnings("rawtypes") final AdapterView parent, 
                                final View view, final int position, 
                                final long id) {
    if (position == 0) {
      Toast.makeText(settings.context, StringIds.logoHint, 
      Toast.LENGTH_SHORT).show();
    } else if (position != logoList.getSelected()) {
      settings.prefs.edit().putString("logo", 
          logoList.getLogoName(position)).commit();
      logoList.setSelected(position);
    }
  }
}
