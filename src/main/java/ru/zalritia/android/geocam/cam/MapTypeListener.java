/*
 * Applies a map type chosen in a dialog: stores the row index as the map type, persists it under
 * type_map, and redraws the map.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import ru.zalritia.android.geocam.App;

final class MapTypeListener
		implements DialogInterface.OnClickListener {
    final CameraActivity activity;

    MapTypeListener(CameraActivity paramCameraActivity) {
        this.activity = paramCameraActivity;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // The clicked row index is used directly as the map type. It is committed to preferences
        // before switchMapType applies it.
        this.activity.mapType = paramInt;
        paramDialogInterface.cancel();
        PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .edit().putInt("type_map", this.activity.mapType)
                .commit();
        this.activity.switchMapType();
    }
}
