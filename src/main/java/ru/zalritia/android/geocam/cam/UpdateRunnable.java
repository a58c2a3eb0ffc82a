/*
 * Runnable that asks the activity to refresh its overlay each time it runs.
 */
package ru.zalritia.android.geocam.cam;

final class UpdateRunnable implements Runnable
{
  final CameraActivity activity;
  
  UpdateRunnable(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.refreshOverlay();
  }
}
