/*
 * Background thread that queries projects with ProjectGallery.PROJECTION off the UI thread, then
 * posts the resulting cursor back through CursorLoadedRunnable.
 */
package ru.zalritia.android.geocam;

import android.database.Cursor;

import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * Runs new projects cursor load
 */
final class ProjectLoadThread extends Thread {
	final ProjectGallery gallery;

	ProjectLoadThread(final ProjectGallery gallery) {
		super();
		this.gallery = gallery;
	}

	@Override
	public void run() {
		final Cursor cursor = ProjectStore.getInstance().queryProjects(ProjectGallery.PROJECTION);
		gallery.runOnUiThread(new CursorLoadedRunnable(this, cursor));			
	}
}
