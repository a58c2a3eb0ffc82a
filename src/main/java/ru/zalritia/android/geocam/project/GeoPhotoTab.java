/*
 * Shows one project's geotagged photos in a grid inside a parent activity, and sets that parent's
 * title. onResume looks up the project from the intent's "project_id" and points the adapter at
 * the project's photo directory. It then starts background loads whose helper runnables and
 * threads receive this activity. Options-menu items switch the grid into a selection mode where
 * taps toggle positions, and the action button then calls performAction with the chosen file
 * names. The flags storageReadable, storageWritable and busy gate the file work, and the request
 * codes passed to startActivityForResult are matched again in onActivityResult.
 */
package ru.zalritia.android.geocam.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.InfoActivity;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.DrawableRes;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ExtraKeys;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.FilterGallery;
import ru.zalritia.android.geocam.report.ReportEditDialog;
import ru.zalritia.android.geocam.view.GeoPhotoViewer;

public class GeoPhotoTab extends Activity implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener
{
	/**
	 * Preference keys written by updateTitle: the shown names joined with commas, and whether a
	 * filter is active.
	 */
	protected static final String PREF_FILTER = "filtred";
	protected static final String PREF_ELEMENTS = "filtred_geophotos";
	
	/**
	 * Values for the "activity_mode" extra sent to GeoPhotoViewer: viewing one photo, or creating
	 * a report from several names.
	 */
	protected static final int MODE_DEFAULT = 0;
	protected static final int MODE_CREATE_REPORT = 1;

	/**
	 * A null file does nothing; otherwise the file URI and the project name go to the system
	 * chooser as a single-item send.
	 */
	public static void shareFile(Activity context, File photoFile, String projectName)
	{
		if (photoFile != null) 
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
			intent.putExtra("project_name", projectName);
			intent.setType("image/jpg");
			context.startActivity(Intent.createChooser(intent, context.getString(StringIds.share)));
		}
	}
	
	// Falls back to the default image when the project has none or its file is missing.
	public static void fixProjectImage(ProjectInfo project)
	{
		ProjectStore store = ProjectStore.getInstance();
		String imageName = store.getProjectImage(project.id);

		// "launched" means the default image must be set: either no image is stored for the
		// project or the stored file is gone from the photo directory.
		boolean launched = (imageName == null);
		if (!launched)
		{
			// Stored image names are relative to the project's photo directory, so existence is
			// checked there.
			File imageFile = new File(ProjectFiles.getGeophotosDirByName(project.name),
					imageName);
			launched = !imageFile.exists();
		}

		if (launched)
		{
			String defaultImageName = ProjectFiles.getProjectImagePath(project.name);
			if (imageName != defaultImageName)
				store.setProjectImage(project.name, defaultImageName);
		}
	}
	
	protected View rootView;
	protected ImageGridAdapter adapter;
	protected ProjectInfo project;
	protected File projectDir;
	/**
	 * Set while a load, delete, count or paste is running; while it is true, grid taps and back
	 * presses are ignored and the options menu is not prepared. hideProgress clears it.
	 */
	protected boolean busy;

	/**
	 * Grid positions (boxed Integers) chosen in selection mode; null outside it, which is all
	 * isSelectionMode checks. LinkedHashSet keeps tap order, and that order becomes the order of
	 * names in performAction.
	 */
	Set selectedItems = null;
	Button actionButton;
	TextView hintView;
	private View selectionBar;
	private CheckBox selectAllBox;

	/**
	 * Menu item id that started the selection; performAction switches on it.
	 */
	private int actionMode;
	/**
	 * True at start and after returning from the viewer (request 1), so the next onResume reloads
	 * or refreshes the file list.
	 */
	private boolean refreshOnResume = true;
	/**
	 * Names currently shown plus filter state: checked marks an active filter, and position
	 * appears in the filtered count text and is lowered when photos are deleted.
	 */
	protected SelectionState selection = new SelectionState();

	private BroadcastReceiver mediaReceiver;
	/**
	 * Lets onPause unregister only when registered, and lets onResume and onActivityResult
	 * register again.
	 */
	private boolean receiverRegistered = false;

	private boolean storageReadable = false;
	private boolean storageWritable = false;

	/**
	 * The project lookup in onResume runs only until this is set, whether the lookup succeeded or
	 * the tab finished.
	 */
	protected boolean loaded = false;
	private Animation showAnimation, hideAnimation;
	
	protected Runnable refreshRunnable = new GeoPhotoRefresher(this);

	/**
	 * Request code 1 makes onActivityResult set refreshOnResume, so returning from the viewer
	 * refreshes the grid.
	 */
	private void openPhoto(int position)
	{
		Intent intent = new Intent(this, GeoPhotoViewer.class);
		intent.putExtra("activity_mode", MODE_DEFAULT);
		intent.putExtra("project_id", project.id);
		intent.putExtra("project_name", project.name);
		intent.putExtra("name", adapter.getName(position));
		startActivityForResult(intent, 1);
	}

	/**
	 * On confirmation the dialog's result (request 6) carries names back in "string_array", and
	 * onActivityResult deletes them.
	 */
	private void confirmDelete(String... fileName)
	{
		Intent intent = new Intent(this, DeleteDialog.class);
		intent.putExtra("string_array", fileName);
		startActivityForResult(intent, 6);
	}

	/**
	 * Stores the names as pending geoobjects in two parallel comma lists, one holding file names
	 * and one holding the project name once per file, then opens the camera and finishes this tab.
	 * With no project, two names a,b give "a,b" and "P,P". With append and an earlier "x"/"Q",
	 * they give "x,a,b" and "Q,P,P".
	 */
	void startCamera(String[] names, boolean append)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored count becomes names.length plus this previous value, which defaults to -1
		// when absent.
		int count1 = preferences.getInt("count_geoobject", -1);
		final String last_project =
			preferences.getString("last_geoobjects_project", null);
		final String last_name =
			preferences.getString("last_geoobjects", null);

		String namesString;
		String projectNamesString;
		// An empty or missing earlier list, or append false, replaces the lists instead of
		// extending them.
		if (last_name == null || last_name.length() == 0 || !append)
		{
			StringBuilder builder = new StringBuilder();
			for (int i = 0, n = names.length; i < n; i++)
				if (i == 0)
					builder.append(names[i]);
				else
					builder.append(",").append(names[i]);
			namesString = builder.toString();

			builder = new StringBuilder();
			for (int i = 0, n = names.length; i<n ; i++)
				if (i == 0)
					builder.append(project.name);
				else
					builder.append(",").append(project.name);
			projectNamesString = builder.toString();
		}
		else
		{
			final StringBuilder builder0 = new StringBuilder(last_name);
			for (int i = 0, j = names.length; i < j; i++)
				builder0.append(",").append(names[i]);

			namesString = builder0.toString();

			final StringBuilder builder1 = new StringBuilder().append(last_project);
			for (int i = 0, n = names.length; i < n; i++)
				builder1.append(",").append(project.name);

			projectNamesString = builder1.toString();
		}

		preferences.edit()
			.putString("last_geoobjects_project", projectNamesString)
			.putString("last_geoobjects", namesString)
			.putInt("count_geoobject", names.length + count1)
			.commit();

		new Intent();
		Intent intent1;
		intent1 = new Intent(this, CameraActivity.class);
		startActivity(intent1);
		finish();
	}

	/**
	 * Clipboard bundle: source project id and name, the names, and "bool" true for cut or false
	 * for copy. The "int" value 0 is what onPrepareOptionsMenu requires before it offers paste.
	 */
	private Bundle createExtras(String[] names, boolean cut)
	{
		Bundle bundle2 = new Bundle();
		bundle2.putLong("project_id", project.id);
		bundle2.putString("project_name", project.name);
		bundle2.putStringArray("string_array", names);
		bundle2.putBoolean("bool", cut);
		bundle2.putInt("int", 0);
		return bundle2;
	}

	/**
	 * A null or empty array does nothing. One name uses ACTION_SEND and more use
	 * ACTION_SEND_MULTIPLE with a URI list, each resolved against projectDir. Request 4 clears the
	 * selection when the chooser returns.
	 */
	private void shareNames(String[] names)
	{
		if (names != null && names.length > 0)
		{
			final Intent intent;
			if (names.length > 1)
			{
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				ArrayList uriList = new ArrayList(names.length);
				for (int i = 0; i < names.length; i++)
					uriList.add(Uri.fromFile(new File(projectDir, names[i])));
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			}
			else
			{
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(projectDir, names[0])));
			}
			intent.putExtra("project_name", project.name);
			intent.setType("image/jpg");
			startActivityForResult(Intent.createChooser(intent, getString(StringIds.share)),
				4);
		}
	}

	/**
	 * Without readable storage it shows an empty grid and the info dialog. Otherwise it sets busy,
	 * shows the spinner and runs GeoPhotoLoadTask on a new thread. It does nothing when storage is
	 * readable but projectDir is unset.
	 */
	final void reloadPhotos()
	{
		if (!storageReadable)
		{
			selection = new SelectionState();
			adapter.setNames(selection.items);
			// updateTitle dereferences project, so it is skipped while no project is loaded.
			if (project != null)
				updateTitle();
			App.showDefaultInfoDialog(this);
		}
		else
			if (projectDir != null)
			{
				busy = true;
				showProgress();
				new Thread(new GeoPhotoLoadTask(this))
					.start();
			}
	}

	private void showProgress()
	{
		((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.VISIBLE);
	}

	/**
	 * Mounted gives read and write, mounted read-only gives read only, and any other state gives
	 * neither.
	 */
	final void updateStorageState()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			storageWritable = storageReadable = true;
		else
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			{
				storageReadable = true;
				storageWritable = false;
			}
			else
				storageReadable = storageWritable = false;
	}

	/**
	 * Watches mount and removal of file-scheme media; the storage flags are refreshed right after
	 * registering, so they are current from then on.
	 */
	private void registerMediaReceiver()
	{
		mediaReceiver = new UpdateReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, intentFilter);
		updateStorageState();
		receiverRegistered = true;
	}

	/**
	 * A filtered view shows its count together with selection.position through a format string;
	 * otherwise a plural resource is used. When filtered, the parent title gets the time-range
	 * text appended, as "P (range)". The shown names and the filter flag are then saved to
	 * preferences.
	 */
	protected final void updateTitle()
	{
		// The local String named selection shadows the field, so the field is read through
		// selectionSave or this.selection.
		SelectionState selectionSave = selection;
		int selectedCount = selectionSave.items.size();
		String selection;
		if (selectionSave.checked)
			selection = getString(StringIds.filteredCount, selectedCount,
								  selectionSave.position);
		else
			selection = getResources()
				.getQuantityString(ExtraKeys.photoCount, selectedCount, selectedCount);

		((TextView) rootView.findViewById(IdRes.countText)).setText(selection);

		// The project named "default" is shown under a localized name.
		String projectName = project.name.equals("default") ?
			getString(StringIds.defaultProject) : project.name;

		String timeRange = ((TextView) rootView.findViewById(IdRes.timeRangeText))
			.getText().toString();
		
		if (this.selection.checked)
			projectName
				= new StringBuilder(projectName).append(" (").append(timeRange).append(")")
				.toString();
		
		getParent().setTitle(projectName);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		int selectedSize = selectionSave.items.size();
		// An empty list leaves null in the preference; names a, b, c give "a,b,c".
		String collected = null;
		if (selectedSize > 0)
		{
			collected = (String) selectionSave.items.get(0);
			for (int i = 1; i < selectedSize; i++)
			{
				String selected = (String) this.selection.items.get(i);
				collected = new StringBuilder(collected).append(",").append(selected).toString();
			}
		}

		preferences.edit().putString(PREF_ELEMENTS, collected)
			.putBoolean(PREF_FILTER, selectionSave.checked).commit();
	}

	/**
	 * A call made while a selection is already active is ignored, so actionMode keeps the first
	 * action. The action button stays disabled until a position is tapped. The show animation is
	 * loaded once and reused.
	 */
	public final void startSelection(int action, CharSequence name)
	{
		if (selectedItems == null)
		{
			actionMode = action;
			selectedItems = new LinkedHashSet();
			adapter.setSelection(selectedItems);
			adapter.notifyDataSetInvalidated();
			actionButton.setText(name);
			actionButton.setEnabled(false);
			selectAllBox.setChecked(false);
			selectAllBox.setEnabled(true);
			selectionBar.setVisibility(View.VISIBLE);

			if (showAnimation == null)
				showAnimation = AnimationUtils
					.loadAnimation(this, LayoutIds.listShow);

			selectionBar.startAnimation(showAnimation);
		}
	}

	protected final void hideProgress()
	{
		((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.INVISIBLE);
		// Clearing busy here ends the block on taps, back presses and the menu.
		busy = false;
	}

	/**
	 * Turns selected positions into file names in tap order, then dispatches on actionMode: 7
	 * shares, 12 confirms deletion, 4 opens the viewer in report mode, 3 runs the geoobject camera
	 * flow, 8 opens a report dialog for the first name, and 9 or 10 fills the clipboard. Without
	 * readable storage it only leaves selection mode and shows the info dialog.
	 */
	protected final void performAction()
	{
		if (storageReadable)
		{
			Set selectedItems = this.selectedItems;
			ImageGridAdapter adapter = this.adapter;
			String[] names = new String[selectedItems.size()];
			{
				int i = 0;
				for (Iterator iterator = selectedItems.iterator(); iterator.hasNext();)
				{
					Integer entry = (Integer) iterator.next();
					names[i++] = adapter.getName(entry.intValue());
				}

			}
			
			switch (actionMode)
			{
				default:
					break;
				case 7:
					// The selection stays until the chooser returns with request 4, which clears
					// it.
					shareNames(names);
					break;
				case 12:
					// The selection stays while the dialog is open; request 6 clears it through
					// the fall-through in onActivityResult.
					confirmDelete(names);
					break;
				case 4:
					Intent intent;
					intent = new Intent(this, GeoPhotoViewer.class);
					intent.putExtra("activity_mode", MODE_CREATE_REPORT);
					intent.putExtra("project_id", project.id);
					intent.putExtra("create_report", false);
					intent.putExtra("project_name", project.name);
					intent.putExtra("string_array", names);
					startActivityForResult(intent, 1);
					clearSelection();
					break;
				case 3:
					clearSelection();
					// A non-empty stored project list means geoobjects are already pending, and
					// the dialog listeners get the names to act on.
					String lastProject = PreferenceManager.getDefaultSharedPreferences(this)
						.getString("last_geoobjects_project", null);
					// earlier geoobjects are pending: ask what to do with them
					if (lastProject != null && lastProject.length() > 0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(StringIds.geoobjectsTitle);
						builder.setMessage(StringIds.geoobjectsMessage);
						builder.setPositiveButton(StringIds.dialogPositive,
							new GeoobjectsYesListener(this, names));
						builder.setNegativeButton(StringIds.dialogNegative,
							new GeoobjectsNoListener(this, names));
						builder.setCancelable(true);
						builder.show();
						return;
					}
					// With nothing pending, the names replace any stored lists.
					startCamera(names, false);
					return;
				case 8:
					ReportEditDialog dialog = new ReportEditDialog(this);
					dialog.setListener(new CreateReportListener(this, names));
					// Only the first selected name feeds the dialog; its address comes from the
					// cached photo's place name, falling back to a fixed string.
					dialog.setPhotoName(names[0]);
					dialog.setAuthor(App.getAuthor(this));
					dialog.setProjectName(project.name);
					GeoPhoto photo = GeoPhotoManager
						.getCachedPhoto(new File(projectDir, names[0]), true);
					String address = GeoPhoto.getPlaceName(this, photo);
					if (address == null)
						address = getString(StringIds.noAddress);
					dialog.setAddress(address);
					dialog.show();
					clearSelection();
					break;
				case 9:
				case 10:
					// Id 10 means cut and 9 means copy. The bundle is kept in the shared
					// ExtrasStore, where onPrepareOptionsMenu reads it to decide on paste.
					boolean cut = actionMode == 10;
					Bundle bundle1 = createExtras(names, cut);
					ExtrasStore.getInstance().setBundle(bundle1);
					clearSelection();
					break;
			}
		}
		else
		{
			clearSelection();
			App.showDefaultInfoDialog(this);
		}
	}
	
	/**
	 * Does nothing outside selection mode. The bar is hidden and animated only while it is still
	 * visible.
	 */
	protected final void clearSelection()
	{
		if (selectedItems != null)
		{
			selectedItems = null;
			adapter.setSelection((Set) null);
			adapter.notifyDataSetInvalidated();
			rootView.setVisibility(View.VISIBLE);
			if(selectionBar.getVisibility()!=View.GONE)
			{
				selectionBar.setVisibility(View.GONE);
				if (hideAnimation == null)
					hideAnimation = AnimationUtils
						.loadAnimation(this, LayoutIds.listHide);
				selectionBar.startAnimation(hideAnimation);
			}
		}
	}

	protected final boolean isSelectionMode()
	{
		return selectedItems != null;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// onActivityResult runs before onResume, and onPause unregistered the receiver while the
		// other activity was in front, so registering here refreshes the storage flags before
		// results are handled.
		if (!receiverRegistered)
			registerMediaReceiver();
		switch (requestCode)
		{
			default:
				break;
			case 7:
				// -1 is Activity.RESULT_OK.
				if (resultCode == -1)
				{
					long longExtra = data.getLongExtra("long", -1L);
					// -1 means no id was returned; otherwise DeleteItemThread handles that id.
					if (longExtra != -1L)
					{
						if (!busy)
							busy = true;

						new DeleteItemThread(this, longExtra).start();
					}
				}
				break;
			case 8:
				// Returning from the filter gallery reloads only when a filter is active.
				if (selection.checked)
					reloadPhotos();
				break;
			case 1:
				refreshOnResume = true;
				break;
			case 9:
				if (resultCode == -1)
					reloadPhotos();
				break;
			case 10:
				// Paste started with busy set and the spinner shown, and this ends both whatever
				// the result. Copied photos cause a reload and a GeoPhotoSaver run; deleted photos
				// start GeoPhotoLoader with the destination project.
				hideProgress();
				if (resultCode == -1)
				{
					long toProjectId = data.getLongExtra("project_id", -1L);
					String toProjectName = data.getStringExtra("project_name");
					int copied = data.getIntExtra("num_of_copied", 0);
					int deleted = data.getIntExtra("num_of_deleted", 0);
					if (copied > 0)
					{
						reloadPhotos();
						new GeoPhotoSaver(this).start();
					}
					if (deleted > 0)
						new GeoPhotoLoader(this, toProjectId, toProjectName).start();
				}
				break;
			case 6:
				if (resultCode == -1)
				{
					if (!storageWritable)
					{
						App.showDefaultInfoDialog(this);
						// This break skips the fall-through, so the selection stays.
						break;
					}
					String[] deletedNames = data.getStringArrayExtra("string_array");
					int deleted = ProjectFiles.deletePhotos(project.name, deletedNames);
					if (deleted > 0)
					{
						// Lowered by the number of names requested; for example 10 with three
						// names becomes 7.
						selection.position -= deletedNames.length;
						this.adapter.removeNames(deletedNames);
						updateTitle();
						new GeoPhotoTabRefresher(this).start();
					}
				}
				// falls through to clear the selection
 			case 4:
				clearSelection();
				break;
		}
	}

	public void onBackPressed()
	{
		// Back is ignored while busy; otherwise the parent handles it first, then this tab.
		if (busy)
			return;
		Activity parent = getParent();
		if (parent != null)
			parent.onBackPressed();
		super.onBackPressed();
	}

	/**
	 * Indices follow the filter dialog's item order: 0 recounts in the background, 1 opens the
	 * filter gallery (request 8), 2 picks from the gallery for this project (request 9), and 3
	 * resets the filter.
	 */
	public void onClick(DialogInterface d, int itemIndex)
	{
		switch (itemIndex)
		{
			default:
				break;
			case 0:
				busy = true;
				new GeoPhotoCounter(this).start();
				break;
			case 1:
				Intent intent = new Intent(this, FilterGallery.class);
				startActivityForResult(intent, 8);
				break;
				
			case 2:
				Intent intent1 = new Intent(this, FilterGallery.class);
				intent1.setAction(Intent.ACTION_PICK);
				intent1.putExtra("project_id", project.id);
				intent1.putExtra("int", 0);
				startActivityForResult(intent1, 9);
				break;
				
			case 3:
				// DeleteAllThread runs only when a filter is active, but the filter flag in
				// preferences is cleared either way.
				if (selection.checked)
				{
					if (!busy)
						busy = true;
					new DeleteAllThread(this).start();
				}
				SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(App.getContext());
				sharedPreferences.edit().putBoolean(PREF_FILTER, false).commit();
				break;
		}
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		// Item ids match onCreateContextMenu, and the photo comes from the menu's adapter
		// position. The method returns true on every path.
		if (!storageReadable)
			App.showDefaultInfoDialog(this);
		else
		{
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			String name = adapter.getName(position);

			switch (item.getItemId())
			{
				default:
					break;
				case 10:
				case 9:
					// A single name uses the same clipboard bundle as a multi-photo selection.
					String[] names = new String[]{name};					
					boolean cut = item.getItemId() == 10;					
					Bundle bundle2 = createExtras(names, cut);					
					ExtrasStore.getInstance().setBundle(bundle2);
					break;
				case 4:
					openPhoto(position);
					break;
				case 12:
					confirmDelete(name);
					break;
				case 7:
					shareFile(this, new File(projectDir, name), project.name);
					break;
				case 3:
					Intent intent3 = new Intent(this, InfoActivity.class);
					intent3.putExtra("string", new File(projectDir, name).toString());
					intent3.putExtra("project_name", project.name);
					startActivity(intent3);
					break;
			}
		}
		return true;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.geoPhotoTab);

		// An adapter kept by onRetainNonConfigurationInstance is reused after a configuration
		// change, so names already loaded stay in the grid.
		ImageGridAdapter adapter2 = (ImageGridAdapter) getLastNonConfigurationInstance();
		
		if (adapter2 == null)
			adapter2 = new ImageGridAdapter(this);

		adapter = adapter2;
		
		GridView gridView = (GridView) findViewById(IdRes.photoGrid);
		
		this.registerForContextMenu(gridView);
		
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter2);
		
		selectionBar = findViewById(IdRes.selectionBar);
		// This local copy of the field is only used to find the bar's child views.
		View selectionBar = this.selectionBar;
		selectAllBox = (CheckBox) selectionBar.findViewById(IdRes.selectAllBox);
		selectAllBox.setOnClickListener(new SelectAllListener(this));
		Button startActionButton = (Button) selectionBar.findViewById(IdRes.actionButton);
		startActionButton.setOnClickListener(new StartActionListener(this));
		actionButton = startActionButton;
		Button reloadButton = (Button) selectionBar.findViewById(IdRes.reloadButton);
		reloadButton.setOnClickListener(new ReloadListener(this));
		rootView = findViewById(IdRes.rootView);
		rootView.setOnClickListener(new ShowDialogListener(this));
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		hintView = ((TextView) findViewById(IdRes.hintText));
		hintView.setBackgroundColor(Color.argb(255, 51, 51, 51));
		hintView.setOnClickListener(new HideViewListener(this));
		// The first-run hint is posted two seconds after creation.
		new Handler().postDelayed(new FirstRunHint(this, preferences), 2000);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The context menu appears only outside selection mode; its ids are the same as the action
		// ids used by performAction.
		if (!isSelectionMode())
		{
			menu.setHeaderTitle(StringIds.photoMenuTitle);
			menu.add(0, 4, 0, StringIds.show);
			menu.add(0, 7, 1, StringIds.share);
			menu.add(0, 9, 2, StringIds.copy);
			menu.add(0, 10, 2, StringIds.cut);
			menu.add(0, 12, 3, StringIds.delete);
			menu.add(0, 3, 4, StringIds.info);
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Only id 2, the filter dialog, is built and other ids return null; the item order fixes
		// the indices handled in onClick.
		if (id == 2)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.filter);
			builder.setItems(new String[]{getString(StringIds.filterRefresh),
										  getString(StringIds.filterGallery),
										  getString(StringIds.geoobject),
										  getString(StringIds.resetFilter)
										 }, this);
			dialog = builder.create();
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Group 1 holds actions that need photos, and onPrepareOptionsMenu enables or disables it
		// by photo count. Submenu 14 holds copy and cut in group 1 and paste in group 0.
		menu.add(0, 2, 0, StringIds.filter).setIcon(DrawableRes.filterIcon);
		menu.add(1, 4, 1, StringIds.show).setIcon(android.R.drawable.ic_menu_slideshow);  
		menu.add(1, 3, 2, StringIds.geoobject).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(1, 7, 3, StringIds.share).setIcon(android.R.drawable.ic_menu_share);
		menu.add(1, 12, 5, StringIds.delete).setIcon(android.R.drawable.ic_menu_delete);
		
		Menu actionsMenu = menu.addSubMenu(0, 14, 4, StringIds.clipboard)
			.setIcon(DrawableRes.clipboardIcon);

		actionsMenu.add(1, 9, 5, StringIds.copy);
		actionsMenu.add(1, 10, 6, StringIds.cut);
		actionsMenu.add(0, 11, 7, StringIds.paste);
		
		return true;
	}

	public void onItemClick(AdapterView adapterView, View itemView, int position, long id)
	{
		if (!busy)
		{
			if (isSelectionMode())
			{
				// add returns false when the position is already there, so a second tap removes
				// it. Autoboxing stores an Integer, which is the type performAction casts to.
				if (!selectedItems.add(position))
					selectedItems.remove(position);

				adapter.notifyDataSetInvalidated();
				int size = selectedItems.size();
				// The select-all box is checked only when every position is chosen, and the action
				// button needs at least one.
				selectAllBox.setChecked(size == adapter.getCount());
				actionButton.setEnabled(size > 0);
			}
			else
				if (storageReadable)
				{
					openPhoto(position);
				}
				else
					App.showDefaultInfoDialog(this);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back while selecting leaves selection mode and consumes the key.
		if (isSelectionMode() && keyCode == KeyEvent.KEYCODE_BACK)
		{
			clearSelection();
			result = true;
		}
		else
			result = super.onKeyUp(keyCode, event);
		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean selected = super.onOptionsItemSelected(item);
		// The item id becomes actionMode. The default branch also starts selection, which covers
		// copy (9) and cut (10). Id 2 opens the filter dialog, 11 starts a paste with busy and the
		// spinner on request 10, and 14 only opens its submenu.
		switch (item.getItemId())
		{
			default:
				startSelection(item.getItemId(), item.getTitle());
				break;
			
			case 3:
			case 4:
			case 7:
			case 12:
				startSelection(item.getItemId(), item.getTitle());
				break;
			
			case 2:
				showDialog(2);
				break;
			
			case 11:
				busy = true;
				showProgress();
				Intent intent = new Intent(this, PasteActivity.class);
				intent.putExtra("string", project.name);
				intent.putExtra("int", 0);
				startActivityForResult(intent, 10);
				break;
			
			case 14: 
				break; 
		}
		return selected;
	}

	protected void onPause()
	{
		super.onPause();
		// The receiver is unregistered while paused, and the adapter's loader is released.
		if (receiverRegistered)
		{
			unregisterReceiver(mediaReceiver);
			receiverRegistered = false;
		}
		adapter.releaseLoader();
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false hides the menu during selection or while busy.
		boolean prepared = !isSelectionMode() && !busy;
		if (prepared)
		{
			SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
			int intPreference = preferences.getInt("how_multireport", 0);
			// "how_multireport" counts up until it reaches 2, so this runs for the first two menu
			// openings.
			if (intPreference < 2)
			{
				hintView.setBackgroundColor(Color.argb(255, 51, 51, 51));
				preferences.edit()
					.putInt("how_multireport", intPreference + 1)
					.commit();
			}

			int available = adapter.getCount();
			menu.setGroupEnabled(1, available > 0);
			Bundle bundle = ExtrasStore.getInstance().getBundle();

			// pasting is possible only for photos copied from another project
			boolean canPaste = bundle != null
				&& !project.name.equals(bundle.getString("project_name"))
				&& bundle.getInt("int") == 0;

			if (available > 0 || canPaste)
			{
				menu.findItem(9).setEnabled(available > 0);
				menu.findItem(10)
					.setEnabled(available > 0);
				menu.findItem(11).setEnabled(canPaste);
			}
			else
				menu.findItem(14).setEnabled(false);
		}
		return prepared;
	}

	protected void onResume()
	{
		super.onResume();
		// Registering also refreshes the storage flags used by the lookup below.
		if (!receiverRegistered)
			registerMediaReceiver();
		
		if (!loaded)
			if (storageReadable)
			{
				long projectId = getIntent().getLongExtra("project_id", -1L);
				// A missing or unknown id leaves project null, and the tab then finishes without a
				// refresh.
				if (projectId >= 0L)
				{
					String projectName = ProjectStore.getInstance()
						.getProjectName(projectId);
					if (projectName != null)
						project = new ProjectInfo(projectId, projectName);
				}
				if (project != null)
				{
					String projectName;
					if (project.name.equals("default"))
						projectName = getString(StringIds.defaultProject);
					else
						projectName = project.name;
					getParent().setTitle(projectName);
					projectDir = ProjectFiles.getGeophotosDirByName(project.name);
					adapter.setPhotoDir(projectDir);
				}
				else
				{
					refreshOnResume = false;
					finish();
				}
				loaded = true;
			}
		// An empty adapter gets a full reload. A non-empty one has its file list refreshed in the
		// background, or is cleared when storage is unreadable.
		if (refreshOnResume && project != null)
		{
			refreshOnResume = false;
			if (adapter.getCount() == 0)
				reloadPhotos();
			else
				if (!storageReadable)
				{
					selection = new SelectionState();
					adapter.setNames(selection.items);
					updateTitle();
					App.showDefaultInfoDialog(this);
				}
				else
					if (projectDir != null)
					{
						showProgress();
						new Thread(new FileListRefresher(this)).start();
					}
		}
	}

	public Object onRetainNonConfigurationInstance()
	{
		// Handing the adapter over lets onCreate reuse it after a configuration change.
		return adapter;
	}
}
