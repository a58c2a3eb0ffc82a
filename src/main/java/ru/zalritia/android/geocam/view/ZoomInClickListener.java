/*
 * Zooms the photo view in when the zoom-in button is tapped.
 */
package ru.zalritia.android.geocam.view;

import android.view.View;

final class ZoomInClickListener implements View.OnClickListener {

    final GeoPhotoControls owner;

    ZoomInClickListener(GeoPhotoControls owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.photoView.zoomIn();
        owner.zoomedByUser = true;
        // Refresh both buttons, since this step may reach the zoom limit.
        owner.updateZoomButtons();
    }
}
