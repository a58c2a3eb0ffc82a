/*
 * Dialog item listener that opens the report URI as "application/pdf" in exactly one package:
 * setPackage limits the ACTION_VIEW intent to the viewer at the picked index.
 */
package ru.zalritia.android.geocam.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Opens the PDF report in the installed viewer picked from the list.
 */
final class PdfChooserListener implements DialogInterface.OnClickListener {
	final ReportTab tab;
	private final Uri uri;
	private final ArrayList<String> packages;

	PdfChooserListener(ReportTab tab, Uri uri, ArrayList<String> packages) {
		this.tab = tab;
		this.uri = uri;
		this.packages = packages;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// which indexes packages directly, so the dialog has to list the viewers in the same
		// order.
		intent.setPackage(packages.get(which));
		tab.startActivity(intent);
	}
}
