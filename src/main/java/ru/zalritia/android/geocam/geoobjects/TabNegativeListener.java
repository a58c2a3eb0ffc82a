/*
 * Dialog button listener that starts the camera with the tab's pendingNames and false, then
 * cancels the dialog; the positive one passes true.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class TabNegativeListener implements DialogInterface.OnClickListener {
	final GeoobjectsTab tab;
	
	TabNegativeListener(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		tab.startCamera(tab.pendingNames, false);
		dialog.cancel();
	}
}
