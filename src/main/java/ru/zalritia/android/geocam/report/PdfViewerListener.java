package ru.zalritia.android.geocam.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * No PDF viewer is installed: opens the store page of the viewer picked by name.
 */
final class PdfViewerListener implements DialogInterface.OnClickListener {

	final ReportCreatedDialog dialog;
	private final String[] packages;

	PdfViewerListener(ReportCreatedDialog dialog, String[] packages) {
		this.dialog = dialog;
		this.packages = packages;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// which is the tapped row, so packages must list package ids in the same order as the
		// names shown in the dialog.
		dialog.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packages[which])));
	}

}
