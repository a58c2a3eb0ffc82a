package ru.zalritia.android.geocam.view;

import ru.zalritia.android.geocam.report.ReportFormListener;

/**
 * Callback showing a viewer dialog.
 */
final class ShowDialogCallback implements ReportFormListener {
	/** Parent view. */
	final GeoPhotoViewer viewer;
	
	/** Creates a new instance. */
	ShowDialogCallback(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onReportSelected() {
		// Opens viewer dialog 2, the same dialog the "jpeg" choice opens.
		this.viewer.showDialog(2);
	}
}
