/*
 * Builds a project folder for gallery.pendingName in the background and, when that succeeds,
 * inserts a row for it into ProjectStore. Back on the UI thread it hides the progress, makes the
 * id active if appendDate is set, and opens it if appendTime is set.
 */
package ru.zalritia.android.geocam;

import android.content.ContentValues;
import android.os.AsyncTask;

import ru.zalritia.android.geocam.db.ProjectStore;

final class InsertProjectTask extends AsyncTask {
	final ProjectGallery gallery;
	/**
	 * Stays -1 when the import fails, and that value still reaches setActiveProject and
	 * openProject.
	 */
	private long projectId = -1L;
	
	InsertProjectTask(ProjectGallery activity){
		gallery = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		if (ProjectFiles.importProject(gallery, gallery.pendingName)) {
			ContentValues newValues = new ContentValues();
			newValues.put("name", gallery.pendingName);
			this.projectId = ProjectStore.getInstance().insertProject(newValues);
		}
		return	null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		gallery.hideProgress();		
		if (gallery.appendDate) {
			ProjectStore.getInstance().setActiveProject(this.projectId);
		}
		if (gallery.appendTime) {
			gallery.openProject(this.projectId);
		}
	}
	
	@Override
	protected final void onPreExecute()
	{
	gallery.showProgress();	
	}

}
