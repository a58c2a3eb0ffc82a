/*
 * Long-click handler that sets zoomOutLongHeld and posts zoomTick to uiDelayHandler; returning
 * true consumes the long press, so no click follows.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ZoomOutLongClickListener implements View.OnLongClickListener
{
  final CameraActivity activity;

  ZoomOutLongClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onLongClick(View view)
  {
    activity.zoomOutLongHeld = true;
    activity.uiDelayHandler.post(activity.zoomTick);
    return true;
  }
}
