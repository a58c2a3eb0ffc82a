package ru.zalritia.android.geocam.project;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * Reconciles the project's report rows with the report files in its reports folder; can be
 * stopped between items with cancel().
 */
final class ReportSyncThread extends Thread {
	final ReportTab tab;
	/**
	 * Read and written only through the synchronized isCancelled and cancel.
	 */
	private boolean cancelled;

	ReportSyncThread(ReportTab tab) {
		this.tab = tab;
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	public final synchronized void cancel() {
		cancelled = true;
	}

	@Override
	public final void run() {
		// one sync at a time (a resume restarts it while the start's may still insert), and the tab
		// reloads after it: changes made before its list listener was registered reach no one
		boolean changed;
		synchronized (ReportSyncThread.class) {
			changed = sync();
		}
		if (changed)
			tab.runOnUiThread(new ReportTabRefresher(tab));
	}

	/** Returns whether a row was added or dropped. */
	private boolean sync() {
		boolean changed = false;
		File dir = ProjectFiles.getReportsDirByName(tab.project.name);
		File[] files = (dir != null) ? dir.listFiles(ExtensionFilter.forType(1)) : null;
		// With no reports folder or a failed listing nothing is synced and no refresh is posted.
		if (files == null)
			return false;
		// Names are kept without their extension, so files sharing a base name count once.
		HashSet names = new HashSet();
		for (int i = 0; i < files.length; i++)
			names.add(FileUtils.stripExtension(files[i].getName()));

		ProjectStore store = ProjectStore.getInstance();
		Cursor cursor = store.queryReports(tab.project.id, new String[] {"_id", "name"});
		if (cursor != null) {
			// After a cancel, the insert loop below also stops at once, so names whose rows were
			// not reached are never inserted.
			while (cursor.moveToNext() && !isCancelled()) {
				// a row whose files are gone is dropped; a matched name leaves the set
				if (!names.remove(cursor.getString(1)))
					changed |= store.deleteReportById(cursor.getLong(0));
			}
			cursor.close();
		}
		// The names left in the set have files but no row.
		for (Iterator iterator = names.iterator(); iterator.hasNext() && !isCancelled();) {
			ContentValues values = new ContentValues();
			values.put("project_id", tab.project.id);
			values.put("name", (String) iterator.next());
			// A negative result counts as no change.
			changed |= store.insertReport(values) >= 0;
		}
		return changed;
	}
}
