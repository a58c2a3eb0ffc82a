/*
 * Dialog button listener that closes the tab activity with finish, whichever button it is attached
 * to.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class TabFinishListener implements DialogInterface.OnClickListener {
	final GeoobjectsTab tab;
	
	TabFinishListener(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		tab.finish();
	}
}
