/*
 * Click handler that opens the picker's map type dialog.
 */
package ru.zalritia.android.geocam.filter;

import android.view.View;

final class LocationClickListener implements View.OnClickListener {
	final LocationPicker picker;
	
	LocationClickListener(LocationPicker picker) {
		this.picker = picker;
	}
	
	@Override
	public final void onClick(View v) {
        picker.showMapTypeDialog();
	}
	
}
