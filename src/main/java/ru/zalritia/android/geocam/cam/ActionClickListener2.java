package ru.zalritia.android.geocam.cam;

import android.view.View;

/**
 * Click handler that zooms the camera in.
 */
final class ActionClickListener2
    implements View.OnClickListener
{
  final CameraActivity activity;

  ActionClickListener2(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final void onClick(View paramView)
  {
    this.activity.zoomIn();
  }
}
