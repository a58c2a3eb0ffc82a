/*
 * Background import run: it posts the wait dialog, zeroes both counters, and imports and then
 * moves geoobject files under the external storage root. Finally it posts the summary.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.io.File;

import ru.zalritia.android.geocam.App;

final class TabLoadThread extends Thread {
	final GeoobjectsTab tab;
	
	TabLoadThread(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void run() {
		tab.runOnUiThread(new ShowProgressRunnable(this));
		
		File destPathFile = new File(App.externalStorageRoot);
		
		tab.resetCopiedCount();
		tab.resetMovedCount();
		
		tab.importFiles(destPathFile);
		tab.moveGeoobjectFiles(destPathFile);
		
		tab.runOnUiThread(new HideProgressRunnable(this));
		
		// Blocks until the show step has counted down the latch; an interrupt simply ends the
		// thread.
		try {
			tab.loadLatch.await();
		}
		catch (InterruptedException e) {
		}
	}
}
