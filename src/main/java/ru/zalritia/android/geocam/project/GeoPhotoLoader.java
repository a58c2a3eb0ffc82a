package ru.zalritia.android.geocam.project;

import ru.zalritia.android.geocam.ProjectInfo;

/**
 * After photos were moved out of a project, gives that project a photo that still exists as its
 * image.
 */
final class GeoPhotoLoader extends Thread {
	final GeoPhotoTab tab;
	private final ProjectInfo source;

	GeoPhotoLoader(GeoPhotoTab tab, long projectId, String projectName) {
		this.tab = tab;
		// Only the id and name are known here, so fixProjectImage gets a ProjectInfo built from
		// them.
		source = new ProjectInfo(projectId, projectName);
	}

	public void run() {
		GeoPhotoTab.fixProjectImage(source);
	}
}
