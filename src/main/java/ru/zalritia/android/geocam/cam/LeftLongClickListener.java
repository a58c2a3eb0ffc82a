/*
 * Long-click handler that marks the left control as held and posts the activity's zoomTick
 * runnable to uiDelayHandler.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class LeftLongClickListener implements View.OnLongClickListener
{
  final CameraActivity activity;
  
  LeftLongClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onLongClick(View view)
  {
    activity.leftLongHeld = true;
    activity.uiDelayHandler.post(activity.zoomTick);
    // Returning true consumes the long click, so no ordinary click follows it.
    return true;
  }
}
