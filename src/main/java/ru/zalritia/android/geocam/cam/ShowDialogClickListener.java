/*
 * Click listener that asks the activity to show its managed dialog with id 7.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ShowDialogClickListener
    implements View.OnClickListener
{
  final CameraActivity activity;

  ShowDialogClickListener(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final void onClick(View paramView)
  {
    this.activity.showDialog(7);
  }
}
