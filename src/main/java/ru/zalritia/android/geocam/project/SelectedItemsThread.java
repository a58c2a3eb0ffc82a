/*
 * Runs off the UI thread: for each report it deletes the files, keeps the ids whose deletion
 * reported success, deletes only those rows from the store, then posts a quiet reload to the UI
 * thread.
 */
package ru.zalritia.android.geocam.project;

import java.util.ArrayList;

import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * Deletes the confirmed reports: the files first, then the rows of those whose files went.
 */
final class SelectedItemsThread extends Thread {
	final ReportTab tab;
	private final long[] ids;
	private final String[] names;

	SelectedItemsThread(ReportTab tab, long[] ids, String[] names) {
		this.tab = tab;
		this.ids = ids;
		this.names = names;
	}

	public void run() {
		ArrayList deleted = new ArrayList(ids.length);
		// ids and names are parallel: names[i] must be the report of ids[i].
		for (int i = 0; i < ids.length; i++)
			if (ProjectFiles.deleteReportFiles(tab.project.name, names[i]))
				deleted.add(ids[i]);
		long[] deletedIds = new long[deleted.size()];
		for (int i = 0; i < deletedIds.length; i++)
			deletedIds[i] = (Long) deleted.get(i);
		ProjectStore.getInstance().deleteReports(deletedIds);
		tab.runOnUiThread(new ReportTabRefresher(tab));
	}
}
