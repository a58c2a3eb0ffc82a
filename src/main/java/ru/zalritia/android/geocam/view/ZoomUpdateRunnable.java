/*
 * Refreshes the map scale text from the zoom level of the map view that the current mode's map
 * type uses.
 */
package ru.zalritia.android.geocam.view;

final class ZoomUpdateRunnable implements Runnable {
    final ZoomTimerTask task;

    ZoomUpdateRunnable(ZoomTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Types 0 and 1 read the zoom of googleMapView; type 2 and above read the zoom of
        // osmMapView.
        if (task.owner.mapTypes[task.owner.mapMode] < 2) {
            task.owner.updateScaleText(task.owner.googleMapView.getZoomLevel(), task.owner.mapTypes[task.owner.mapMode]);
        } else {
            task.owner.updateScaleText(task.owner.osmMapView.getZoomLevel(), task.owner.mapTypes[task.owner.mapMode]);
        }
    }
}
