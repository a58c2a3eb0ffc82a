/*
 * Places a new geoobject a fixed distance ahead of the camera along its heading, registers it with
 * the activity, and switches the screen into object-editing mode. The distance is measured back
 * with Location and shown on the ruler in the user's units. A name prefix is chosen from the
 * object type, and the controls matching that type are revealed. The capture buttons and the
 * placement panel are hidden. The whole action runs only when the dialog has at least one item.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.geoobjects.CreateGeoobjects;

final class GeoobjectPlaceListener
		implements DialogInterface.OnClickListener {
    final CameraActivity activity;
    private final String[] items;

    GeoobjectPlaceListener(CameraActivity activity,
                           String[] items) {
        this.activity = activity;
        this.items = items;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.items.length > 0) {
            // coords[0] and coords[2] hold latitude and longitude, taken from location[0] and
            // location[2]. The other slots get fixed values.
            float[] coords = new float[6];
            float heading = this.activity.orientation[0];
            // The starting offset is 10 m, converted to degrees below.
            this.activity.objectDistance = 10.0F;
            // place the object ahead of the camera; about 111111 m per degree of latitude
            double d1 = this.activity.objectDistance / 111111.0F;
            // Subtracting the heading from 90 turns a compass bearing into a math angle, so sin
            // gives the north share and cos the east share. At heading 0, latitude grows by
            // 10/111111 ≈ 0.00009° and longitude stays put. At heading 90, only longitude changes.
            double d2 = Math.sin(Math.PI * (90.0F - heading) / 180.0D);
            coords[0] = (float) (this.activity.location[0] + d1 * d2);
            coords[1] = 1.0F;
            // A degree of longitude shrinks with cos(latitude). At latitude 60°, cos is 0.5, so 10
            // m becomes about 0.00018° of longitude.
            double d3 = this.activity.objectDistance
                    / (111111.0D * Math.cos(Math.PI * this.activity.location[0] / 180.0D));
            double d4 = Math.cos(Math.PI * (90.0F - heading) / 180.0D);
            coords[2] = (float) (this.activity.location[2] + d3 * d4);
            coords[3] = 1.0F;
            coords[4] = 0.0F;
            coords[5] = 1.0F;
            // The distance is recomputed from the float coordinates with Location.distanceTo,
            // which returns metres. The result is close to 10 but not exact. The provider strings
            // only label the two fixes.
            Location objectLocation = new Location("1");
            objectLocation.setLatitude(coords[0]);
            objectLocation.setLongitude(coords[2]);
            Location cameraLocation = new Location("2");
            cameraLocation.setLatitude(this.activity.location[0]);
            cameraLocation.setLongitude(this.activity.location[2]);
            this.activity.objectDistance = objectLocation.distanceTo(cameraLocation);
            // Types 1 and 2 show a ruler. If the stored unit equals App.units, which is also the
            // default, the value is shown unconverted. Otherwise it is multiplied by 3.28084, so
            // 10 becomes 32.
            if (this.activity.objectType < 3) {
                if (this.activity.preferences.getString("meter_or_inch", App.units).equals(App.units))
                    this.activity.distanceRuler
                            .setDistance((int) this.activity.objectDistance);
                else
                    this.activity.distanceRuler
                            .setDistance((int) (this.activity.objectDistance * 3.28084F));
            }
            String prefix;
            // Types above 3 take their prefix from the model file name stored under
            // geoobject_type, minus its extension. Types 1 to 3 use fixed words, and any other
            // value gets an empty prefix.
            if (this.activity.objectType > 3) {
                prefix = FileUtils
                        .stripExtension(this.activity.preferences.getString("geoobject_type", ""));
            } else {
                switch (this.activity.objectType) {
                    case 1:
                        prefix = "line";
                        break;
                    case 2:
                        prefix = "pin";
                        break;
                    case 3:
                        prefix = "site";
                        break;
                    default:
                        prefix = "";
                        break;
                }
            }
            String name = CreateGeoobjects
                    .nameFor(prefix);
            CameraActivity
                    .addGeoobject(this.activity,
                            name, "", 1.0F,
                            this.activity.objectType, new int[]{0, 128, 0},
                            coords,
                            false);
            // inObjectMode must be set before refreshGeoobjectState so that the refresh sees
            // object mode.
            this.activity.inObjectMode = true;
            CameraActivity.refreshGeoobjectState(this.activity);
            // This clears the flag for every type. The switch below sets it back to true only for
            // types 1 and 2.
            this.activity.placingObject = false;
            // The flag is committed before the dialog opens, so this help appears only once.
            if (!this.activity.preferences.getBoolean("help_camera_2", false)) {
                this.activity.preferences.edit().putBoolean("help_camera_2", true).commit();
                this.activity.showHelpDialog();
            }
            this.activity.placeHint.setVisibility(View.GONE);
            switch (this.activity.objectType) {
                case 1:
                case 2:
                    this.activity.objectControlA.setVisibility(View.VISIBLE);
                    this.activity.objectControlB.setVisibility(View.VISIBLE);
                    this.activity.objectControlC.setVisibility(View.VISIBLE);
                    this.activity.objectControlD.setVisibility(View.VISIBLE);
                    this.activity.placingObject = true;
                    this.activity.distanceRuler.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    this.activity.lineControlB.setVisibility(View.VISIBLE);
                    this.activity.lineControlA.setVisibility(View.VISIBLE);
                    this.activity.siteControlA.setVisibility(View.VISIBLE);
                    this.activity.siteControlB.setVisibility(View.VISIBLE);
                    this.activity.distanceRuler.setVisibility(View.GONE);
                    break;
                case 4:
                case 5:
                case 6:
                    this.activity.objectControlA.setVisibility(View.VISIBLE);
                    this.activity.objectControlB.setVisibility(View.VISIBLE);
                    this.activity.objectControlC.setVisibility(View.VISIBLE);
                    this.activity.objectControlD.setVisibility(View.VISIBLE);
                    this.activity.lineControlB.setVisibility(View.VISIBLE);
                    this.activity.lineControlA.setVisibility(View.VISIBLE);
                    this.activity.extraControl.setVisibility(View.VISIBLE);
                    this.activity.distanceRuler.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // editModeButton can be null, so only that button is checked before hiding it.
            this.activity.shutterButton.setVisibility(View.GONE);
            this.activity.zoomOutButton.setVisibility(View.GONE);
            this.activity.zoomInButton.setVisibility(View.GONE);
            if (this.activity.editModeButton != null)
                this.activity.editModeButton.setVisibility(View.GONE);
            this.activity.findViewById(ViewIds.placeObjectPanel).setVisibility(View.GONE);
            this.activity.statusText.setText(StringIds.placeObjectStatus);
            dialog.cancel();
        }
    }
}
