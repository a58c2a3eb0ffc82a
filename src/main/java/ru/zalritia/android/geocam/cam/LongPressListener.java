/*
 * Long-press listener that starts repeated zooming: it sets longPressed and posts the activity's
 * zoomTick runnable.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class LongPressListener
    implements View.OnLongClickListener
{
  final CameraActivity activity;

  LongPressListener(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final boolean onLongClick(View paramView)
  {
    // The flag is set before posting so the tick sees it. TouchReleaseListener clears it on
    // release. Returning true consumes the event, so no ordinary click follows.
    this.activity.longPressed = true;
    this.activity.uiDelayHandler.post(this.activity.zoomTick);
    return true;
  }
}
