/*
 * Cancelling the dialog this is attached to calls finish on the held ReportCreatedDialog, not on
 * the cancelled dialog.
 */
package ru.zalritia.android.geocam.report;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final ReportCreatedDialog dialog;
	
	FinishOnCancelListener(ReportCreatedDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.dialog.finish();
	}

}
