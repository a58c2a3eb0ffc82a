/*
 * Handles a dialog button by calling the owner's resumeSession and then cancelling the dialog,
 * whichever button was pressed.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class ResumeClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  ResumeClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    owner.resumeSession();
    dialog.cancel();
  }
}
