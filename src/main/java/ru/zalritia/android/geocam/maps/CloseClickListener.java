/*
 * Click handler that first clears the gallery activity's selection and then finishes the activity.
 */
package ru.zalritia.android.geocam.maps;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final MapsGalleryActivity activity;

    CloseClickListener(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.clearSelection();
        activity.finish();
    }
}
