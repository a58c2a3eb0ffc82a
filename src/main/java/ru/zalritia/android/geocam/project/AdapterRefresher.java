/*
 * Runnable wrapper that calls notifyDataSetChanged on the held report cursor adapter when
 * executed.
 */
package ru.zalritia.android.geocam.project;

final class AdapterRefresher implements Runnable {
	final ReportCursorAdapter adapter;
	AdapterRefresher(ReportCursorAdapter adapter) { this.adapter = adapter;	}
	@Override
	public void run() { adapter.notifyDataSetChanged();	}
}
