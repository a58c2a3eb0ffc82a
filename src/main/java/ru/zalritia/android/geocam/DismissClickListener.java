/*
 * Wraps an optional dialog click listener: each click first clears App.infoDialog, then forwards
 * the same dialog and button to the wrapped listener.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private final DialogInterface.OnClickListener listener;

	/**
	 * @param listen can be null
	 */
	DismissClickListener(final DialogInterface.OnClickListener listen) {
		listener = listen;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		App.infoDialog = null;
		if (listener != null) {
			listener.onClick(dialog, which);
		}
	}
}
