/*
 * Switches the separator line on or off in the logo style, then re-renders and reloads the preview
 * if the save succeeded.
 */
package ru.zalritia.android.geocam.logo;

import android.graphics.BitmapFactory;
import android.widget.CompoundButton;

import java.io.File;

final class LineEnabledListener implements CompoundButton.OnCheckedChangeListener {
	final LogoEditActivity activity;
	
	LineEnabledListener(LogoEditActivity activity2) {
		activity = activity2;
	}
	
	public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		// saveLogo draws the line, and adds its spacing, only while enabled is true.
		activity.logo.getStyle().enabled = checked;
		
		if (activity.saveLogo(activity.logo)) {
			String path = new File(new File(activity.logo.getFilePath()).getParent(), (new StringBuilder(String.valueOf(activity.logo.name))).append(".jpg").toString()).getPath();
			activity.previewView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}
}
