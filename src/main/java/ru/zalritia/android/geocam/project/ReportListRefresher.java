/*
 * Redraw posted by ReportListAdapter after thumbnail loads; notifyDataSetChanged rebinds rows to
 * show newly cached bitmaps.
 */
package ru.zalritia.android.geocam.project;

final class ReportListRefresher implements Runnable {
	final ReportListAdapter adapter;
	ReportListRefresher(ReportListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
