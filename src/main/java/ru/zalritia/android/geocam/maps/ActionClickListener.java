/*
 * Click handler that hands every click, whatever view it came from, to the gallery activity's
 * exportSelected.
 */
package ru.zalritia.android.geocam.maps;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    final MapsGalleryActivity activity;

    ActionClickListener(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.exportSelected();
    }
}
