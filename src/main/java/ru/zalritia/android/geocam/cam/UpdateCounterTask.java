/*
 * UI-thread task that shows the shot counter as a label followed by saved/started counts, such as
 * "2/3".
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

import ru.zalritia.android.geocam.StringIds;

final class UpdateCounterTask
    implements Runnable
{
  final PhotoSaveThread owner;

  UpdateCounterTask(PhotoSaveThread paramPhotoSaveThread)
  {
    this.owner = paramPhotoSaveThread;
  }

  public final void run()
  {
    // counterText is static on CameraActivity and may be hidden until the first shot, so it is
    // made visible each time.
    CameraActivity.counterText.setVisibility(View.VISIBLE);
    CameraActivity.counterText.setText(new StringBuilder()
            .append(this.owner.owner.activity.getResources().getString(StringIds.photoCounterLabel))
            .append(" ")
            .append(CameraActivity.shotCount).append("/")
            .append(CameraActivity.totalShotCount));
  }
}
