/*
 * Zooms the photo view out when the zoom-out button is tapped.
 */
package ru.zalritia.android.geocam.view;

import android.view.View;

final class ZoomOutClickListener implements View.OnClickListener {

    final GeoPhotoControls owner;

    ZoomOutClickListener(GeoPhotoControls owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.photoView.zoomOut();
        owner.zoomedByUser = true;
        // Refresh both buttons, since this step may reach the zoom limit.
        owner.updateZoomButtons();
    }
}
