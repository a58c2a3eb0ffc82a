/*
 * Runs the same zoomInAction step that the held repeat performs while zoomInLongHeld is set;
 * nothing else happens on a click.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

/**
 * A click runs zoomInAction.
 */
final class ZoomInActionClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  ZoomInActionClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.zoomInAction();
  }
}
