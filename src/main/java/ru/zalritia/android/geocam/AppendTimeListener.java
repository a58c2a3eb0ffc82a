package ru.zalritia.android.geocam;

import android.widget.CompoundButton;

/**
 * Copies the checkbox state into the gallery's appendTime flag, which InsertProjectTask reads to
 * decide whether to open a new project.
 */
final class AppendTimeListener implements CompoundButton.OnCheckedChangeListener {
	final ProjectGallery gallery;
		
	AppendTimeListener(ProjectGallery activity){
		gallery = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		gallery.appendTime = isChecked;
	}
}
