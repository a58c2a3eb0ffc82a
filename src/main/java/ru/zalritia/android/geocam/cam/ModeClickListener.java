/*
 * Click handler that runs the activity's leftLongAction on every click, the same call the
 * held-left repeat makes.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ModeClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  ModeClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.leftLongAction();
  }
}
