/*
 * Click handler that opens the gallery through the activity's openGallery on each click, whatever
 * view sent it.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class GalleryClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  GalleryClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.openGallery();
  }
}
