/*
 * Closes the activity it was built with when any dialog button is pressed, whichever button it is.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Listener that finishes activity.
 * 
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  FinishActivityListener(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    activity.finish();
  }
}
