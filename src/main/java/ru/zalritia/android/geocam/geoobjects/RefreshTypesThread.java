/*
 * Thread with no work of its own: it immediately posts a RefreshTypesRunnable so that shareFiles
 * runs on the UI thread.
 */
package ru.zalritia.android.geocam.geoobjects;

final class RefreshTypesThread extends Thread {
	final GeoobjectsTab tab;
	
	private final int[] ids;
	
	RefreshTypesThread(GeoobjectsTab tab, int[] ids) {
		this.tab = tab;
		this.ids = ids;
	}
	
	@Override
	public final void run() {
		tab.runOnUiThread(new RefreshTypesRunnable(this, ids));
	}
}
