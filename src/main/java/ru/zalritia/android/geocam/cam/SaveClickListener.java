/*
 * Click handler that calls the activity's saveObject on every click, regardless of which view was
 * clicked.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class SaveClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  SaveClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.saveObject();
  }
}
