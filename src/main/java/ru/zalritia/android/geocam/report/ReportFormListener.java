/*
 * Callback run after a report form is chosen and its settings saved.
 */
package ru.zalritia.android.geocam.report;

public interface ReportFormListener {
	public void onReportSelected();
}
