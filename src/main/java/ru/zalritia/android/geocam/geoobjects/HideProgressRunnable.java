/*
 * UI-thread step that closes the import progress dialog. It then shows a long toast with the tab's
 * copied and moved file counts, each on its own line after its label.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.widget.Toast;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;

final class HideProgressRunnable implements Runnable {
	final TabLoadThread thread;
	
	HideProgressRunnable(TabLoadThread thread) {
		this.thread = thread;
	}
	
	@Override
	public final void run() {
		// progressDialog was stored by ShowProgressRunnable, which the load thread posted earlier
		// to the same UI queue.
		thread.tab.progressDialog.cancel();
		Toast.makeText(App.getContext(), 
				thread.tab.getString(StringIds.copiedFiles) + thread.tab.copiedCount + "\n"
				+ thread.tab.getString(StringIds.movedFiles) + thread.tab.movedCount, Toast.LENGTH_LONG).show();
	}
}
