/*
 * Touch handler for the preview that consumes move events outside scale mode and passes everything
 * else, including moves while scaling, to the gesture detector.
 */
package ru.zalritia.android.geocam.cam;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class PreviewTouchListener implements View.OnTouchListener
{
  final CameraActivity activity;
  
  private final GestureDetector detector;
  
  PreviewTouchListener(CameraActivity activity, GestureDetector detector)
  {
    this.activity = activity;
    this.detector = detector;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    // Because of short-circuiting, the detector never sees the moves consumed here.
    return ((event.getAction() == MotionEvent.ACTION_MOVE) && !activity.inScaleMode) || detector.onTouchEvent(event); 
  }
}
