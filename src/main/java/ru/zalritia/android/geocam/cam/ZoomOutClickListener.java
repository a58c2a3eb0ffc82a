/*
 * Click handler that runs one zoomOutAction step per click, the same step repeated while
 * zoomOutLongHeld is set.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ZoomOutClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  ZoomOutClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.zoomOutAction();
  }
}
