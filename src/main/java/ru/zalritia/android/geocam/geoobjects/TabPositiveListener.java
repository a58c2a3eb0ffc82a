/*
 * Dialog button listener that starts the camera with the tab's pendingNames and true, then cancels
 * the dialog; the negative one passes false.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class TabPositiveListener implements DialogInterface.OnClickListener {
	final GeoobjectsTab tab;
	
	TabPositiveListener(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		tab.startCamera(tab.pendingNames, true);
		dialog.cancel();
	}
}
