/*
 * Background thread that finds the latest numbered file in the tab's project directory and records
 * it as the project's image in the project store.
 */
package ru.zalritia.android.geocam.project;

import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.db.ProjectStore;

final class GeoPhotoSaver extends Thread {
	final GeoPhotoTab tab;

	GeoPhotoSaver(final GeoPhotoTab activity)
	{
		super();
		tab = activity;
	}

	@Override
	public final void run() {
		final String projectImage =
				GeoPhotoManager.findLatestNumberedFile(tab.projectDir, (int[])null);
		final ProjectStore s = ProjectStore.getInstance();
		s.setProjectImage(tab.project.name, projectImage);
	}
}
