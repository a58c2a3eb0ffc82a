/*
 * Click handler that opens the map type dialog through the activity's showMapTypeDialog on every
 * click.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class MapTypeClickListener implements View.OnClickListener
{
  final CameraActivity activity;

  MapTypeClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.showMapTypeDialog();
  }
}
