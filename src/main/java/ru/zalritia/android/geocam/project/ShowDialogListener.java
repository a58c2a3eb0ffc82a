package ru.zalritia.android.geocam.project;

import android.view.View;

/**
 * A tap on the count line opens the filter dialog.
 */
final class ShowDialogListener implements View.OnClickListener {
	final GeoPhotoTab tab;

	ShowDialogListener(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void onClick(View v) {
		// Dialog id 2 must match the id the tab's onCreateDialog builds as the filter dialog.
		tab.showDialog(2);
	}
}
