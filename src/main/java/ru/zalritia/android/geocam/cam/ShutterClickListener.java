package ru.zalritia.android.geocam.cam;

import android.view.View;

/**
 * Despite its name, this listener opens the map type dialog.
 */
final class ShutterClickListener implements View.OnClickListener
{
  final CameraActivity activity;

  ShutterClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.showMapTypeDialog();
  }
}
