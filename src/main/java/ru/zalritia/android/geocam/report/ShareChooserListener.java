/*
 * Handles a pick from a list of apps, using which as an index into packages. It opens the report
 * URI as application/pdf in that package through a chooser titled open_report_with. The packages
 * list must match the list items in order.
 */
package ru.zalritia.android.geocam.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import ru.zalritia.android.geocam.StringIds;

final class ShareChooserListener implements DialogInterface.OnClickListener {

	final ReportCreatedDialog dialog;
	private final Uri uri;
	private final ArrayList packages;
	
	ShareChooserListener(ReportCreatedDialog dialog, Uri uri, ArrayList packages) {
		this.dialog = dialog;
		this.uri = uri;
		this.packages = packages;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.setPackage((String) packages.get(which));
		this.dialog.startActivity(Intent.createChooser(intent,
				this.dialog.getString(StringIds.open_report_with)));
	}

}
