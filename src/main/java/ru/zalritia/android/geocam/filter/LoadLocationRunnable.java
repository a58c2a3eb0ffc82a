package ru.zalritia.android.geocam.filter;

/**
 * On the UI thread, centers the map when a location is known, sets zoom 15, then restores the
 * saved viewport.
 */
final class LoadLocationRunnable implements Runnable {
    final LoadLocationThread thread;
    
    LoadLocationRunnable(LoadLocationThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
		if (thread.picker.osmLocation.a() != null) {
			thread.picker.osmMap.b().b(thread.picker.osmLocation.a());
		}
		thread.picker.osmMap.b().a(15);
        thread.picker.restoreViewport();
    }
    
}
