package ru.zalritia.android.geocam.project;

/**
 * Reloads the report list quietly after a change notice.
 */
final class ReportTabRefresher implements Runnable {
	final ReportTab tab;

	ReportTabRefresher(ReportTab tab) {
		this.tab = tab;
	}

	public void run() {
		// Posted to the UI thread by the sync and delete threads.
		tab.load(false);
	}
}
