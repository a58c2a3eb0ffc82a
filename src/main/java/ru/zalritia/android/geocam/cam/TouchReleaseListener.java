/*
 * Touch listener that ends a long-press zoom when the finger lifts or the gesture is cancelled.
 */
package ru.zalritia.android.geocam.cam;

import android.view.MotionEvent;
import android.view.View;

final class TouchReleaseListener
    implements View.OnTouchListener
{
  final CameraActivity activity;

  TouchReleaseListener(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Action 1 is ACTION_UP and action 3 is ACTION_CANCEL. Returning false lets the view's own
    // click and long-click handling still run.
    if ((paramMotionEvent.getAction() == 3) || (paramMotionEvent.getAction() == 1))
      this.activity.longPressed = false;
    return false;
  }
}
