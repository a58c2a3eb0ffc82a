/*
 * Background thread started for each captured JPEG. It counts the shot, handles the unlicensed
 * shot limit, and may add an automatic marker geoobject ahead of the camera. It then builds the
 * GeoPhoto, optionally renders the 3D model into it, and picks a file name in the temp directory.
 * Writing the file is handed to the activity's executor as a SavePhotoTask. UI work is posted back
 * with runOnUiThread.
 */
package ru.zalritia.android.geocam.cam;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.geoobjects.ObjectScreenOffset;
import ru.zalritia.android.geocam.billing.LicenseChecker;

final class PhotoSaveThread extends Thread {
    final TakePictureCallback owner;
    private final byte[] data;

    PhotoSaveThread(TakePictureCallback owner,
                    byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    public final void run() {
        // totalShotCount is raised as soon as saving starts. shotCount is raised only in
        // SavePhotoTask, so the counter reads as saved/started.
        CameraActivity.totalShotCount = (1 + CameraActivity.totalShotCount);
        this.owner.activity.runOnUiThread(new UpdateCounterTask(this));
        if (!LicenseChecker.licensed) {
            // Without a license, the first ten shots each store the raised count and show the
            // license dialog. From a stored count of 10, i becomes 11, so nothing is stored or
            // shown.
            int i = 1 + this.owner.activity.preferences.getInt("limit_shooting_geophotos", 0);
            if (i <= 10) {
                this.owner.activity.preferences.edit().putInt("limit_shooting_geophotos", i).commit();
                this.owner.activity.runOnUiThread(new ShowLicenseTask(this));
            }
        }
        float[] orientation = this.owner.activity.orientation;

        boolean autoMarker = this.owner.activity.preferences.getBoolean("auto_marker", false);
        if (autoMarker) {
            // marker ahead of the camera; about 111111 m per degree of latitude
            float[] markerCoords = {
                    (float) (this.owner.activity.location[0] + this.owner.activity.distanceToCm / 111111.0D
                            * Math.sin((90.0F - orientation[0]) * Math.PI / 180.0D)),
                    1.0F,
                    (float) (this.owner.activity.location[2] + this.owner.activity.distanceToCm
                            / (111111.0D * Math.cos(this.owner.activity.location[0] * Math.PI / 180.0D))
                            * Math.cos((90.0F - orientation[0]) * Math.PI / 180.0D)),
                    1.0F, 0.0F, 1.0F};
            CameraActivity.addGeoobject(this.owner.activity, "marker", "", this.owner.activity.distanceToCm, 10, new int[3], markerCoords, autoMarker);
        }
        GeoPhoto photo = GeoPhoto.createPhoto(App.getCamera(), this.owner.activity.photoNames, this.owner.activity.photoProjects, orientation, autoMarker, this.owner.activity.preferences.getBoolean("replace_gps_automarker", false));
        photo.height = this.owner.activity.glView.getHeight();
        photo.width = this.owner.activity.glView.getWidth();
        photo.number = CameraActivity.totalShotCount;
        boolean editShutter = this.owner.activity.preferences.getBoolean("edit_geophoto_shutter", false);
        // The model is drawn into the photo only if shutter editing is off, save_model is on
        // (default true), and photoNames is not empty. northCorrection stays true from here until
        // the file name has been chosen.
        if ((!editShutter) && (this.owner.activity.preferences.getBoolean("save_model", true)) && (this.owner.activity.photoNames.size() > 0)) {
            ObjectScreenOffset.northCorrection = true;
            this.owner.activity.renderer.render(this.owner.activity.glView.getWidth(), this.owner.activity.glView.getHeight(), photo, this.owner.activity.mirrorPhoto);
            // wait until the renderer has drawn the model
            while (!this.owner.activity.renderer.rendered) {
            }
        }


        String fileName;
        if (this.owner.activity.imageCaptureIntent) {
            // Image-capture requests always use the same temp name, so each such capture reuses
            // one file. Other shots take the generator's next name.
            fileName = "_t.jpg";
        } else {
            fileName = this.owner.activity.fileNameGenerator.nextFileName();
        }

        // The image starts in the temp directory. SavePhotoTask moves it into the project folder
        // once a project is known.
        File file = new File(App.getTempDir(), fileName);
        new File(App.getHashDir(), fileName);


        ObjectScreenOffset.northCorrection = false;

        // The actual write runs on the activity's executor, so this thread ends right after the
        // hand-over.
        this.owner.activity.executor.execute(new SavePhotoTask(this, file, this.data, photo, autoMarker, editShutter));
    }
}
