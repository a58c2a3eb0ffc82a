/*
 * Handles a button tap by asking CreateGeoobjects to reload the objects for the owning screen.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;

final class RetryClickListener implements View.OnClickListener
{
  final CreateGeoobjects owner;

  RetryClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    CreateGeoobjects.reloadObjects(owner);
  }
}
