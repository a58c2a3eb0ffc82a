/*
 * Handles a dialog button by clearing the shared object selection in CreateGeoobjects and then
 * cancelling the dialog.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  ResetClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    CreateGeoobjects.clearSelection();
    dialog.cancel();
  }
}
