/*
 * Forwards a click on its view to the photo tab's performAction.
 */
package ru.zalritia.android.geocam.project;

import android.view.View;

final class StartActionListener implements View.OnClickListener {
	final GeoPhotoTab tab;

	StartActionListener(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void onClick(View v) {
		tab.performAction();
	}
}
