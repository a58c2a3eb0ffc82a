/*
 * Touch handler that clears leftLongHeld when the finger lifts or the gesture is cancelled, ending
 * the held state set by the long-click handler.
 */
package ru.zalritia.android.geocam.cam;

import android.view.MotionEvent;
import android.view.View;

final class LeftTouchListener implements View.OnTouchListener
{
  final CameraActivity activity;
  
  LeftTouchListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP))
    {
      activity.leftLongHeld = false;
    }
    // Returns false so the view still handles the touch, including its click and long-click.
    return false;
  }
}
