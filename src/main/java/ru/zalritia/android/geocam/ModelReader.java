/*
 * Runs on the UI thread with the filter count from GeoobjectReader. At three or more it shows a
 * limit toast; otherwise it opens the filter Editor with request code 7. Either way it clears the
 * loading flag that ProjectOptionsListener set.
 */
package ru.zalritia.android.geocam;

import android.content.Intent;
import android.widget.Toast;

import ru.zalritia.android.geocam.filter.Editor;

/**
 * handles result
 */
final class ModelReader implements Runnable {
	final GeoobjectReader thread;
	private final int count;

	ModelReader(final GeoobjectReader thread, final int amount) {
		this.thread = thread;
		count = amount;
	}
	
	@Override
	public void run() {
		final ProjectGallery gallery = thread.owner.gallery;
		if (count >= 3) {
			Toast.makeText(gallery, StringIds.filter_limit_reached, Toast.LENGTH_LONG).show();
		} else {
			final Intent intent = new Intent(gallery, Editor.class);
			thread.owner.gallery.startActivityForResult(intent, 7);
		}
		thread.owner.gallery.loading = false;
	}
}
