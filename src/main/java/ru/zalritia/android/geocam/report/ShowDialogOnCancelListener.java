/*
 * Cancelling the dialog this is attached to calls showDialog(0) on the held ReportCreatedDialog,
 * which brings up dialog 0 in its place.
 */
package ru.zalritia.android.geocam.report;

import android.content.DialogInterface;

final class ShowDialogOnCancelListener implements DialogInterface.OnCancelListener {

	final ReportCreatedDialog dialog;
	
	ShowDialogOnCancelListener(ReportCreatedDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.dialog.showDialog(0);
	}

}
