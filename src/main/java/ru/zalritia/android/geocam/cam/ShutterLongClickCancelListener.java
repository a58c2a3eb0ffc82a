package ru.zalritia.android.geocam.cam;

import android.view.View;

/**
 * Despite its name, a click runs zoomInAction.
 */
final class ShutterLongClickCancelListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  ShutterLongClickCancelListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.zoomInAction();
  }
}
