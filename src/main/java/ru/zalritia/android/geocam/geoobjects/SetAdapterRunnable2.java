/*
 * UI-thread step that builds a GeoobjectOptionsAdapter from the type keys and group ids loaded by
 * LoadTypesThread. It installs the adapter as the tab's list adapter and then hides the progress
 * indicator. It must run on the UI thread because it changes the list view.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;

import java.util.ArrayList;

final class SetAdapterRunnable2 implements Runnable {
	final LoadTypesThread thread;
	
	private final ArrayList types;
	private final int[] ids;
	
	SetAdapterRunnable2(LoadTypesThread thread, ArrayList types, int[] ids) {
		this.thread = thread;
		this.types = types;
		this.ids = ids;
	}
	
	@Override
	public final void run() {
		Context context = thread.tab.getBaseContext();
		ArrayList list = types;
		String projectName = thread.tab.project.name;
		int[] markerIds = ids;
		GeoobjectOptionsAdapter adapter = new GeoobjectOptionsAdapter(context, list, markerIds);
		// The adapter is also stored on the tab, so handlers such as SelectAllListener read this
		// same adapter.
		thread.tab.adapter = adapter;
		thread.tab.setListAdapter(thread.tab.adapter);
		thread.tab.hideProgress();
	}
}
