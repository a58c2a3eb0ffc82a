package ru.zalritia.android.geocam.view;

import android.view.View;
import android.widget.ZoomControls;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ViewIds;

/**
 * Provides access to the zoom controls and {@link ru.zalritia.android.geocam.view.GeoPhotoView} object used to
 * show photos. Connects the zoom bar with the {@link ru.zalritia.android.geocam.view.GeoPhotoView} to change zoom and
 * keep status of view.
 */
public final class GeoPhotoControls implements ZoomListener {

    public boolean zoomedByUser;
    protected GeoPhotoViewer viewer;
    protected GeoPhotoView photoView;
    private ZoomControls zoomControls;

    /**
     * Constructor to set up UI access.
     *
     * @param geoPhotoViewer GeoPhotoViewer object from where access is required.
     */
    public GeoPhotoControls(GeoPhotoViewer geoPhotoViewer) {
        this.viewer = geoPhotoViewer;
        View layout = viewer.findViewById(ViewIds.photoLayout);
        photoView = (GeoPhotoView) layout.findViewById(ViewIds.photoView);

        // Set up the layout's zoom controls.
        this.zoomControls = (ZoomControls) layout.findViewById(ViewIds.zoomControls);
        // The zoom speed is set to 100, the repeat interval used while a zoom button is held.
        this.zoomControls.setZoomSpeed(100);
        this.zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
        this.zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));

        // Give the photo view access to the zoom controls and report zoom changes here.
        photoView.setZoomControls(zoomControls);
        // Registering this object means view-driven zoom changes also update the buttons.
        photoView.setZoomListener(this);
    }

    /**
     * When the zoom changes, update the buttons in the zoom control.
     *
     * @see ru.zalritia.android.geocam.view.ZoomListener#onZoomChanged()
     */
    public final void onZoomChanged() {
        updateZoomButtons();
    }

    /**
     * Shows the photo by passing its path and orientation to the view,
     * or clears the view if the photo is null.
     */
    public final void showPhoto(GeoPhoto photo) {
        if (photo == null) {
            // A null photo clears the view, passing 0 as the orientation.
            photoView.setPhoto(null, 0);
        } else {
            photoView.setPhoto(photo.path, photo.imgOr);
        }
    }

    /**
     * Fits the photo in the view.
     */
    public final void fitPhoto() {
        photoView.fit();
    }

    /**
     * Enables or disables the zoom buttons for the current image.
     */
    protected final void updateZoomButtons() {
        final GeoPhotoView photoView = this.photoView;
        // With no photo shown, both zoom buttons are disabled whatever the view reports.
        boolean anyImageShown = this.viewer.hasPhoto();
        boolean canZoomIn = anyImageShown && photoView.canZoomIn();
        boolean canZoomOut = anyImageShown && photoView.canZoomOut();
        this.zoomControls.setIsZoomInEnabled(canZoomIn);
        this.zoomControls.setIsZoomOutEnabled(canZoomOut);
    }

}
