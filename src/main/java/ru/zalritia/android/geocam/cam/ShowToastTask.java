/*
 * UI-thread task that shows a short toast with a fixed string resource over the camera activity.
 */
package ru.zalritia.android.geocam.cam;

import android.widget.Toast;

import ru.zalritia.android.geocam.StringIds;

final class ShowToastTask
    implements Runnable
{
  final CameraActivity activity;

  ShowToastTask(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final void run()
  {
    Toast.makeText(this.activity, StringIds.toastMessage, Toast.LENGTH_SHORT).show();
  }
}
