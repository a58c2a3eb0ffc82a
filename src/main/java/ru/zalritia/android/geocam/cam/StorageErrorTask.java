package ru.zalritia.android.geocam.cam;

import android.widget.Toast;

import ru.zalritia.android.geocam.StringIds;

/**
 * Shows the "photo not saved" toast for a failed save, except when the activity was launched for
 * an image capture intent.
 */
final class StorageErrorTask implements Runnable {
	final TakePictureCallback owner;

	StorageErrorTask(TakePictureCallback pictureCallback) {
		this.owner = pictureCallback;
	}

	@Override
	public final void run() {
		if (!owner.activity.imageCaptureIntent) {
			Toast.makeText(owner.activity, StringIds.photoNotSaved, Toast.LENGTH_SHORT).show();
		}
	}
}
