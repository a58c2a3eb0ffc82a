/*
 * Click listener whose only effect is clearing the tab's current selection through
 * GeoobjectsTab.clearSelection. It deletes nothing itself.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;

final class DeleteButtonListener implements View.OnClickListener {
	final GeoobjectsTab tab;
	
	DeleteButtonListener(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(View v) {
		tab.clearSelection();
	}
}
