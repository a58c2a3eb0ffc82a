/*
 * Opens InfoMapsActivity for the current map, passing MapsViewerActivity's fileName as the
 * "string" extra. It uses startActivity, so no result comes back.
 */
package ru.zalritia.android.geocam.maps;

import android.content.Intent;
import android.view.View;

final class OpenInfoClickListener implements View.OnClickListener {
    final MapsViewerActivity activity;

    OpenInfoClickListener(MapsViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(activity, InfoMapsActivity.class);
        i.putExtra("string", activity.fileName);
        activity.startActivity(i);
    }
}
