/*
 * Long-click handler that sets zoomInLongHeld and posts zoomTick to uiDelayHandler; returning true
 * consumes the long press, so no click follows.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ZoomInLongClickListener implements View.OnLongClickListener
{
  final CameraActivity activity;

  ZoomInLongClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onLongClick(View view)
  {
    activity.zoomInLongHeld = true;
    activity.uiDelayHandler.post(activity.zoomTick);
    return true;
  }
}
