/*
 * Queries the tab project's reports on a background thread, then hands the cursor to
 * CursorRefresher on the UI thread.
 */
package ru.zalritia.android.geocam.project;

import android.database.Cursor;

import ru.zalritia.android.geocam.db.ProjectStore;

final class ReportLoaderThread extends Thread {
	final ReportTab tab;
	ReportLoaderThread(ReportTab tab) {
		this.tab = tab;
	}
	
	public void run() {
		// запрос выполняется в фоне, результат передается в UI поток
		Cursor cursor = ProjectStore.getInstance().queryReports(tab.project.id, ReportTab.projectionColumns);
		tab.runOnUiThread(new CursorRefresher(this, cursor));
	}

}
