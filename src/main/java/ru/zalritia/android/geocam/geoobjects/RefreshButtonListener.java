/*
 * Click listener whose only effect is running the tab's pending action through runPendingAction.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;

final class RefreshButtonListener implements View.OnClickListener {
	final GeoobjectsTab tab;
	
	RefreshButtonListener(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(View v) {
		tab.runPendingAction();
	}
}
