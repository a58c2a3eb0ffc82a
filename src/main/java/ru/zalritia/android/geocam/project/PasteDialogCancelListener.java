/*
 * When its dialog is cancelled, for example with the back key, it ends the paste activity through
 * finishWithResult.
 */
package ru.zalritia.android.geocam.project;

import android.content.DialogInterface;

final class PasteDialogCancelListener implements DialogInterface.OnCancelListener {
	final PasteActivity activity;
	
	PasteDialogCancelListener(PasteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finishWithResult();
	}
}
