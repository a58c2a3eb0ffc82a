/*
 * Lists the reports of one project, whose id arrives in the "project_id" intent extra; onCreate
 * throws when no project name exists for it. ReportLoaderThread loads rows and returns them
 * through setCursor, which swaps them into a ReportListAdapter. While selection mode is active,
 * setCursor parks them in pendingCursor instead, so the selected positions still match the rows on
 * screen, and clearSelection applies the parked cursor. The Send and Delete menu items start
 * selection mode, and performSelectedAction runs that action on the chosen positions. Tapping a
 * row outside selection mode opens a dialog to open, rename, send or delete that one report. The
 * store listener, the media receiver and ReportSyncThread are started in onStart, onResume and
 * setCursor and stopped in onStop; the stopped flag makes setCursor close cursors that arrive
 * late.
 */
package ru.zalritia.android.geocam.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.zalritia.android.geocam.AnimIds;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.ExtraKeys;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.RenameActivity;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.db.Callback;
import ru.zalritia.android.geocam.db.ChangeType;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.report.ReportFormDialog;
import ru.zalritia.android.geocam.view.AppListAdapter;
import ru.zalritia.android.geocam.view.IconTextAdapter;

public class ReportTab extends ListActivity
		implements DialogInterface.OnClickListener, Callback
{
	/**
	 * The column order fixes the indexes read here: 0 is the row id and 1 the report name, the
	 * base of its .pdf or .jpg file name.
	 */
	protected static final String[] projectionColumns =
			new String[] { "_id",
							"name",
							"image",
							"location",
							"multi" };

	/**
	 * Menu item ids. SEND_REPORTS and DELETE_REPORTS are also stored in pendingAction to choose
	 * what performSelectedAction does.
	 */
	private static final int SHOW_FILTER_DIALOG = 1;
	private static final int SEND_REPORTS  = 7;
	private static final int DELETE_REPORTS = 12;

	/**
	 * Request code for the rename screen started from the row dialog.
	 */
	private static final int SELECT_RENAME= 2;

	protected ReportSyncThread mediaScanner;
	private CheckBox selectAllBox;
	protected Cursor cursor;
	ReportListAdapter adapter;
	protected View rootView;
	protected File thumbDir;
	protected File photoDir;
	private View selectionBar;
	Button actionButton;
	private boolean mediaWritable;
	private boolean mediaReadable;
	protected ProjectInfo project;
	private BroadcastReceiver mediaReceiver;
	private boolean receiverRegistered = false;
	protected boolean loading;
	
	/**
	 * Non-null exactly while selection mode is active; holds list positions and is the same set
	 * the adapter reads.
	 */
	Set<Integer> selected;
	private int pendingAction;
	Context context;
	private ReportFormDialog filterDialog;
	/**
	 * Cursor delivered during selection mode. This class owns it and closes it when a newer one
	 * replaces it.
	 */
	protected Cursor pendingCursor;

	/**
	 * Count of matching files in the reports directory, taken once in onCreate and lowered by
	 * deleteReports; the denominator of the filtered count text.
	 */
	private int totalCount;
	private int clickedPosition;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.report_tab);

		context = this;

		selectionBar = findViewById(ViewIds.selectionBar);
		CheckBox selectAllBox = this.selectAllBox =
				(CheckBox) selectionBar.findViewById(ViewIds.selectAllCheck);
		selectAllBox.setOnClickListener(new ReportSelectAllListener(this));
		
		Button actionButton = this.actionButton =
				(Button) selectionBar.findViewById(ViewIds.actionButton);
		actionButton.setOnClickListener(new ReportButtonClickListener(this));

		Button clearButton = (Button) selectionBar.findViewById(ViewIds.clearButton);
		clearButton.setOnClickListener(new ReportCancelClickListener(this));

		rootView = findViewById(ViewIds.report_root);
		final Intent intent = getIntent();
		// Any negative value, including the default -1, means no project was passed.
		long projectId = intent.getLongExtra("project_id", -1L);
		if (projectId >= 0) {
			String projectName =
								ProjectStore.getInstance().getProjectName(projectId);
			if (projectName != null)
				project = new ProjectInfo(projectId, projectName);
		}

		if (project == null) {
			// Stops here so every later method can use project without a null check.
			throw new RuntimeException();
		}
		
		// Starts the loader and shows the progress bar before the files are counted.
		load(true);
		final File projectDir = ProjectFiles.getReportsDirByName(project.name);
		if (projectDir != null) {
			final File[] files =
					projectDir.listFiles(ExtensionFilter.forType(1));
			// listFiles returns null when the directory cannot be read, which leaves totalCount at
			// 0.
			if (files != null)
				totalCount = files.length;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Order values 0, 1, 2 make getItem(1) the Send item in onPrepareOptionsMenu.
		menu.add(Menu.NONE, SHOW_FILTER_DIALOG, 0, StringIds.filter_prompt)
				.setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, SEND_REPORTS, 1, StringIds.send)
				.setIcon(android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, DELETE_REPORTS, 2, StringIds.delete)
				.setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Returning false while selecting keeps the menu from opening. Send is enabled only when
		// the list has rows.
		if (!isSelecting()) {
			menu.getItem(1).setEnabled(adapter != null && adapter.getCount() > 0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// The return value comes from the superclass even when the item is handled below.
		boolean handled = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case SHOW_FILTER_DIALOG:
			filterDialog = new ReportFormDialog(this);
			filterDialog.setListener(new ReportTabListener(this));
			filterDialog.show();
			break;
		case SEND_REPORTS:
		case DELETE_REPORTS:
			int action = item.getItemId();
			CharSequence text = item.getTitle();
			// The item title becomes the action button's label.
			startSelecting(action, text);
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		// In selection mode, Back leaves selection instead of leaving the screen.
		if (isSelecting() && keyCode == KeyEvent.KEYCODE_BACK) {
			clearSelection();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		if (isSelecting()) {
			// add returns false for a position already picked, so the second tap removes it. With
			// 3 rows, picking all 3 gives size 3 == count, which checks the select-all box.
			if (!selected.add(position))
				selected.remove(position);
			adapter.notifyDataSetInvalidated();
			final int size = selected.size();
			selectAllBox.setChecked(size == adapter.getCount());
			actionButton.setEnabled(size > 0);
		} else {
			clickedPosition = position;
			final Cursor c = (Cursor) adapter.getItem(position);
			if (c != null) {
				// Called for its side effect: decides whether the report is an image.
				uriAt(position);
				// The title gets ".jpg" only when no .pdf of that name exists, e.g. "Survey.pdf"
				// if present, else "Survey.jpg".
				final String title = isImage ? c.getString(1) + ".jpg" : c.getString(1) + ".pdf";
				final ArrayList<String> items = new ArrayList<String>(5);
				items.add(getString(StringIds.open));
				items.add(getString(StringIds.rename));
				items.add(getString(StringIds.send));
				items.add(getString(StringIds.delete));
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				// Item indexes 0 to 3 match MENU_OPEN, MENU_RENAME, MENU_SEND and MENU_DELETE in
				// onClick.
				builder.setItems(items.toArray(new String[items.size()]), this);
				builder.show();
			}
		}
	}

	/**
	 * Has no effect if selection mode is already active or the list is not loaded yet; the button
	 * stays disabled until a row is picked.
	 */
	protected final void startSelecting(final int action, final CharSequence text)
	{
		if (selected == null && adapter != null) {
			pendingAction = action;
			selected = new HashSet<Integer>();
			adapter.setSelection(selected);
			adapter.notifyDataSetInvalidated();
			actionButton.setText(text);
			actionButton.setEnabled(false);
			selectAllBox.setChecked(false);
			selectionBar.setVisibility(View.VISIBLE);
			// Loaded once and reused on later entries into selection mode.
			if (fadeInAnimation == null)
				fadeInAnimation =
						AnimationUtils.loadAnimation(this, AnimIds.fade_in);
			selectionBar.startAnimation(fadeInAnimation);
		}
	}

	final boolean isSelecting() { return selected != null; }

	/**
	 * Mounted means readable and writable, read-only mounted means readable only, anything else
	 * neither. mediaReadable decides whether performSelectedAction runs.
	 */
	final void updateStorageState()
	{
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mediaReadable = mediaWritable = true;
		} else
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mediaWritable = false;
			mediaReadable = true;
		} else {
			mediaReadable = mediaWritable = false;
		}
		if (mediaWritable) {
			// The directories are resolved only the first time storage is writable and are given
			// to the adapter if it already exists; setCursor does the same for an adapter created
			// later.
			if (photoDir == null) {
				photoDir = ProjectFiles.getGeophotosDirByName(project.name);
				thumbDir = ProjectFiles.getReportsDirByName(project.name);
				if (adapter != null) {
					adapter.setThumbnailDir(photoDir);
					adapter.setDocumentDir(thumbDir);
				}
			}
			if (mediaScanner == null) {
				mediaScanner = new ReportSyncThread(this);
				mediaScanner.start();
			}
		} else {
			if (mediaScanner != null) {
				mediaScanner.cancel();
			}
		}

	}

	private void showProgress()
	{
		((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.VISIBLE);
	}

	protected final void setCursor(final Cursor cursor)
	{
		// The progress bar is hidden even when the cursor is then dropped.
		if (loading)
			hideProgress();
		// A cursor that arrives after onStop or while finishing is closed, since nothing else
		// holds it.
		if (isFinishing() || stopped || cursor == null) {
			if (cursor != null)
				cursor.close();
			return;
		}
		if (isSelecting()) {
			if (pendingCursor != null)
				pendingCursor.close();
			pendingCursor = cursor;
		} else {
			if (adapter == null) {
				adapter = new ReportListAdapter(this, cursor);
				if (photoDir != null) {
					adapter.setThumbnailDir(photoDir);
					adapter.setDocumentDir(thumbDir);
				}
				setListAdapter(adapter);
			} else {
				adapter.changeCursor(cursor);
				// The previous cursor is closed only after the adapter has switched to the new
				// one.
				if (this.cursor != null)
					this.cursor.close();
			}
			this.cursor = cursor;
			// The store listener is added with the first cursor applied and removed in onStop.
			if (!listening) {
				ProjectStore.getInstance().addListener(this, ChangeType.REPORT);
				listening = true;
			}
		}
	}

	@Override
	public final void deliver(final ChangeType e)
	{
		if (e == ChangeType.REPORT) {
			ReportTabRefresher t = new ReportTabRefresher(this);
			// Store changes may come from another thread, so the refresher runs on the UI thread.
			runOnUiThread(t);
		}
	}

	private boolean listening;
	protected final void load(final boolean initial)
	{
		// Only the first load shows the progress bar; onRestart reloads silently.
		if (initial) {
			loading = true; showProgress();
		}
		(new ReportLoaderThread(this)).start();
	}

	protected final void hideProgress()
	{
		((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.INVISIBLE);
		loading = false;
	}

	private boolean stopped;

	@Override
	protected void onStart()
	{
		super.onStart();
		// Cleared first so cursors delivered from now on are applied.
		stopped = false;
		if (!receiverRegistered) {
			mediaReceiver = new ReportReceiver(this);
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			// Media broadcasts carry file: URIs, and without this scheme the filter would not
			// match them.
			iFilter.addDataScheme("file");
			registerReceiver(mediaReceiver, iFilter);
			// Storage may have changed while no receiver was registered, so the state is read
			// again here.
			updateStorageState();
			receiverRegistered = true;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume replaces the scanner with a fresh thread after cancelling the old one.
		if (mediaScanner != null)
			mediaScanner.cancel();
		mediaScanner = new ReportSyncThread(this);
		mediaScanner.start();
		updateCountText();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		load(false);
	}

	protected final void clearSelection()
	{
		if (selected != null) {
			// selected is cleared before setCursor, so the parked cursor is applied instead of
			// parked again.
			selected = null;
			adapter.setSelection(null);
			if (pendingCursor != null) {
				final Cursor c = pendingCursor;
				pendingCursor = null;
				setCursor(c);
			}
			adapter.notifyDataSetInvalidated();
			// The bar is faded out only if it is still visible.
			if (selectionBar.getVisibility() != View.GONE) {
				selectionBar.setVisibility(View.GONE);
				if (fadeOutAnimation == null)
					fadeOutAnimation =
							AnimationUtils.loadAnimation(this, AnimIds.fade_out);
				selectionBar.startAnimation(fadeOutAnimation);
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Undoes onStart and setCursor: late cursors get closed, and the listener, scanner and
		// receiver are released.
		stopped = true;
		if (listening) {
			ProjectStore.getInstance().removeListener(this, ChangeType.REPORT);
			listening = false;
		}
		if (mediaScanner != null) {
			mediaScanner.cancel();
		}
		if (receiverRegistered) {
			unregisterReceiver(mediaReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		if (filterDialog != null) {
			filterDialog.release();
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (adapter != null) {
			// Lets the adapter release its loader while the screen is not in front.
			adapter.releaseLoader();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back does nothing while loading; otherwise the parent activity handles it first, then
		// this one.
		if (!loading) {
			final Activity parent = getParent();
			if (parent != null)
				parent.onBackPressed();
			super.onBackPressed();
		}
	}

	public final void refreshParent()
	{
		((ProjectViewer) getParent()).selectGeoPhotoTab();
	}

	protected final void performSelectedAction()
	{
		if (mediaReadable) {
			final Set<Integer> selected = this.selected;
			final int[] ids = new int[selected.size()];
			int i = 0;
			// Positions are unboxed in HashSet iteration order, not list order.
			for (final Integer id : selected)
				ids[i++] = id;
			switch (pendingAction) {
			case SEND_REPORTS:
				sendReports(ids);
				break;
			case DELETE_REPORTS:
				deleteReports(ids);
				break;
			}
		} else {
			clearSelection();
			App.showDefaultInfoDialog(this);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// The filter dialog gets the first chance at every result and stops further handling when
		// it takes one.
		if (filterDialog != null) {
			if (filterDialog.handleActivityResult(requestCode, resultCode, data))
				return;
		}

		switch (requestCode) {
		// Selection ends when the send chooser returns, whatever the result.
		case REQUEST_SEND:
			clearSelection();
			break;
		case ACTION_DELETE:
			// On confirmation, the ids and names DeleteDialog returns go to SelectedItemsThread
			// with the progress bar shown; selection ends either way.
			if (resultCode == RESULT_OK) {
				loading = true;
				showProgress();
				(new SelectedItemsThread(this,
									data.getLongArrayExtra("long_array"),
									data.getStringArrayExtra("string_array"))
								).start();
			}
			clearSelection();
			break;
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		// which is the index of the tapped row-dialog item.
		case MENU_SEND:
			Log.v("GeoCamDev", "send");
			sendReports(clickedPosition);
			break;
		case MENU_RENAME: {
			Log.v("GeoCamDev", "rename");
			// The rename screen gets both project and report id and name.
			final Cursor c = (Cursor) getListAdapter().getItem(clickedPosition);
			final long id = c.getLong(0);
			final String name = c.getString(1);
			final Intent intent = new Intent(this, RenameActivity.class);
			intent.putExtra("project_id", project.id);
			intent.putExtra("project_name", project.name);
			intent.putExtra("report_id", id);
			intent.putExtra("report_name", name);
			startActivityForResult(intent, SELECT_RENAME);
			break;
		}
		case MENU_DELETE:
			Log.v("GeoCamDev", "delete");
			deleteReports(clickedPosition);
			break;
		case MENU_OPEN:
			Log.v("GeoCamDev", "open");
			// uriAt also sets isImage, which picks the branch below.
			final Uri uri = uriAt(clickedPosition);
			if (!isImage) {
				final ArrayList<String> pdfApps = new ArrayList<String>();

				String [] appPackageName = {
						"com.adobe.reader",			// Adobe Reader
						"org.ebookdroid",			// EBookDroid
						"com.infraware.polarisoffice4",	// Polaris Office
						"com.infraware.polarisviewer4",	// Polaris Viewer
						"com.qoppa.activities.viewer",	// qPDF
						"com.ebooka.pdf",			// Ebooka PDF
						"com.foobnix.pdf.reader",		// PDF Reader
						"com.foobnix.pro.pdf.reader",	// PRO PDF Reader
						"the.pdfviewer3"			// PDF Viewer
				};
				// Each candidate viewer package is probed, and the installed ones, in this order,
				// fill the chooser.
				for (int i = 0; i < appPackageName.length; i++) {
					if (isPackageInstalled(appPackageName[i])) {
						pdfApps.add(appPackageName[i]);
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(StringIds.openWith));

				if (pdfApps.size() > 0) {
					DialogInterface.OnClickListener clickListener =
							new PdfChooserListener(this, uri, pdfApps);
					builder.setAdapter(new AppListAdapter(pdfApps, getPackageManager()), clickListener);
				} else {
					LayoutInflater inflater = LayoutInflater.from(App.getContext());
					TextView noApp =
							(TextView) inflater.inflate(LayoutIds.message_text, null);
					noApp.setText(getString(StringIds.noPdfViewerInstalled));
					builder.setView(noApp);
					pdfApps.clear();
					// Display names are listed in the same order as appPackageName, index for
					// index, and that array goes to PdfAppClickListener.
					pdfApps.addAll(Arrays.asList(
						new String[] { "Adobe Reader",
									   "EBookDroid",
									   "Polaris Office",
									   "Polaris Viewer",
									   "qPDF",
									   "Ebooka PDF",
									   "PDF Reader",
									   "PRO PDF Reader",
									   "PDF Viewer" }));
					builder.setAdapter(
							new IconTextAdapter(pdfApps),
							new PdfAppClickListener(this, appPackageName));
				}
				AlertDialog d = builder.create();
				d.show();
			} else {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// Images open through a system chooser with the "image/jpg" type.
				intent.setDataAndType(uri, "image/jpg");
				startActivity(Intent.createChooser(intent,
													getString(StringIds.chooserOpenWith)));
			}
			break;
		}
	}

	private Uri uriAt(final int position)
	{
		// Returns null when the project has no reports directory.
		final File dir = ProjectFiles.getReportsDirByName(project.name);
		return (dir != null) ? uriFor(dir, position) : null;
	}

	private boolean isImage;
	private Uri uriFor(final File dir, final int position)
	{
		// Tries name plus ".pdf" and falls back to ".jpg" without checking that it exists; isImage
		// records which was picked, e.g. no "Survey.pdf" gives "Survey.jpg" and true.
		isImage = false;
		final Cursor cursor = (Cursor) adapter.getItem(position);
		String rep = cursor.getString(1);
		rep += ".pdf";
		File file = new File(dir, rep);
		if (!file.exists()) {
			rep = cursor.getString(1);
			rep += ".jpg";
			file = new File(dir, rep);
			isImage = true;
		}
		return Uri.fromFile(file);
	}

	private void sendReports(final int... rep)
	{
		// A null or empty array sends nothing.
		if (rep != null && rep.length > 0) {
			Uri reportUri = null;
			final Intent intent;
			// Several positions become one SEND_MULTIPLE with a list of streams; one position
			// becomes a plain SEND.
			if (rep.length > 1) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				final File dir = ProjectFiles.getReportsDirByName(project.name);
				if (dir != null) {
					final ArrayList<Uri> uri = new ArrayList<Uri>(rep.length);
					for (int i = 0; i < rep.length; ++i) {
						uri.add(uriFor(dir, rep[i]));
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
				}
			} else {
				intent = new Intent(Intent.ACTION_SEND);
				reportUri = uriAt(rep[0]);
				intent.putExtra(Intent.EXTRA_STREAM, reportUri);
			}
			// The MIME type follows isImage as left by the last lookup, which is the last position
			// in rep.
			if (!isImage) {
				intent.setType("application/pdf");
			} else {
				intent.setType("image/jpg");
			}
			// REQUEST_SEND makes onActivityResult end selection.
			startActivityForResult(Intent.createChooser(intent, getString(StringIds.send)),
									REQUEST_SEND);
		}
	}

	private boolean isPackageInstalled(String packageName) {
		boolean found = true;
		PackageManager packageManager = getPackageManager();
		try {
			// NameNotFoundException is the only signal that the package is absent.
			packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}

	private void deleteReports(final int... rep)
	{
		final int length = rep.length;
		// totalCount is lowered by the number of reports sent to the delete dialog, before it
		// confirms.
		totalCount -= length;
		final long[] ids = new long[length];
		final String[] names = new String[length];
		final ListAdapter adapter = getListAdapter();
		for (int i = 0; i < length; ++i) {
			// Ids and names are read by position into parallel arrays for DeleteDialog; its answer
			// comes back as ACTION_DELETE.
			final Cursor c = (Cursor) adapter.getItem(rep[i]);
			ids[i] = c.getLong(0);
			names[i] = c.getString(1);
		}
		final Intent intent = new Intent(this, DeleteDialog.class);
		intent.putExtra("int", ExtraKeys.delete_report);
		intent.putExtra("long_array", ids);
		intent.putExtra("string_array", names);
		startActivityForResult(intent, ACTION_DELETE);
	}

	public final void updateCountText()
	{
		final Context context = App.getContext();
		// The "filtred" preference picks the text: e.g. 3 shown of 10 uses the filtered string
		// with reportCount and totalCount, otherwise a plural string of reportCount.
		final boolean f = PreferenceManager.getDefaultSharedPreferences(context)
											.getBoolean("filtred", false);
		final String s;
		if (f) {
			s = getString(StringIds.filtered_of_reports, reportCount, totalCount);
		} else {
			s = getResources().getQuantityString(ExtraKeys.report_count, reportCount,
												 reportCount);
		}
		TextView text = (TextView) rootView.findViewById(ViewIds.countText);
		text.setText(s);
		text.setVisibility(View.VISIBLE);

		if (f) {
			final String parentTitle = getParent().getTitle().toString();
			final String projectName;
			// Takes the text between the first "(" and the first ")" of the parent title, e.g.
			// "Project (Roads)" gives "Roads"; otherwise an empty string.
			if (parentTitle.length() > 0 && parentTitle.indexOf("(") >= 0 && parentTitle.indexOf(")") >= 0) {
				projectName = parentTitle.substring(parentTitle.indexOf("(") + 1, parentTitle.indexOf(")"));
			}
			else projectName = "";
			text = (TextView) rootView.findViewById(ViewIds.projectText);
			text.setText(projectName);
			text.setVisibility(View.VISIBLE);
		} else {
			text = (TextView) rootView.findViewById(ViewIds.projectText);
			text.setText("");
			text.setVisibility(View.GONE);
		}
	}

	/**
	 * Number of reports shown, read by updateCountText.
	 */
	int reportCount;

	private Animation fadeInAnimation, fadeOutAnimation;

	/**
	 * Request codes, and row-dialog item indexes in the order onListItemClick adds the items.
	 */
	private static final int ACTION_DELETE = 6;
	private static final int REQUEST_SEND = 4;
	private static final int MENU_OPEN = 0;
	private static final int MENU_RENAME = 1;
	private static final int MENU_SEND = 2;
	private static final int MENU_DELETE = 3;

}
