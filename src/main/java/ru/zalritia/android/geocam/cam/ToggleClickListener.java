/*
 * Click listener that makes the activity switch its mode.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ToggleClickListener
    implements View.OnClickListener
{
  final CameraActivity activity;

  ToggleClickListener(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final void onClick(View paramView)
  {
    this.activity.toggleMode();
  }
}
