/*
 * Runs on the UI thread once PasteFilesThread has found clashes: it opens the dialog for them and,
 * for tags, reports how many were skipped.
 */
package ru.zalritia.android.geocam.project;

import java.util.ArrayList;

import ru.zalritia.android.geocam.StringIds;

final class PasteResultUpdater implements Runnable {
	final PasteFilesThread thread;
	private final ArrayList names;
	
	final private int skippedCount;
	final private int totalCount;
	
	PasteResultUpdater(PasteFilesThread thread, ArrayList names, int numSkipped, int totalCount) {
		this.thread = thread;
		this.names = names;
		this.skippedCount = numSkipped;
		this.totalCount = totalCount;
	}
	
	@Override
	public void run() {
		// показываем диалог для уже существующих в месте вставки элементов
		if (thread.activity.savedInt != 2)
			thread.activity.showConfirmDialog(names);
		else
			thread.activity.showCopyDialog(names);

		// Only the tag branch counts skips; the string receives the skipped count and the total,
		// for example 3 and 12.
		if (skippedCount > 0) {
			String message = thread.activity.getString(
					StringIds.tags_skipped, Integer.valueOf(skippedCount), Integer.valueOf(totalCount));
			// This already runs on the UI thread, so runOnUiThread shows the toast at once.
			thread.activity.runOnUiThread(new ToastShower(this, message));
		}
	}
}
