/*
 * Builds the gallery's file list. It scans the smap files, reads the filters stored for the fixed
 * project id, posts a summary of their names, and keeps only files that at least one filter
 * matches by location. With no filters every scanned file is kept. The finished FileListResult
 * goes to ApplyResultRunnable on the UI thread.
 */
package ru.zalritia.android.geocam.maps;

import java.io.File;
import java.util.ArrayList;

import org.maps.MapInfo;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.FilterEntry;

final class LoadFilesRunnable implements Runnable {

    final MapsGalleryActivity activity;

    LoadFilesRunnable(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Read in the files
        String filters;
        FileListResult loadState = new FileListResult();
        ArrayList file_list = activity.scanMaps();
        loadState.count = file_list.size();
        // When no files are found, no filters are queried and no summary is posted. The result
        // keeps count 0, filtered false and the empty list.
        if (loadState.count > 0) {

            // Gather applicable filters
            FilterEntry[] matched = FilterEntry.fromCursor(ProjectStore
                    .getInstance().queryFiltersForProject(
                            FilterEntry.columns(),
                            9223372036854775806L, 0));
            int filter_count = matched.length;
            if (filter_count > 0) {
                // Example: filters named "Home" and "Work" give "Home, Work".
                StringBuilder summary = new StringBuilder();
                for (int i = 0; i < filter_count; i++) {
                    if (i > 0) {
                        summary.append(", ");
                    }
                    summary.append(matched[i].name);
                }
                filters = summary.toString();
            } else {
                filters = null;
            }

            // Filter descriptions for UI
            activity.runOnUiThread(new FilterSummaryRunnable(this, filters));

            // Perform filtering if there are any matches
            if (filter_count > 0) {
                loadState.filtered = true;
                ArrayList items = new ArrayList();
                for (int i = 0; i < loadState.count; i++) {
                    MapInfo smap = MapInfoCache.getInfo(new File(App
                            .getSmapDir(), (String) file_list.get(i)));
                    for (int ii = 0; ii < filter_count; ii++) {
                        // The break stops at the first matching filter, so each file is added at
                        // most once.
                        if (matched[ii].matchesLocation(smap)) {
                            items.add((String) file_list
                                    .get(i));
                            break;
                        }
                    }
                }
                loadState.items = items;
            } else {
                // Without filters the scanned list itself is used, not a copy.
                loadState.items = file_list;
            }

        }

        // Update the UI from the main thread
        activity.runOnUiThread(new ApplyResultRunnable(this, loadState));
    }
}
