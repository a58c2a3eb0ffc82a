/*
 * Delayed redraw for ImageGridAdapter, posted by onImageLoaded: it redraws when getView has
 * counted cache misses, and otherwise empties the load queue.
 */
package ru.zalritia.android.geocam.project;

final class GridRefreshTask implements Runnable {
	final ImageGridAdapter adapter;

	GridRefreshTask(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		if (adapter.pendingCount != 0) {
			// The first redraw fixes getView's batch size, capped at 40: 55 misses give 40, 12
			// give 12.
			if (adapter.loadBatch == 0)
				adapter.loadBatch = Math.min(adapter.pendingCount, 40);
			adapter.pendingCount = 0;
			adapter.notifyDataSetChanged();
		} else
			adapter.loader.cancelPending();  // очищаем очередь загрузки
	}
}
