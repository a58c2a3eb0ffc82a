/*
 * Touch handler that clears zoomOutLongHeld on release or cancel, ending the state set by the
 * long-click handler. It returns false so the view still gets its click events.
 */
package ru.zalritia.android.geocam.cam;

import android.view.MotionEvent;
import android.view.View;

final class ZoomOutTouchListener implements View.OnTouchListener
{
  final CameraActivity activity;

  ZoomOutTouchListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP))
    {
      activity.zoomOutLongHeld = false;
    }
    return false;
  }
}
