/*
 * Click listener that zooms the activity's camera in by one step through zoomIn.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ZoomInClickListener
    implements View.OnClickListener
{
  final CameraActivity activity;

  ZoomInClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.zoomIn();
  }
}
