/*
 * Drives a single capture and receives its JPEG. takePicture checks the activity's flags and sets
 * the JPEG rotation from the device orientation. It then marks a capture as pending and asks the
 * camera to shoot, with this object as the JPEG callback. onPictureTaken checks free storage,
 * starts a PhotoSaveThread, and then always restores the preview and clears the in-progress state.
 * The two methods share pictureInProgress and the pending counter, which must stay paired.
 */
package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.geoobjects.ObjectScreenOffset;

final class TakePictureCallback implements Camera.PictureCallback {
    final CameraActivity activity;

    private TakePictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    TakePictureCallback(CameraActivity activity, byte ignored) {
        this(activity);
    }

    public final void takePicture() {
        if (this.activity.paused) {
            return;
        }

        // A shot starts only when captureState is not 2, canTakePicture is set, and no picture is
        // in flight. This stops double presses from queuing a second capture.
        if ((this.activity.captureState != 2) &&
                (this.activity.canTakePicture) && (!this.activity.pictureInProgress)) {
            ObjectScreenOffset.northCorrection = true;
            CameraActivity.prepareShutter(this.activity);
            // With no camera open, the flags are left untouched and nothing is captured.
            if (this.activity.camera != null) {
                App.getCamera().beginCapture();
                // setRotation tags the JPEG with a rotation snapped from the device orientation.
                int rotation = GeoPhoto.snapOrientation(this.activity.orientation);
                this.activity.cameraParameters.setRotation(rotation);
                try {
                    this.activity.camera.setParameters(this.activity.cameraParameters);
                } catch (RuntimeException e) {
                    // If the camera rejects the parameters, they are reloaded from the device so
                    // the cached copy matches. The shot still goes ahead.
                    this.activity.cameraParameters = this.activity.camera
                            .getParameters();
                }

                // The in-progress flag and the pending count are set before takePicture, and
                // onPictureTaken undoes both.
                this.activity.pictureInProgress = true;
                this.activity.incrementPending();
                this.activity.camera.takePicture(this.activity.shutterCallback, null,
                        this.activity.pictureCallback);
                this.activity.canTakePicture = false;
            }

        }
    }

    public final void onPictureTaken(byte[] data,
                                     Camera camera) {
        // When paused or given no data, the image is dropped, but the cleanup below still runs.
        if ((!this.activity.paused) && (data != null))
            try {
                StatFs statFs = new StatFs(Environment
                        .getExternalStorageDirectory().getPath());
                // Free space is block size times available blocks, computed as a long to avoid int
                // overflow. For example, 4096 × 14000 = 57,344,000 is under 60,000,000, so the
                // photo is dropped with a toast.
                if ((long) statFs.getBlockSize() * statFs.getAvailableBlocks() < 60000000L) {
                    Toast.makeText(App.getContext(), StringIds.lowStorageMessage, Toast.LENGTH_SHORT).show();
                } else {
                    new PhotoSaveThread(this, data).start();
                }

            } catch (Exception e) {
                // Any failure while checking storage or starting the thread is reported on the UI
                // thread.
                this.activity.runOnUiThread(new StorageErrorTask(this));
            }
        App.getCamera().endCapture();
        // takePicture stops the preview, so it is restarted here for the next shot. The pending
        // decrement and flag reset pair with takePicture.
        this.activity.startPreviewSafely();
        this.activity.decrementPending();
        this.activity.pictureInProgress = false;
    }
}
