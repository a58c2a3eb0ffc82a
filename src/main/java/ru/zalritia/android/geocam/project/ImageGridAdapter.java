/*
 * Grid adapter that draws a thumbnail and an optional checkbox for each file name under photoDir.
 * Thumbnails come from the shared ThumbnailCache. getView queues each miss and trims the queue by
 * loadBatch. Callbacks from the worker thread reschedule one GridRefreshTask, so a burst of loads
 * ends in a single redraw.
 */
package ru.zalritia.android.geocam.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

public final class ImageGridAdapter extends BaseAdapter implements ImageCallback {
	private Context context;
	private List names = new ArrayList(16);
	private File photoDir;
	private Set selectedPositions; // Set обязан содержать только значения Integer

	/**
	 * Cache misses counted in getView since the last redraw; GridRefreshTask reads and resets it.
	 */
	int pendingCount;
	int loadBatch;
	private Runnable refreshTask = new GridRefreshTask(this);
	ThumbnailCache loader;
	private Bitmap placeholder;
	/**
	 * Bound to the looper of the thread that builds the adapter, so refreshTask runs there even
	 * though loads finish on the worker thread.
	 */
	private Handler handler = new Handler();

	public ImageGridAdapter(Context context) {
		this.context = context;
		loader = ThumbnailCache.getInstance(context.getResources());
		placeholder = BitmapFactory.decodeResource(context.getResources(), DrawableIds.thumbnail_placeholder);
	}

	public String getName(int i) {
		return (String) names.get(i);
	}

	/**
	 * Stops the worker and empties both the queue and the strong cache, which holds the
	 * placeholders.
	 */
	public void releaseLoader() {
		loader.stop();
		loader.clearAll();
	}

	public void setPhotoDir(File dir) {
		photoDir = dir;
		notifyDataSetInvalidated();
	}

	@Override
	public void onImageLoaded(String path, Bitmap bitmap) {
		// Caching the placeholder under the path makes the next getView hit the cache instead of
		// queueing the same failed file again.
		if (bitmap == null) 
			loader.cacheBitmap(path, placeholder);

		// Each callback pushes the redraw 300 ms further, so it runs once loads pause.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 300);
	}

	public void setNames(List names) {
		this.names = names;
		notifyDataSetInvalidated();
	}
	/**
	 * Задать набор номеров позиций элементов, которые необходимо отобразить выделенными / отмеченными.
	 * @param selectedPositions набор выделенных позиций - должен содержать только элементы типа Integer
	 */
	public void setSelection(Set selectedPositions) {
		this.selectedPositions = selectedPositions;	
	}
	
	public void removeNames(String... values) {
		if (values == null)
			return;
		for (String item : values)
			names.remove(item);
		notifyDataSetChanged();
	}
	
	public List getNames() {
		return names;
	}
	
	public int getCount() {
		return names.size();
	}

	public Object getItem(int i) {
		return getName(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(LayoutIds.grid_item, parent, false);
			ThumbnailHolder holder = new ThumbnailHolder();
			holder.image = (ImageView) convertView.findViewById(ViewIds.thumbnail);
			holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.checkbox);
			convertView.setTag(holder);
		}		
		
		ThumbnailHolder holder = (ThumbnailHolder) convertView.getTag();
		if (photoDir != null) {
			File file = new File(photoDir, (String) names.get(position));

			ImageCallback callback = this;

			// если миниатюры нет в кэше - ставим ее загрузку в очередь
			String path = file.getPath();
			Bitmap bitmap = loader.getCachedBitmap(path);
			if (bitmap == null) {
				pendingCount++;
				// With loadBatch 20, the 21st miss drops the count to 1 and clears the queue,
				// keeping only the newest requests; while loadBatch is 0, every miss clears it and
				// leaves just the latest.
				if (pendingCount > loadBatch) {
					pendingCount -= loadBatch;
					loader.cancelPending();
				}
				loader.enqueue(path, callback);
			}
			// On a miss bitmap is null, which blanks a recycled cell until the redraw binds it
			// again.
			holder.image.setImageBitmap(bitmap);
		}
		
		if (selectedPositions != null) {
			holder.checkBox.setChecked(selectedPositions.contains(position));
			holder.checkBox.setVisibility(View.VISIBLE);
		} else
			holder.checkBox.setVisibility(View.GONE);
		return convertView;
	}
	
}
