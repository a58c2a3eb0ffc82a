/*
 * Records which geoobject type the user picked in the type dialog. It sets the activity's
 * objectType and saves the choice under geoobject_type in the default shared preferences. The
 * mapping from the clicked row to a type depends on CreateGeoobjects.selectionMode. Built-in types
 * are stored as their number in text, and model files are stored by file name.
 * GeoobjectPlaceListener later strips the extension from that file name for types above 3.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.geoobjects.CreateGeoobjects;
import ru.zalritia.android.geocam.geoobjects.GeoObjectLoader;
import ru.zalritia.android.geocam.geoobjects.ObjectTypeAdapter;

final class GeoobjectTypeListener
		implements DialogInterface.OnClickListener {
    final CameraActivity activity;
    private final ObjectTypeAdapter geoobjectTypes;
    private final String[] items;

    GeoobjectTypeListener(CameraActivity activity,
                          ObjectTypeAdapter geoobjectTypes,
                          String[] items) {
        this.activity = activity;
        this.geoobjectTypes = geoobjectTypes;
        this.items = items;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The adapter's selection is updated first, whatever the mode, including modes the switch
        // does not handle.
        this.geoobjectTypes.setSelectedIndex(which);
        switch (CreateGeoobjects.selectionMode) {
            case 2:
                // In mode 2 every row is a model file, and its type comes from the extension pairs
                // 0/1 → 4, 2/3 → 5, 4/5 → 6. The test uses contains, and the first matching pair
                // wins. If no pair matches, objectType keeps its previous value, but the file name
                // is still saved.
                String fileName = this.items[which];
                // A null entry leaves both objectType and the preference untouched.
                if (fileName != null) {
                    if ((!fileName.contains(GeoObjectLoader.supportedExtensions[0])) &&
                            (!fileName.contains(GeoObjectLoader.supportedExtensions[1]))) {
                        if ((!fileName.contains(GeoObjectLoader.supportedExtensions[2])) &&
                                (!fileName.contains(GeoObjectLoader.supportedExtensions[3]))) {
                            if ((fileName.contains(GeoObjectLoader.supportedExtensions[4])) ||
                                    (fileName.contains(GeoObjectLoader.supportedExtensions[5])))
                                this.activity.objectType = 6;
                        } else {
                            this.activity.objectType = 5;
                        }
                    } else {
                        this.activity.objectType = 4;
                    }
                    PreferenceManager.getDefaultSharedPreferences(App.getContext())
                            .edit().
                                    putString("geoobject_type", fileName)
                            .commit();
                }
                break;
            case -1:
                // In mode -1 the first three rows are built-in types, with which 0 → type 1 and
                // which 2 → type 3. Later rows are files, typed by extension as in mode 2.
                if (which < 3) {
                    this.activity.objectType = (which + 1);
                    PreferenceManager.getDefaultSharedPreferences(App.getContext())
                            .edit().putString("geoobject_type",
                                    Integer.toString(this.activity.objectType))
                            .commit();
                } else {
                    String itemName = this.items[which];
                    if (itemName != null) {
                        if ((!itemName.contains(GeoObjectLoader.supportedExtensions[0])) &&
                                (!itemName.contains(GeoObjectLoader.supportedExtensions[1]))) {
                            if ((!itemName.contains(GeoObjectLoader.supportedExtensions[2])) &&
                                    (!itemName.contains(GeoObjectLoader.supportedExtensions[3]))) {
                                if ((itemName.contains(GeoObjectLoader.supportedExtensions[4])) ||
                                        (itemName.contains(GeoObjectLoader.supportedExtensions[5])))
                                    this.activity.objectType = 6;
                            } else {
                                this.activity.objectType = 5;
                            }
                        } else {
                            this.activity.objectType = 4;
                        }
                        PreferenceManager.getDefaultSharedPreferences(App.getContext())
                                .edit().putString("geoobject_type", itemName)
                                .commit();
                    }
                }
                break;
            case 0:
                // Mode 0 maps every row directly, with no upper bound: which 4 gives type 5.
                this.activity.objectType = (which + 1);
                PreferenceManager.getDefaultSharedPreferences(App.getContext())
                        .edit().putString("geoobject_type",
                                Integer.toString(this.activity.objectType))
                        .commit();
                break;
            case 1:
                // Mode 1 always picks type 3, whatever row was clicked.
                this.activity.objectType = 3;
                PreferenceManager.getDefaultSharedPreferences(App.getContext())
                        .edit().putString("geoobject_type",
                                Integer.toString(this.activity.objectType))
                        .commit();
        }
    }
}
