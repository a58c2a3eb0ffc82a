/*
 * Runnable that shows the activity's managed dialog with id 3, so it can be posted onto the UI
 * thread.
 */
package ru.zalritia.android.geocam.cam;

final class ShowDialogTask
    implements Runnable
{
  final CameraActivity activity;

  ShowDialogTask(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final void run()
  {
    this.activity.showDialog(3);
  }
}
