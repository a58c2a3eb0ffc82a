/*
 * Runs on the UI thread once values are loaded. It centers the map on the current location if one
 * is known, sets zoom 15, and calls restoreViewport last.
 */
package ru.zalritia.android.geocam.filter;

final class LoadLocationRunnable implements Runnable {
    final LoadLocationThread thread;
    
    LoadLocationRunnable(LoadLocationThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
		if (thread.picker.osmLocation.getMyLocation() != null) {
			thread.picker.osmMap.getController().setCenter(thread.picker.osmLocation.getMyLocation());
		}
		thread.picker.osmMap.getController().setZoom(15);
        thread.picker.restoreViewport();
    }
    
}
