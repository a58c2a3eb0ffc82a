/*
 * Handles a dialog button by calling setFlagEnabled(false) on the owner and then cancelling the
 * dialog, whichever button was pressed.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class DisableFlagClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  DisableFlagClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id)
  {
    owner.setFlagEnabled(false);
    dialog.cancel();
  }
}
