/*
 * Calls tab.loadGroups off the UI thread, then posts a SetAdapterRunnable2 with those ids and the
 * fixed type keys markers, areas and models.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.util.ArrayList;

final class LoadTypesThread extends Thread {
	final GeoobjectsTab tab;
	
	LoadTypesThread(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void run() {
		int[] ids = tab.loadGroups();
		ArrayList list = new ArrayList();
		list.add("markers");
		list.add("areas");
		list.add("models");
		
		tab.runOnUiThread(new SetAdapterRunnable2(this, list, ids));
	}
}
