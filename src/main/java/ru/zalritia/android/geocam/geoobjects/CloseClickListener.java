/*
 * Handles a dialog button by finishing the owning screen, whichever button was pressed, without
 * cancelling the dialog first.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  CloseClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    owner.finish();
  }
}
