package ru.zalritia.android.geocam.cam;

import android.view.View;
import android.widget.Toast;

import java.io.File;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.dropbox.DropboxActivity;

/**
 * Runs after a photo is saved. It updates the saved-shots counter, hiding and zeroing it once
 * every shot is saved, and deletes the default marker file when asked. Unless the activity serves
 * an image capture intent, it checks that the file exists. It then opens the geo editor, or starts
 * the optional Dropbox and email uploads, depending on the photo's coordinates and the
 * preferences. The activity is reached through three owner links.
 */
final class PhotoSavedTask implements Runnable {
	final SavePhotoTask owner;
	private final boolean deleteMarker;
	private final GeoPhoto photo;
	private final boolean openEditor;

	PhotoSavedTask(SavePhotoTask task, boolean deleteMarker, GeoPhoto photo, boolean openEditor) {
		this.owner = task;
		this.deleteMarker = deleteMarker;
		this.photo = photo;
		this.openEditor = openEditor;
	}

	@Override
	public final void run() {
		// Shows "saved N/M"; after the last shot of a burst both counters return to 0, so the next
		// burst starts fresh.
		CameraActivity.counterText.setText(owner.owner.owner.activity.getResources().getString(StringIds.photosSaved) + " " + CameraActivity.shotCount + "/" + CameraActivity.totalShotCount);
		if (CameraActivity.shotCount == CameraActivity.totalShotCount) {
			CameraActivity.shotCount = 0;
			CameraActivity.totalShotCount = 0;
			CameraActivity.counterText.setVisibility(View.GONE);
		}
		// Removes marker.gobj from the "default" geoobjects directory.
		if (deleteMarker) {
			new File(ProjectFiles.getGeoobjectsDirByName("default").getPath(), "marker.gobj").delete();
		}
		// When an image capture intent launched the activity, no file check, editor or upload
		// follows.
		if (!owner.owner.owner.activity.imageCaptureIntent) {
			File file = new File(photo.path);
			if (!file.exists()) {
				Toast.makeText(owner.owner.owner.activity, StringIds.photoNotSaved, Toast.LENGTH_SHORT).show();
			} else {
				// The editor opens on selectedPhotoName in the project's geophotos directory, not
				// on photo.path. It opens either for invalid coordinates with the matching
				// preference on, or when openEditor was requested.
				if (!GeoUtils.isValidLocation(photo.lat, photo.lon) && owner.owner.owner.activity.preferences.getBoolean("edit_geophoto_with_null_coordinate", false)) {
					File photoFile = new File(ProjectFiles.getGeophotosDirByName(owner.owner.owner.activity.selectedProject.name), owner.owner.owner.activity.selectedPhotoName);
					owner.owner.owner.activity.openGeoEditor(photoFile.getPath());
				} else if (openEditor) {
					File photoFile = new File(ProjectFiles.getGeophotosDirByName(owner.owner.owner.activity.selectedProject.name), owner.owner.owner.activity.selectedPhotoName);
					owner.owner.owner.activity.openGeoEditor(photoFile.getPath());
				} else {
					// Uploads happen only when the editor is not opened, each behind its own
					// preference; the email send runs on a separate thread.
					if (owner.owner.owner.activity.preferences.getBoolean("auto_upload_dropbox_geophoto", false)) {
						new DropboxActivity().syncFile(photo.path, owner.owner.owner.activity.selectedProject.name, 1);
					}
					if (owner.owner.owner.activity.preferences.getBoolean("auto_upload_email_geophoto", false)) {
						new EmailUploadThread(this, photo).start();
					}
				}
			}
		}
	}
}
