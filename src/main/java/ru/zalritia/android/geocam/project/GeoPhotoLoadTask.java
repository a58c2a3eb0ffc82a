package ru.zalritia.android.geocam.project;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.FilterEntry;

/**
 * Lists the tab's photos off the UI thread; with filters of type 0 linked to the project only the
 * photos one of them matches are shown, out of the total kept in position.
 */
class GeoPhotoLoadTask implements Runnable {
	final GeoPhotoTab tab;

	GeoPhotoLoadTask(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void run() {
		File[] files = GeoPhotoManager.listPhotoFiles(tab.projectDir);
		FilterEntry[] filters = FilterEntry.fromCursor(ProjectStore.getInstance().
				queryFiltersForProject(FilterEntry.columns(), tab.project.id, 0));
		ArrayList names = new ArrayList(files.length);
		for (int i = 0; i < files.length; i++) {
			// With no filters every photo is kept; otherwise one matching filter is enough.
			boolean matches = filters.length == 0;
			for (int j = 0; !matches && j < filters.length; j++)
				matches = filters[j].matchesPhoto(GeoPhotoManager.getCachedPhoto(files[i], false));
			if (matches)
				names.add(files[i].getName());
		}
		// Sorted by file name, not by shooting time.
		Collections.sort(names);
		SelectionState state = new SelectionState();
		state.checked = filters.length > 0;
		// Holds the unfiltered file count. For example, 10 files with 3 matches give position 10
		// and three items.
		state.position = files.length;
		state.items = names;
		// Set before the refresh is posted, so the UI runnable reads the new list.
		tab.selection = state;
		tab.runOnUiThread(tab.refreshRunnable);
	}
}
