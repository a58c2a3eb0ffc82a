/*
 * Click handler that runs the activity's leftAction once per click; the clicked view is not
 * examined.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class LeftClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  LeftClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.leftAction();
  }
}
