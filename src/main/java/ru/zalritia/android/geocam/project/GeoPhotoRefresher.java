package ru.zalritia.android.geocam.project;

/**
 * Shows a freshly loaded photo list on the UI thread.
 */
final class GeoPhotoRefresher implements Runnable {
	final GeoPhotoTab tab;

	GeoPhotoRefresher(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void run() {
		// Must run on the UI thread, after GeoPhotoLoadTask has set selection.
		tab.adapter.setNames(tab.selection.items);
		tab.updateTitle();
		tab.hideProgress();
	}
}
