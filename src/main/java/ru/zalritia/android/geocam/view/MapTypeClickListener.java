/*
 * Handles a choice in the map-type dialog: it records the picked index for the current map mode,
 * saves it, closes the dialog and switches the map.
 */
package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import ru.zalritia.android.geocam.App;

final class MapTypeClickListener implements DialogInterface.OnClickListener {
    final MapViewManager owner;

    MapTypeClickListener(MapViewManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // mapTypes holds one type per map mode. ZoomUpdateRunnable reads the same slot to choose
        // which map view's zoom to show.
        this.owner.mapTypes[this.owner.mapMode] = which;
        // Mode 0 saves under "type_map_0"; every other mode shares "type_map_1".
        if (this.owner.mapMode == 0) {
            PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putInt("type_map_0", which).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putInt("type_map_1", which).commit();
        }
        dialog.cancel();
        this.owner.switchMapType(which);
    }
}
