/*
 * When its progress dialog is cancelled, it ends the paste activity through finishWithResult, as
 * the paste dialog's cancel listener does.
 */
package ru.zalritia.android.geocam.project;

import android.content.DialogInterface;

final class PasteProgressCancelListener implements DialogInterface.OnCancelListener{
	final PasteActivity activity;
	
	PasteProgressCancelListener(PasteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finishWithResult();
	}
}
