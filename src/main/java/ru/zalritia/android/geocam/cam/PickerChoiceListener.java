/*
 * Records the chosen list index in CreateGeoobjects.selectedItem before removing and reshowing
 * managed dialog 5, so the dialog is rebuilt after the choice is stored.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;

import ru.zalritia.android.geocam.geoobjects.CreateGeoobjects;

final class PickerChoiceListener implements DialogInterface.OnClickListener {
	final CameraActivity activity;
	
	PickerChoiceListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		CreateGeoobjects.selectedItem = which;
		activity.removeDialog(5);
		activity.showDialog(5);
	}
}
