/*
 * Touch handler that clears zoomOutHeld when a touch ends or is cancelled, stopping the held
 * zoom-out repeat. It returns false so normal click handling still runs.
 */
package ru.zalritia.android.geocam.cam;

import android.view.MotionEvent;
import android.view.View;

final class TouchResetListener implements View.OnTouchListener
{
  final CameraActivity activity;

  TouchResetListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP))
    {
      activity.zoomOutHeld = false;
    }
    return false;
  }
}
