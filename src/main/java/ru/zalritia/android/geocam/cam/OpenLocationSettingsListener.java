/*
 * On any dialog button press, opens the system location source settings screen from the activity,
 * where location providers can be enabled.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
	final CameraActivity activity;
	
	OpenLocationSettingsListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
