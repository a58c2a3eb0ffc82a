/*
 * Binds project cursor rows to list rows, reading column 0 as the row id, 1 as the project name, 2
 * as an image file name and 3 as a count. newView inflates a row and keeps its child views in a
 * RowHolder tag, so bindView never searches the view tree. bindView gets thumbnails from the
 * shared ThumbnailCache, which reports finished loads through onImageLoaded; that posts one shared
 * refresh runnable on the Handler. When a tag file or a map file is missing, bindView writes the
 * project data back to disk. It also caches a filter summary per row id in nameCache, which
 * clearNameCache and changeCursor empty.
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
import java.util.HashMap;
import java.util.Set;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;

public final class ReportCursorAdapter
		extends CursorAdapter implements ImageCallback
{
	/**
	 * Shared cache handed this adapter as the callback for bitmaps that are not ready yet.
	 */
	private ThumbnailCache thumbLoader;
	/**
	 * Shown when a row names an image but the project's geophotos directory cannot be found.
	 */
	private Bitmap placeholder;
	/**
	 * Created in a field initializer, so it posts to the looper of the thread that builds the
	 * adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * Maps row id to its filter summary. A null value is stored too, and containsKey is the
	 * lookup, so a project with no filters is queried only once.
	 */
	private HashMap nameCache = new HashMap();

	private Context context;

	public ReportCursorAdapter(final Context context, final Cursor cursor)
	{
		// The false argument turns off automatic requery; new data arrives only through
		// changeCursor.
		super(context, cursor, false);
		this.context = context;
		thumbLoader = ThumbnailCache.getInstance(context.getResources());
		placeholder = BitmapFactory.decodeResource(context.getResources(),
												   DrawableIds.project_icon);
	}

	public final void clearNameCache()
	{
		nameCache.clear();
		// Rows are rebound at once, so every visible row queries its filters again.
		notifyDataSetChanged();
	}

	/**
	 * A single instance is posted for every image loaded, rather than a new object for each
	 * callback.
	 */
	private Runnable refreshRunnable = new AdapterRefresher(this);
	@Override
	public final void onImageLoaded(final String file, final Bitmap image)
	{
		// Posting through the handler moves the refresh onto the handler's looper, whatever thread
		// delivers the callback.
		handler.post(refreshRunnable);
	}

	private boolean selectable;
	public final void setSelection(final Set selection)
	{
		this.selection = selection;
	}

	public final void setSelectable(final boolean selectable)
	{
		this.selectable = selectable;
	}

	private Set selection;

	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor)
	{
		// Id 0 marks the "all reports" row: it shows a fixed label instead of its name and never
		// shows a checkbox.
		final long id = cursor.getLong(0);
		final boolean all = (id == 0L);
		RowHolder h = (RowHolder) view.getTag();
		final String name = cursor.getString(1);
		if (all) {
			h.name.setText(StringIds.allreports);
		} else {
			h.name.setText(name);
		}
		// Null image name hides the icon; a missing directory gives the placeholder; otherwise the
		// full path goes to the cache, and a null return also hides the icon.
		Bitmap image = null;
		String imageName = cursor.getString(2);
		if (imageName != null) {
			File dir = ProjectFiles.getGeophotosDirByName(name);
			if (dir == null) {
				image = placeholder;
			} else {
				File file = new File(dir, imageName);
				imageName = file.getPath();
				image = thumbLoader.loadBitmap(imageName, this);
			}
		}
		h.icon.setVisibility((image != null) ? View.VISIBLE : View.GONE);
		h.icon.setImageBitmap(image);
		// The project file is loaded from disk on every bind, so the tag and map checks always see
		// current files.
		final ProjectInfo project = ProjectFiles.loadProject(ProjectFiles.getProjectDir(name));
		if(project != null && project.tagName != null &&
				project.tagName.length() > 0 ) {
			// The tag file is the tag name plus ".gtag" in the tags directory, e.g. "Roads" gives
			// "Roads.gtag". If it is gone, the project group is written back as an empty string.
			File tagFile =  new File(App.getTagsDir(), project.tagName + ".gtag");
			if(tagFile.exists()) {
				h.description.setVisibility(android.view.View.VISIBLE);
				h.description.setText(project.tagName);
			} else {
				h.description.setVisibility(android.view.View.GONE);
				final File projectFile =
						ProjectFiles.getProjectDataFile(ProjectFiles.getProjectDir(name));
				ru.zalritia.android.geocam.storage.ProjectFiles.setProjectGroup(projectFile, "");
			}
		} else {
			h.description.setVisibility(android.view.View.GONE);
		}
		if (project != null && project.smapNames != null) {
			h.info.setVisibility(View.VISIBLE);
			StringBuilder nameStr = new StringBuilder();
			int found = 0;
			// Each existing map adds its name without extension: maps "a.smap" and "b.smap" with
			// only "a.smap" present give "Map: a" (label from the string resource), blank the
			// second entry, and found 1 != 2 rewrites the map list.
			for (int i = 0; i < project.smapNames.length; i++){
				File mapFile = new File(App.getSmapDir(), project.smapNames[i]);
				if(mapFile.exists()){
					found++;
					if(nameStr.length() == 0) nameStr.append(
							this.context.getString(StringIds.map) + ": ").append(
								FileUtils.stripExtension(project.smapNames[i]));
					else nameStr.append(", ").append(FileUtils.stripExtension(project.smapNames[i]));
				} else {
					project.smapNames[i] = "";
				}
			}
			if(	found != project.smapNames.length){
				final File projectFile =
						ProjectFiles.getProjectDataFile(ProjectFiles.getProjectDir(name));
				ru.zalritia.android.geocam.storage.ProjectFiles.setProjectMaps(projectFile, project.smapNames);
			}
			h.info.setText(nameStr.toString());

		}else h.info.setVisibility(android.view.View.GONE);
		String date = null;
		if (nameCache.containsKey(id)) {
			date = (String) nameCache.get(id);
		} else {
			final ProjectStore s = ProjectStore.getInstance();
			final Cursor c = s.queryFiltersForProject(new String[] { "name" }, id, 1);
			if (c != null) {
				StringBuffer str = null;
				// Names are joined with ", ", and the label and ": " go in front afterwards, e.g.
				// rows "roads" and "river" give "<filter label>: roads, river". No rows leave str
				// null, so nothing is shown.
				while (c.moveToNext()) {
					if (str == null)
						str = new StringBuffer();
					else
						str.append(", ");
					str.append(c.getString(0));
				}
				c.close();
				if (str != null) {
					str.insert(0, ": ");
					str.insert(0, this.context.getString(StringIds.filter));
					date = str.toString();
				}
			}
			// Cached even when null, so the next bind skips the query.
			nameCache.put(id, date);
		}
		if (date != null) {
			h.date.setVisibility(View.VISIBLE);
			h.date.setText(date);
			h.date.setEnabled(selectable);
		} else {
			h.date.setVisibility(View.GONE);
		}
		// The count column only shows the thumbnail marker outside selection mode.
		boolean showView = !selectable && cursor.getInt(3) > 0;
		h.thumbnail.setVisibility(showView ? View.VISIBLE : View.GONE);
		if (selection == null || all) {
			h.check.setVisibility(View.GONE);
		} else {
			// The selection holds row positions, not ids.
			h.check.setChecked(selection.contains(cursor.getPosition()));
			h.check.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void changeCursor(final Cursor cursor)
	{
		// Cached summaries belong to the old cursor's rows, so they are dropped before the swap.
		nameCache.clear();
		super.changeCursor(cursor);
	}

	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent)
	{
		// Inflates with the context given to the constructor, not the parameter.
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(LayoutIds.report_tab_item, parent, false);
		RowHolder h = new RowHolder();
		h.name = (TextView) view.findViewById(ViewIds.name);
		h.date = (TextView) view.findViewById(ViewIds.date);
		h.icon = (ImageView) view.findViewById(ViewIds.icon);
		h.thumbnail = (ImageView) view.findViewById(ViewIds.thumbnail);
		h.check = (CheckBox) view.findViewById(ViewIds.check);
		h.description = (TextView) view.findViewById(ViewIds.description);
		h.info = (TextView) view.findViewById(ViewIds.info);
		view.setTag(h);
		return view;
	}

}
