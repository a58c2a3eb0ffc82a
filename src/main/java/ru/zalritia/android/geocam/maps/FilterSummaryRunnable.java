/*
 * Puts the joined filter names into the filter_summary text inside the activity's emptyView;
 * LoadFilesRunnable posts it through runOnUiThread.
 */
package ru.zalritia.android.geocam.maps;

import android.view.View;
import android.widget.TextView;

import ru.zalritia.android.geocam.ViewIds;

final class FilterSummaryRunnable implements Runnable {

    final LoadFilesRunnable owner;
    private final String summary;

    FilterSummaryRunnable(LoadFilesRunnable owner, String summary) {
        this.owner = owner;
        this.summary = summary;
    }

    @Override
    public final void run() {
        TextView textView = (TextView) owner.activity.emptyView
                .findViewById(ViewIds.filter_summary);
        textView.setText(summary);
        // A null summary, meaning no filters matched the project, hides the line instead of
        // showing blank text.
        textView.setVisibility(summary != null ? View.VISIBLE : View.GONE);
    }
}
