/*
 * Handles a dialog button by cancelling the dialog and doing nothing else, whichever button was
 * pressed.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  DismissClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    dialog.cancel();
  }
}
