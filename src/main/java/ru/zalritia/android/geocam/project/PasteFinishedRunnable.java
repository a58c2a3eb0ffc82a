/*
 * Posted when the first paste pass finds no clashes; ends the activity through finishWithResult.
 */
package ru.zalritia.android.geocam.project;

final class PasteFinishedRunnable implements Runnable {
	final PasteFilesThread parent;

	PasteFinishedRunnable(PasteFilesThread parent){ this.parent = parent;}
	
	@Override
	public void run() {
		parent.activity.finishWithResult();
	}
}
