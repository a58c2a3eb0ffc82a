package ru.zalritia.android.geocam.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * No PDF viewer is installed: opens the store page of the viewer picked by name.
 */
final class PdfAppClickListener implements DialogInterface.OnClickListener {
	final ReportTab tab;
	private final String[] packageNames;

	PdfAppClickListener(ReportTab tab, String[] packageNames) {
		this.tab = tab;
		this.packageNames = packageNames;
	}

	public void onClick(DialogInterface dialog, int which) {
		// which indexes packageNames, so the list shown must follow the array's order. Without a
		// store app, startActivity throws ActivityNotFoundException.
		tab.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageNames[which])));
	}
}
