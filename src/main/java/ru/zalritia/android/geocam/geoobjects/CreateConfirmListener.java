/*
 * Dialog button listener that passes only a positive-button press on to
 * CreateGeoobjects.onConfirmed. Negative and neutral buttons fall through the switch and do
 * nothing here.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class CreateConfirmListener implements DialogInterface.OnClickListener {
	final CreateGeoobjects geoobjects;
	
	CreateConfirmListener(CreateGeoobjects geoobjects) {
		this.geoobjects = geoobjects;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
	        case DialogInterface.BUTTON_POSITIVE:
	            geoobjects.onConfirmed();
	            break;
	    }
	}
}
