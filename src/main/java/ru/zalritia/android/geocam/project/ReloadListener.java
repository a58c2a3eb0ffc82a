package ru.zalritia.android.geocam.project;

import android.view.View;

/**
 * Cancel button of the selection bar.
 */
final class ReloadListener implements View.OnClickListener {
	final GeoPhotoTab tab;

	ReloadListener(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void onClick(View v) {
		// Drops the current selection through the tab.
		tab.clearSelection();
	}
}
