/*
 * Double-tap handler that toggles edit mode, except that while scale mode is active it can only
 * switch edit mode on, never off.
 */
package ru.zalritia.android.geocam.cam;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
{
  final CameraActivity activity;
  
  DoubleTapListener(CameraActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public final boolean onDoubleTap(MotionEvent event)
  {
              if (!activity.inScaleMode)
              {
                activity.toggleEditMode();
              }
              else
              {
                if (!CameraActivity.editMode)
                {
                  activity.toggleEditMode();
                }
              }
              // Returning false leaves the event unconsumed.
              return false;
  }
}
