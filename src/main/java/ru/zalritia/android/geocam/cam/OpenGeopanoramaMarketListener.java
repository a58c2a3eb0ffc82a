/*
 * Click listener that opens another app's store details page through a market: URI.
 */
package ru.zalritia.android.geocam.cam;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenGeopanoramaMarketListener
    implements View.OnClickListener
{
  final CameraActivity activity;

  OpenGeopanoramaMarketListener(CameraActivity paramCameraActivity)
  {
    this.activity = paramCameraActivity;
  }

  public final void onClick(View paramView)
  {
    Uri localUri = Uri.parse(new StringBuilder("market://details?id=").append("com.example.panoview").toString());
    // An ACTION_VIEW intent on the market: URI hands the page to whichever installed app handles
    // that scheme.
    this.activity.startActivity(new Intent("android.intent.action.VIEW", localUri));
  }
}
