/*
 * Copies the checkbox state into the gallery's appendDate flag, which InsertProjectTask reads to
 * decide whether a new project becomes active.
 */
package ru.zalritia.android.geocam;

import android.widget.CompoundButton;

final class AppendDateListener implements CompoundButton.OnCheckedChangeListener {
	final ProjectGallery gallery;
	
	AppendDateListener(ProjectGallery activity){
		gallery = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		gallery.appendDate = isChecked;
	}
}
