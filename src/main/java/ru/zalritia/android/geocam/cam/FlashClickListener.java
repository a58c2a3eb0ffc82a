/*
 * Click handler that forwards every click to the activity's toggleFlash, without checking which
 * view was clicked.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class FlashClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  FlashClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.toggleFlash();
  }
}
