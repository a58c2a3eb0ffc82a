package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

/**
 * Closes the screen.
 */
final class LeaveClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  LeaveClickListener(CreateGeoobjects restoration)
  {
    owner = restoration;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    owner.finish();
  }
}
