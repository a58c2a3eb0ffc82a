/*
 * UI-thread task that PhotoSaveThread posts to build and show the license dialog for the shooting
 * limit. Dialogs cannot be shown from that background thread.
 */
package ru.zalritia.android.geocam.cam;

final class ShowLicenseTask
    implements Runnable
{
  final PhotoSaveThread owner;

  ShowLicenseTask(PhotoSaveThread paramPhotoSaveThread)
  {
    this.owner = paramPhotoSaveThread;
  }

  public final void run()
  {
    this.owner.owner.activity.licenseManager
            .buildLicenseDialog("license_for_shooting_geophotos")
            .show();
  }
}
