/*
 * Handles long presses in the logo list and decides, by row, whether the press is consumed.
 */
package ru.zalritia.android.geocam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ru.zalritia.android.geocam.view.LogoAdapter;

final class LogoItemLongClickListener implements AdapterView.OnItemLongClickListener {
  final AppSettings settings;
  private final LogoAdapter logoList;
  
  LogoItemLongClickListener(final AppSettings settings, final LogoAdapter logoList) {
    this.settings = settings;
    this.logoList = logoList;
  }
  
  @Override
  public final boolean onItemLongClick(@SuppressWarnings("rawtypes") final AdapterView parent, 
                                       final View view, final int position, 
                                       final long id) {
    boolean res = false;
    // Row 0 is consumed silently, without a toast.
    if (position == 0) {
      res = true;
    } else if (position < logoList.getCount() - 1 && position > 0) {
      Toast.makeText(settings.context, StringIds.logoHint,
      Toast.LENGTH_SHORT).show();
    }
    return res;
  }
}
