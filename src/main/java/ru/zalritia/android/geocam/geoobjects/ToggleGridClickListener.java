/*
 * Handles a button tap by switching the given grid between visible and invisible.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;
import android.widget.GridView;

final class ToggleGridClickListener implements View.OnClickListener
{
  final CreateGeoobjects owner;
  private final GridView grid;

  ToggleGridClickListener(CreateGeoobjects owner, GridView view)
  {
    this.owner = owner;
    grid = view;
  }

  @Override
  public final void onClick(View view)
  {
    // Only INVISIBLE counts as hidden, so a grid that is GONE becomes INVISIBLE rather than
    // visible.
    if (grid.getVisibility() == View.INVISIBLE)
      grid.setVisibility(View.VISIBLE);
    else
      grid.setVisibility(View.INVISIBLE);
  }
}
