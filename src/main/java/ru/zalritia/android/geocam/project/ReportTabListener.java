package ru.zalritia.android.geocam.project;

import ru.zalritia.android.geocam.report.ReportFormListener;

/**
 * A report form was chosen: the photo tab takes over to pick the report's photo.
 */
final class ReportTabListener implements ReportFormListener {
	final ReportTab tab;

	ReportTabListener(ReportTab tab) {
		this.tab = tab;
	}

	public void onReportSelected() {
		// Only asks the tab to refresh its parent; the form itself is not read here.
		tab.refreshParent();
	}
}
