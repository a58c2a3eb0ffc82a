/*
 * Brings the ProjectStore table in line with the project folders on disk, on a background thread.
 * It first collects folder names, renaming legacy data files along the way. Then it walks every
 * stored project: rows whose folder exists get a missing image path filled in, and rows without a
 * folder are queued for deletion unless the name is "default". Folder names still left over then
 * get new rows. cancel() may come from another thread, and each loop checks the synchronized flag
 * to stop early.
 */
package ru.zalritia.android.geocam;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import ru.zalritia.android.geocam.db.ProjectStore;

final class ProjectSyncThread extends Thread {
	final ProjectGallery gallery;
	private boolean cancelled;
	
	ProjectSyncThread(ProjectGallery activity){
		gallery = activity;
	}
	
	private synchronized boolean isCancelled() {
		return this.cancelled;
	}
	
	public final synchronized void cancel() {
		this.cancelled = true;
	}
	
	@Override
	public final void run() {
		HashSet dirNames = new HashSet();
		File[] projectDirs = ProjectFiles.listProjectDirs();
		if (projectDirs != null) {
			int i = projectDirs.length;
			String[] names = new String[i];
			for (int j = 0; (j < i) && (!isCancelled()); j++) {
				File projectDir = projectDirs[j];
				names[j] = projectDir.getName();
				ProjectFiles.renameLegacyProjectFile(projectDir);
			}
			dirNames.addAll(Arrays.asList(names));
		}
		
		ArrayList staleIds = new ArrayList();
		ProjectStore store = ProjectStore.getInstance();
		Cursor cursor = store.queryProjects(new String[] {"_id", "name", "image"});
		if (cursor != null) {
			while ((cursor.moveToNext()) && (!isCancelled())) {
				long l = cursor.getLong(0);
				String str = cursor.getString(1);
				// remove both tests for the folder and marks it as matched, so afterwards the set
				// holds only folders without a row.
				if (dirNames.remove(str)) {
					String path = cursor.getString(2);
					if (path == null) {
						path = ProjectFiles.getProjectImagePath(str);
						if (path != null) {
							store.setProjectImage(str, path);
						}
					}
				}
				else if (!"default".equals(str)) {
					staleIds.add(Long.valueOf(l));
				}
			}
			cursor.close();
		}
		
		// Rows are deleted only after the cursor is closed, not while it is being walked.
		int i = staleIds.size();
		for (int j = 0; (j < i) && (!isCancelled()); j++) {
			long l = ((Long) staleIds.get(j)).longValue();
			store.deleteProjectById(l);
		}
		
		Iterator iterator = dirNames.iterator();
		while (iterator.hasNext()) {
			if (isCancelled()) {
				break;
			}
			String str = (String) iterator.next();
			ContentValues values = new ContentValues();
			values.put("name", str);
			String path = ProjectFiles.getProjectImagePath(str);
			if (path != null) {
				values.put("image", path);
			}
			store.insertProject(values);
		}
		// gallery.importThread is cleared only when the run was cancelled.
		if (isCancelled()) {
			gallery.importThread = null;
		}
	}

}
