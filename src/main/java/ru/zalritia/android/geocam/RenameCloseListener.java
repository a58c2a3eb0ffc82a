/*
 * Dialog click handler that calls the activity's confirmRename, whichever button was pressed.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class RenameCloseListener implements DialogInterface.OnClickListener {
	final RenameActivity activity;
	
	RenameCloseListener(RenameActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.confirmRename();
	}
}
