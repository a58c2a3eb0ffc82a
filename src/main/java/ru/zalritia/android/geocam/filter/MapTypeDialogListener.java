/*
 * Handles a choice in the map type list. The chosen index becomes the picker's mapType, is saved
 * under "type_map" in the default preferences, and is then applied.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import ru.zalritia.android.geocam.App;

final class MapTypeDialogListener implements DialogInterface.OnClickListener {
	final LocationPicker picker;
	
	MapTypeDialogListener(LocationPicker picker) {
		this.picker = picker;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int item) {
        picker.mapType = item;
        dialog.cancel();
        // commit writes synchronously, so the choice is stored before applyMapType runs.
        PreferenceManager.getDefaultSharedPreferences(App.getContext())
            .edit().putInt("type_map", picker.mapType).commit();
        picker.applyMapType();
    }
    
}
