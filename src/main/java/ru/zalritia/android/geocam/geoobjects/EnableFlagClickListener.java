/*
 * Handles a dialog button by calling setFlagEnabled(true) on the owner and then cancelling the
 * dialog, whichever button was pressed.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class EnableFlagClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  EnableFlagClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id)
  {
    owner.setFlagEnabled(true);
    dialog.cancel();
  }
}
