package ru.zalritia.android.geocam.cam;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.mail.ReportFileSaver;

/**
 * Runs ReportFileSaver.sendPhoto on its own thread with the saved photo and the selected project's
 * name, reached through the owner chain.
 */
final class EmailUploadThread extends Thread {
	final PhotoSavedTask owner;
	private final GeoPhoto photo;

	EmailUploadThread(PhotoSavedTask task, GeoPhoto photo2) {
		this.owner = task;
		this.photo = photo2;
	}

	@Override
	public final void run() {
		ReportFileSaver.sendPhoto(photo, owner.owner.owner.owner.activity.selectedProject.name);
	}
}
