/*
 * Touch handler that consumes move events outside scale mode without passing them on, and hands
 * every other event to the gesture detector, returning its result. It follows the same rule as the
 * preview touch handler.
 */
package ru.zalritia.android.geocam.cam;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ZoomTouchListener implements View.OnTouchListener
{
  final CameraActivity activity;
  
  private final GestureDetector detector;

  ZoomTouchListener(CameraActivity activity, GestureDetector detector)
  {
    this.activity = activity;
    this.detector = detector; 
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    return ((event.getAction() == MotionEvent.ACTION_MOVE) && !activity.inScaleMode) || detector.onTouchEvent(event); 
  }
}
