/*
 * Cursor adapter for report rows: a thumbnail, the document name, an optional note, and a checkbox
 * when a selection set is given. Cursor column 1 is the report id, column 2 the thumbnail file
 * name and column 3 the note. Thumbnails come from the shared ThumbnailCache. Callbacks from the
 * worker thread reschedule one ReportListRefresher 100 ms ahead, so a burst of loads ends in a
 * single redraw.
 */
package ru.zalritia.android.geocam.project;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Set;

import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

public final class ReportListAdapter extends CursorAdapter implements ImageCallback {
	private Context context;
	private File thumbnailDir;
	private File documentDir;
	private Handler handler = new Handler();
	private Runnable refreshTask = new ReportListRefresher(this);
	private ThumbnailCache loader;
	private Bitmap placeholder;
	private Set selection;
	
	public ReportListAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;
		loader = ThumbnailCache.getInstance(context.getResources());
		placeholder = BitmapFactory.decodeResource(context.getResources(), DrawableIds.report_placeholder);
	}
	
	/**
	 * Stops the worker and empties its queue but, unlike clearAll, keeps the cached bitmaps.
	 */
	public void releaseLoader() {
		loader.stop();
		loader.cancelPending();
	}
	
	/**
	 * Does not redraw; the new directory takes effect on the next bind.
	 */
	public void setDocumentDir(File documentDir) {
		this.documentDir = documentDir;
	}
	
	// Set содержит только Integer
	public void setSelection(Set selection) {
		this.selection = selection;
	}
	
	@Override
	public void onImageLoaded(String path, Bitmap bitmap) {
		// The placeholder is cached under a failed path so later binds stop queueing it.
		if (bitmap == null && loader != null) 
			loader.cacheBitmap(path, placeholder);
		// Each callback pushes the redraw 100 ms further, so it runs once loads pause.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 100);
	}
	
	public void setThumbnailDir(File thumbnailDir) {
        this.thumbnailDir = thumbnailDir;
        notifyDataSetInvalidated();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ReportItemHolder holder = (ReportItemHolder) view.getTag();
		
		// загружаем изображение миниатюры
		Bitmap bitmap = null;
		// Without thumbnailDir the image is set to null.
		if (thumbnailDir != null) {
			String thumbName = cursor.getString(2); // имя файла миниатюры
			if (thumbName == null)
				bitmap = placeholder;
			else {
				File thumbFile = new File(thumbnailDir, thumbName);
				// loadBitmap returns null on a miss and queues the file with this adapter as
				// callback.
				bitmap = loader.loadBitmap(thumbFile.getPath(), this);
			}
		} 
		holder.thumbnail.setImageBitmap(bitmap);
		
		// заголовок - имя документа: pdf, если такой файл есть, иначе jpg
		String uid = cursor.getString(1);
		// A PDF named after the report id takes priority; otherwise the JPG name is shown even if
		// that file is missing.
		String docName = new File(documentDir, uid + ".pdf").exists() ? uid + ".pdf" : uid + ".jpg";
		holder.title.setText(docName);
		
		// set text annotation
		String text = cursor.getString(3);
		if (text == null || text.length() <= 0)
			holder.subtitle.setVisibility(View.GONE);
		else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(text);
		}
		
		if (selection != null) {
			// contains receives the boxed cursor position, so the set must hold Integer values.
			holder.checkBox.setChecked(selection.contains(cursor.getPosition()));
			holder.checkBox.setVisibility(View.VISIBLE);
		} else
			holder.checkBox.setVisibility(View.GONE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflates with the adapter's own context, not the one passed in.
		View view = LayoutInflater.from(this.context).inflate(LayoutIds.report_item, parent, false);
		
		ReportItemHolder holder = new ReportItemHolder();
        holder.thumbnail = (ImageView) view.findViewById(ViewIds.thumbnail);
        holder.title = (TextView) view.findViewById(ViewIds.title);
        holder.subtitle = (TextView) view.findViewById(ViewIds.description);
        holder.checkBox = (CheckBox) view.findViewById(ViewIds.checkbox);
        view.setTag(holder);
        return view;			
	}
	
}
