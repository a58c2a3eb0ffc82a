/*
 * Moves data from an older layout into the "default" project in the background, behind a progress
 * dialog that cannot be cancelled. It clears cached thumbnails and moves loose geophotos into the
 * project, or copies in a bundled sample photo when there are none. If an app database named
 * report.db exists, it moves each report's project file into the project's reports folder, adds a
 * .grpt report file named after the report's comment, and then deletes the database. On success
 * the gallery is flagged import-pending and an "imported" preference is saved. When storage is
 * writable, a ProjectSyncThread also starts.
 */
package ru.zalritia.android.geocam;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;

import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ReportDatabase;
import ru.zalritia.android.geocam.report.ReportData;
import ru.zalritia.android.geocam.storage.ReportFiles;

final class ImportDefaultsTask extends AsyncTask {
	final ProjectGallery gallery;
	ProgressDialog progressDialog;
	
	ImportDefaultsTask(ProjectGallery activity){
		this.gallery = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		File dir;
		File oldTDir;
		File nwTDir;
		String sDBFile;
		String[] arFileNames;
		boolean bDaBaseOut;
	    File oldProjectFile;		
	    File newProjectFile;
	    File newReportFile;
		File cache;
		File newPDF;
		Cursor cr;
		ReportData report;
		
		// Without a default project folder the task returns false and nothing is moved;
		// getProjectDir also deletes a plain file that takes that name.
		dir = ProjectFiles.getProjectDir("default");
		if (dir == null)
			return	false;
		
		oldTDir = App.getThumbnailsDir();
		// A null listing (directory missing or unreadable) skips thumbnail deletion.
		File thumbnails[] = oldTDir.listFiles();
		if(thumbnails != null)
			for(int i = 0; i < thumbnails.length; i++)
				thumbnails[i].delete();

		oldTDir = App.getGeophotoDir();
		nwTDir = ProjectFiles.getGeophotosDir(dir);
		File oldPhotos[] = GeoPhotoManager.listPhotoFiles(oldTDir);
		if(oldPhotos.length > 0) {
			for(int i = 0; i < oldPhotos.length; i++) {
				File oldPhoto = oldPhotos[i];
				File newTFile = new File(nwTDir, oldPhoto.getName());
				// A photo is moved only when the target folder has no file of the same name, so
				// files already in the project are left in place.
				if(!newTFile.exists())
					FileUtils.moveFile(oldPhoto, newTFile);
			}
			
		} else {
			// With no old photos to move, the bundled Paris.jpg asset is copied in instead.
			FileUtils.copyAsset(gallery.getAssets(), "Paris.jpg", new File(nwTDir, "Paris.jpg"));
		}
	    sDBFile = "report.db";
	    arFileNames = gallery.databaseList();
	    bDaBaseOut = false;	    
	    // databaseList is searched for an exact "report.db" name, and the loop stops at the first
	    // match.
	    if(arFileNames != null && arFileNames.length > 0) {
	    	for(int i2 = 0; i2 < arFileNames.length; i2++) {
	    		String databaseName = arFileNames[i2];
	    		if(!sDBFile.equals(databaseName))
	    			continue;
	    		bDaBaseOut = true;
	    		break;
	    	}
	    }
		if(bDaBaseOut){
			File oldProjectDir = App.getReportDir();
			File newProjectDir = ProjectFiles.getReportsDir(dir);
			ReportDatabase database = new ReportDatabase(this.gallery);
			cr = database.queryReports();
			if(cr != null){
				if(cr.moveToFirst()){
					do{
						report = ReportDatabase.readReport(cr);
						if(report != null){
							oldProjectFile = new File(oldProjectDir, report.getProjectName());
							// A report's project file is moved only if it exists in the old report
							// dir and is not yet in the new one; the .grpt file is written only
							// after a successful move.
							if(oldProjectFile.exists()){
								newProjectFile = new File(newProjectDir, oldProjectFile.getName());
								if(!newProjectFile.exists()){
									if(FileUtils.moveFile(oldProjectFile, newProjectFile)){
										newReportFile = new File(newProjectDir, (new StringBuilder()).append(report.getComment()).append(".grpt").toString());
										cache = gallery.appContext.getCacheDir();
										// The report is first built in the cache dir, then copied
										// under the reports folder, and the cached copy is
										// deleted.
										newPDF = ReportFiles.createCachedReport(report, cache);
										if(newPDF != null){
											FileUtils.copyFile(newPDF, newReportFile);
											newPDF.delete();
										}
									}
								}
							}
						}
					}
					while(cr.moveToNext());
				}
			cr.close();
			}
			database.close();
			// Deleting the database afterwards means a later run finds no report.db and skips this
			// whole block.
			gallery.deleteDatabase(sDBFile);
		}
		// true is returned even when single moves or copies failed.
		return true;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();	
		}
		// result is the Boolean from doInBackground; false skips every follow-up step.
		if ((Boolean)result) {
			gallery.importPending = true;
			SharedPreferences	myPref = PreferenceManager.getDefaultSharedPreferences(gallery);
			myPref.edit().putBoolean("imported", true).commit();
			if(gallery.storageWritable){
				// The thread is kept on the gallery; ProjectSyncThread clears that field itself
				// only when it is cancelled.
				gallery.importThread = new ProjectSyncThread(gallery);
				gallery.importThread.start();
			}
		}
		// importTask is cleared whether or not the import succeeded.
		gallery.importTask = null;
	}
	
	@Override
	protected final void onPreExecute() {
		// onPreExecute runs before doInBackground, so the indeterminate dialog is shown before any
		// work starts; setCancelable(false) stops the back key from dismissing it.
		progressDialog = ProgressDialog.show(gallery, gallery.getString(StringIds.importProgressTitle), gallery.getString(StringIds.importProgressMessage), true);
		progressDialog.setCancelable(false);
	}

}
