/*
 * Lists the .smap maps in the app's map folder and lets the user open, import or manage them; when
 * started with the PICK action it instead lets the user choose which maps belong to a project.
 * onResume starts a background load through LoadFilesRunnable and builds a FileListAdapter from
 * the items loadState holds at that moment. Selection mode is shared state: the selected set of
 * row positions, the panel and the action button, used together by startSelection,
 * onListItemClick, clearSelection and exportSelected. When launched with a data Uri, onCreate
 * first copies the map file and its tile folder into the map folder.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.maps.MapInfo;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ExtraKeys;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;

public class MapsGalleryActivity extends ListActivity {
	/**
	 * True when the intent action is PICK; it changes the menu, how the selection starts and what
	 * exportSelected does.
	 */
	boolean pickMode;
	private String projectName;
	FileListAdapter adapter;
	/**
	 * null means selection mode is off; otherwise it holds the Integer row positions that are
	 * checked.
	 */
	HashSet selected = null;
	/**
	 * Set while a load or cache-clearing thread is running; it blocks the actions dialog in
	 * onOptionsItemSelected.
	 */
	protected boolean loading;
	protected FileListResult loadState;
	Animation showAnimation;
	private Animation hideAnimation;
	private Context context;
	View emptyView;

	View panel;
	Button actionButton;
	private CheckBox selectAllBox;
	/**
	 * File names already listed in the project; an empty array when the project has none or could
	 * not be loaded.
	 */
	String[] projectMaps;
	protected Runnable refreshTask;

	public MapsGalleryActivity() {
		selected = null;
		projectName = "";
		loadState = new FileListResult();
		refreshTask = new RefreshRunnable(this);
	}

	/**
	 * Acts only when the current list is filtered: it marks loading and starts
	 * CacheClearAllThread.
	 */
	static void reloadFiltered(MapsGalleryActivity activity) {
		if (activity.loadState.filtered) {
			if (!activity.loading)
				activity.loading = true;
			(new CacheClearAllThread(activity)).start();
		}
	}

	// Enters selection mode; in pick mode the project's maps start out checked
	static void startSelection(MapsGalleryActivity activity, CharSequence label) {
		// Outside pick mode a running selection is left as it is; in pick mode the set is rebuilt
		// each time from the project's maps.
		if (activity.selected == null || activity.pickMode) {
			activity.selected = new HashSet();
			if (activity.pickMode) {
				ArrayList items = activity.adapter.getItems();
				int length = activity.projectMaps.length;
				for (int i = 0; i < length; i++) {
					// Matches by item name, e.g. items ["a.smap", "b.smap"] and projectMaps
					// ["b.smap"] give selected {1}; project maps not in the list are skipped.
					int indexOf = items.indexOf(activity.projectMaps[i]);
					if (indexOf >= 0)
						activity.selected.add(indexOf);
				}
			}
			activity.adapter.setSelected(activity.selected);
			activity.adapter.notifyDataSetInvalidated();
			((CheckBox) activity.panel.findViewById(ViewIds.selectAll)).setChecked(false);
			activity.actionButton.setText(label);
			activity.actionButton.setEnabled(true);
			activity.panel.setVisibility(View.VISIBLE);
			// The slide-in animation is loaded on first use and reused afterwards.
			if (activity.showAnimation == null)
				activity.showAnimation = AnimationUtils.loadAnimation(activity,
						LayoutIds.panelInAnimation);
			activity.panel.startAnimation(activity.showAnimation);
		}
	}

	final boolean hasSelection() {
		return selected != null;
	}

	/**
	 * Keeps only sorted .smap files whose cached info parses and has a title, and returns their
	 * bare file names.
	 */
	public final ArrayList scanMaps() {
		File mapsDir = new File(App.getSmapDir());
		String extensions[] = {
			"smap"
		};
		FileUtils fileUtils = new FileUtils();
		List files = fileUtils.listSorted(mapsDir,
				ExtensionFilter.forExtensions(extensions));
		ArrayList mapsList = new ArrayList();
		if (files != null && files.size() != 0) {
			int size = files.size();
			for (int i = 0; i < size; i++) {
				MapInfo mapInfo = MapInfoCache.getInfo(new File(
						App.getSmapDir(), ((File) files.get(i)).getName()));
				if (mapInfo != null && mapInfo.title != null)
					mapsList.add(((File) files.get(i)).getName());
			}

		}
		// The result goes to the UI thread through runOnUiThread, so this method can be called
		// from a worker thread.
		runOnUiThread(new EmptyListDialogRunnable(this, mapsList));
		return mapsList;
	}

	/**
	 * Has an effect only in pick mode, and expects selected to be non-null. The row positions
	 * become item paths, and these are written to the project's data file; the array follows
	 * HashSet order, not list order.
	 */
	protected final void exportSelected() {
		if (pickMode) {
			File theList = ProjectFiles
					.getProjectDataFile(ProjectFiles.getProjectDir(projectName));
			HashSet checkedSet = selected;
			String selectedMaps[] = new String[checkedSet.size()];
			int i = 0;
			for (Iterator iterator = checkedSet.iterator(); iterator.hasNext();) {
				int j = ((Integer) iterator.next()).intValue();
				selectedMaps[i] = adapter.getItemPath(j);
				i++;
			}

			ru.zalritia.android.geocam.storage.ProjectFiles.setProjectMaps(theList, selectedMaps);
			clearSelection();
			finish();
			return;
		} else {
			return;
		}
	}

	/**
	 * Turning selection off hides the panel with its slide-out animation, but only if the panel is
	 * not already GONE (8).
	 */
	protected final void clearSelection() {
		if (selected != null) {
			selected = null;
			adapter.setSelected(selected);
			adapter.notifyDataSetInvalidated();
			if (panel.getVisibility() != 8) {
				panel.setVisibility(8);
				if (hideAnimation == null)
					hideAnimation = AnimationUtils.loadAnimation(this,
							LayoutIds.listHide);
				panel.startAnimation(hideAnimation);
			}
		}
	}

	/**
	 * A filtered list shows the shown count against the full count, e.g. items 2 and count 5 fill
	 * filteredStatus with 2 and 5; otherwise a plural string is chosen by the item count.
	 */
	public final void updateStatus() {
		FileListResult fileListResult = loadState;
		int total = fileListResult.items.size();
		String status;
		if (fileListResult.filtered)
			status = getString(StringIds.filteredStatus,
					new Object[] { Integer.valueOf(total),
							Integer.valueOf(fileListResult.count) });
		else
			status = getResources().getQuantityString(ExtraKeys.mapCount, total,
					new Object[] { Integer.valueOf(total) });
		TextView emptyLabel = (TextView) emptyView.findViewById(ViewIds.statusText);
		emptyLabel.setText(status);
		emptyLabel.setVisibility(0);
	}

	public final void startLoading() {
		// Recreates loadState if it was cleared, so the loader always has a result object to fill.
		if (loadState == null)
			loadState = new FileListResult();
		loading = true;
		((ProgressBar) findViewById(android.R.id.progress))
				.setVisibility(View.VISIBLE);
		Thread loadThread = new Thread(new LoadFilesRunnable(this));
		loadThread.start();
	}

	protected final void stopLoading() {
		((ProgressBar) findViewById(android.R.id.progress))
				.setVisibility(View.INVISIBLE);
		loading = false;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// -1 is RESULT_OK; any other result returns here, so the resultCode checks inside the
		// cases always hold.
		if (resultCode != -1)
			return;
		String s;
		switch (requestCode) {
		case 9:
			if (resultCode == -1)
				startLoading();
			break;

		case 8:
			if (loadState.filtered)
				startLoading();
			break;

		case 7:
			if (resultCode == -1) {
				// The "long" extra defaults to -1 when absent, and in that case no cache-clearing
				// thread starts.
				long remaining = data.getLongExtra("long", -1L);
				if (remaining != -1L) {
					if (!loading)
						loading = true;
					(new CacheClearThread(this, remaining)).start();
				}
			}
			break;

		default:
			// Every other request code, including the import started with code 2, reads the
			// imported map's path from "string"; its file name is added to the list, or an import
			// failure toast is shown.
			s = data.getStringExtra("string");
			if (s != null) {
				Toast.makeText(
						this,
						(new StringBuilder(String.valueOf(getString(StringIds.mapImported))))
								.append(" ").append(s).toString(), 1).show();
				adapter.addItem((new File(s)).getName());
			} else {
				Toast.makeText(this, StringIds.importFailed, 1).show();
			}
			break;
		}
	}

	/**
	 * When this screen is hosted inside a parent activity, back is passed to the parent first, and
	 * then this activity handles it too.
	 */
	public void onBackPressed() {
		Activity parentActivity = getParent();
		if (parentActivity != null)
			parentActivity.onBackPressed();
		super.onBackPressed();
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data != null) {
			// The scheme-specific part of a file Uri is used directly as the file path.
			String s = data.getSchemeSpecificPart();
			File file = new File(s);
			String parentDir = file.getParent();
			// A map opened from outside the maps folder is copied into it with its tiles
			if (!new File(parentDir).equals(new File(App.getSmapDir()))) {
				File target = new File(App.getSmapDir(), file.getName());
				String baseName = FileUtils.stripExtension(file.getName());
				// Avoids overwriting an existing map: if "map.smap" exists, "map 1.smap" is tried,
				// then "map 2.smap", and so on.
				int i = 1;
				for (; target.exists(); i++)
					target = new File(App.getSmapDir(),
							(new StringBuilder(String.valueOf(baseName)))
									.append(" ").append(i).append(".smap")
									.toString());

				FileUtils.copyFile(file, target);
				MapInfo mapInfo = MapXmlParser.parse(target.getPath());
				// The tile folder is resolved against both the source file's folder and the copy's
				// folder, using the tileDir read from the copy.
				File sourceTiles = new File(file.getParent(), mapInfo.tileDir);
				File targetTiles = new File(target.getParent(), mapInfo.tileDir);
				try {
					// Tiles are copied only when the target tile path resolves inside the map
					// folder, so a tileDir that climbs out of it is not copied; an IOException is
					// only printed.
					if (isInside(target.getParentFile(), targetTiles))
						FileUtils.copyRecursively(sourceTiles, targetTiles);
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
			}
		}

		setContentView(LayoutIds.mapsGallery);
		panel = findViewById(ViewIds.selectionPanel);

		selectAllBox = (CheckBox) panel.findViewById(ViewIds.selectAll);
		selectAllBox.setOnClickListener(new SelectAllListener(this));

		Button primaryButton = (Button) panel.findViewById(ViewIds.actionButton);
		primaryButton.setOnClickListener(new ActionClickListener(this));
		actionButton = primaryButton;

		Button closeButton = (Button) panel.findViewById(ViewIds.closeButton);
		closeButton.setOnClickListener(new CloseClickListener(this));

		context = this;
		getListView().setOnCreateContextMenuListener(this);
		emptyView = findViewById(ViewIds.emptyView);
		emptyView.setOnClickListener(new ShowDialogClickListener(this));
		emptyView.setVisibility(View.VISIBLE);

		// Pick mode also needs "project_name"; the project's current map list is loaded to
		// preselect rows.
		pickMode = "android.intent.action.PICK".equals(getIntent().getAction());
		if (pickMode) {
			projectName = getIntent().getStringExtra("project_name");
			if (projectName == null)
				finish();
			ProjectInfo projectInfo = ProjectFiles
					.loadProject(ProjectFiles.getProjectDir(projectName));
			if (projectInfo != null && projectInfo.smapNames != null)
				projectMaps = projectInfo.smapNames;
			else
				projectMaps = new String[0];
			setTitle(StringIds.selectMaps);
		}
	}

	private static boolean isInside(File baseDir, File child) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		// The separator is appended so a sibling such as "maps2" is not taken as being inside
		// "maps".
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return childPath.startsWith(prefix);
	}

	/**
	 * Dialog ids: 2 is the map actions list, 3 the help text, 0 a confirmation; any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		switch (id) {
		default:
			return null;

		case 2:
			builder.setTitle(StringIds.mapActions);
			builder.setItems(new String[] {
					getString(StringIds.deleteMapsOption), getString(StringIds.clearCacheOption),
					getString(StringIds.filterMapsOption), getString(StringIds.mapSettingsOption)
			}, new GalleryMenuListener(this));
			break;

		case 3:
			builder.setTitle(StringIds.help);
			builder.setNeutralButton(android.R.string.ok, null);

			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(LayoutIds.helpDialog, null);
			TextView textView = (TextView) dialogView.findViewById(ViewIds.helpText);
			// The help text is HTML, and LinkMovementMethod makes its links clickable.
			textView.setText(Html.fromHtml(getString(StringIds.helpHtml)));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			dialogView.findViewById(ViewIds.helpFooter).setVisibility(View.GONE);
			builder.setView(dialogView);
			break;

		case 0:
			builder.setMessage(StringIds.confirmMessage);
			builder.setPositiveButton(StringIds.proceed, new CancelDialogListener(
					this));
			break;
		}
		return builder.create();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem;
		// The actions item is always present; help and import are added only outside pick mode.
		// Returning true shows the menu either way.
		menuItem = menu.add(1, 1, 1, StringIds.mapActions);
		menuItem.setIcon(DrawableIds.actionsIcon);
		if (!pickMode) {
			menuItem = menu.add(1, 3, 2, StringIds.help);
			menuItem.setIcon(android.R.drawable.ic_menu_help);
			menuItem = menu.add(1, 2, 3, StringIds.importMap);
			menuItem.setIcon(DrawableIds.importIcon);
			super.onCreateOptionsMenu(menu);
		}
		return true;
	}

	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Only the first three rows respond; any later row shows the map limit toast.
		if (position < 3) {
			if (hasSelection()) {
				// Toggles the row: add returns false when the position is already present, and
				// then it is removed.
				if (!selected.add(position))
					selected.remove(position);

				adapter.notifyDataSetInvalidated();
				int selectedCount = selected.size();
				int totalCount = adapter.getCount();
				// The select-all box is checked only when every row is selected.
				selectAllBox.setChecked(selectedCount == totalCount);
				actionButton.setEnabled(true);
			} else {
				Intent intent = new Intent(this, MapsViewerActivity.class);
				intent.putExtra("string", adapter.getItemPath(position));
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, StringIds.mapLimit, 0).show();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The actions dialog is not shown while a load is running.
			if (!loading)
				showDialog(2);
			break;

		case 3:
			showDialog(3);
			break;

		case 2:
			// Import is allowed only with fewer than three maps and at least 240,000,000 free
			// bytes on external storage.
			if (adapter.getCount() < 3) {
				File rootDir = Environment.getExternalStorageDirectory();
				StatFs rootStats = new StatFs(rootDir.getPath());
				// The cast to long before multiplying keeps block size times block count from
				// overflowing int on large storage.
				long freeBytes = (long) rootStats.getBlockSize()
						* rootStats.getAvailableBlocks();
				if (freeBytes < 240000000L) {
					Toast.makeText(App.getContext(), StringIds.lowStorage,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, ImportMapActivity.class);
					startActivityForResult(intent, 2);
				}
			} else {
				Toast.makeText(this, StringIds.mapLimit, 0).show();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Returns false even for the items it handled itself.
		return false;
	}

	public void onPause() {
		super.onPause();
		// Clearing the cache on pause makes the next scan read map info from the files again.
		MapInfoCache.clearCache();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	public void onResume() {
		super.onResume();
		startLoading();
		// The adapter gets a copy of whatever items loadState holds right now, while the thread
		// started by startLoading runs separately.
		adapter = new FileListAdapter(this, new ArrayList(loadState.items));
		setListAdapter(adapter);
		updateStatus();
	}
}
