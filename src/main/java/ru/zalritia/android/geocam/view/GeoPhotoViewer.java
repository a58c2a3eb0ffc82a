/*
 * Shows one geotagged photo at a time with its name, date and comment, draws its markers on a map,
 * and offers a slide-in panel for marker colours and sampling settings. onCreate reads the launch
 * intent. Mode 0 opens a single named photo or a file URI. Mode 1 opens one entry of a passed list
 * of names, and the prev/next buttons then walk that list. Each photo change goes through
 * openPhoto or showPhoto, which refresh the text views, the info panel, the nav buttons and the
 * map overlay together, so `photo`, `currentIndex` and `photoNames` must change in step. Menu
 * items lead to sharing, deletion (result code 6), the report dialogs (ids 1, 2 and 5) and the
 * geo-object list that hands control to the camera.
 */
package ru.zalritia.android.geocam.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.AppSettings;
import ru.zalritia.android.geocam.ColorPickerDialog;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.InfoActivity;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.coords.FileSort;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.coords.NameCollatorComparator;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.FilterEntry;
import ru.zalritia.android.geocam.marker.DrawStyle;
import ru.zalritia.android.geocam.project.GeoPhotoTab;
import ru.zalritia.android.geocam.report.ExtensionDialog;
import ru.zalritia.android.geocam.report.ReportCreatedDialog;
import ru.zalritia.android.geocam.report.ReportData;
import ru.zalritia.android.geocam.report.ReportEditDialog;
import ru.zalritia.android.geocam.report.ReportFormDialog;

/**
 * Handles clicks for the info, toggle, comment and edit views itself. The nav buttons, colour
 * swatches, tabs and seek bars get their own listener objects in onCreate.
 */
public class GeoPhotoViewer extends MapActivity implements View.OnClickListener
{
	private static final String[] projectColumns = new String[] {"project_id", "name", "image"};

	/**
	 * Read from the "activity_mode" extra, defaulting to 0. Value 1 turns on list browsing and the
	 * route legend, lets the panel open without coordinates, and passes the list index rather than
	 * the name to the editor.
	 */
	protected int activityMode;
	protected String comment;

	protected MapViewManager mapOverlay;
	protected ProjectInfo project;
	
	/**
	 * Built lazily by createReport and reset to null by openPhoto whenever the photo changes. When
	 * its note is set, the edit button forwards that note to the editor.
	 */
	protected ReportData report;
	/**
	 * Cleared by onReportCreated, and by createReport when storage is unavailable and no worker is
	 * started.
	 */
	protected boolean busy;

	/**
	 * File names relative to `directory`. openPhoto and updateNavButtons index into this list, so
	 * it must be non-null before either of them runs.
	 */
	List photoNames;
	File directory;

	GeoPhoto photo;

	Context context;

	/**
	 * A value of -1 means no list position: updateNavButtons then hides both nav buttons, and the
	 * delete result path goes straight back to the camera.
	 */
	int currentIndex = -1;
	
	String title;

	private GeoPhotoControls infoPanel;

	private TextView nameView;
	private TextView dateView;
	private TextView commentView;

	private View infoButton;
	ImageButton toggleButton;
	View controlPanel;
	ImageButton sensorColor1;
	ImageButton sensorColor2;
	ImageButton routeColor1;
	ImageButton routeColor2;
	ImageButton actualColor1;
	ImageButton actualColor2;
	private ImageButton prevButton;
	private ImageButton nextButton;
	ImageButton accColor1;
	ImageButton accColor2;
	TextView markerLabel;
	private ImageButton editButton;

	/**
	 * Set only in onPause, so onResume reapplies settings after a real pause but not on the first
	 * resume that follows onCreate.
	 */
	private boolean paused;
	/**
	 * When true at resume, the report edit dialog (id 2) is dropped and rebuilt, so it shows
	 * current data instead of the cached instance.
	 */
	private boolean pendingReportDialog;

	private ReportFormDialog reportDialog;
	private ReportEditDialog reportEditDialog;
	private ExtensionDialog exportDialog;

	/**
	 * Both animations are loaded on first use by showControls/hideControls and reused afterwards.
	 */
	private Animation showAnimation;
	private Animation hideAnimation;

	/**
	 * Loads the entry at `index` from `directory`. An index outside the list leaves currentIndex
	 * unchanged and calls showPhoto(null), which clears the name, date and comment. For example,
	 * with three names and currentIndex 2, showNext asks for index 3 and nothing is loaded.
	 */
	private void openPhoto(int index)
	{
		GeoPhoto photo = null;
		if (index >= 0 && index < photoNames.size()) {
			String name = (String) photoNames.get(index);
			currentIndex = index;
			// currentIndex has already moved at this point, so when storage is unmounted the nav
			// buttons reflect the new position even though photo stays null.
			if (App.isExternalStorageMounted()) {
				photo = GeoPhotoManager.loadPhotoByPath(new File(directory, name).getPath(), true);
			}
			else {
				App.showDefaultInfoDialog(this);
			}
		}
		// Any report and report edit dialog built for the previous photo are dropped so they are
		// not reused for the newly opened one.
		report = null;
		removeDialog(2);
		showPhoto(photo);
	}

	/**
	 * Accepts null: the name and date are cleared, the info button is disabled and the comment
	 * view is hidden, while the info panel and map overlay are still told about the null photo.
	 */
	private void showPhoto(GeoPhoto photo)
	{
		final boolean hasPhoto = photo != null;

		this.photo = photo;

		String name = null;
		String date = null;
		if (hasPhoto) {
			name = photo.name;
			date = photo.dateTime;
		}
		nameView.setText(name);
		dateView.setText(date);

		infoButton.setEnabled(hasPhoto);
		commentView.setVisibility(hasPhoto ? View.VISIBLE : View.INVISIBLE);

		// A null or empty comment shows the placeholder string instead of a blank view.
		if (hasPhoto && photo.comment != null && photo.comment.length() > 0) {
			commentView.setText(photo.comment);
		}
		else {
			commentView.setText(StringIds.noComment);
		}
		infoPanel.showPhoto(photo);

		updateNavButtons();
		mapOverlay.showPhoto(photo);

		final TextView projectView = (TextView) findViewById(ViewIds.projectName);

		// A project stored under the name "default" is shown with the localized default-project
		// label. When there is no project, the view keeps whatever text it already had.
		if (project != null) {
			projectView.setText(project.name.equals("default") ? 
						getString(StringIds.defaultProject) : project.name);
		}
	}

	/**
	 * Has three outcomes, and busy is cleared first in each. A null file shows a failure toast. A
	 * file that exists opens ReportCreatedDialog with the project and report identifiers. A file
	 * object whose file is missing on disk shows a different toast.
	 */
	void onReportCreated(File file, ReportData createdReport, String fileType)
	{
		busy = false;
		if (file == null) {
			Toast.makeText(this, StringIds.reportCreateFailed, Toast.LENGTH_SHORT).show();
		}
		else if (file.exists()) {
			Intent intent = new Intent(this, ReportCreatedDialog.class);
			intent.putExtra("project_id", project.id);
			intent.putExtra("project_name", project.name);
			intent.putExtra("report_id", createdReport.getTimestamp());
			intent.putExtra("report_name", createdReport.getProjectName());
			intent.putExtra("report_file_type", fileType);
			startActivity(intent);
		}
		else {
			Toast.makeText(this, StringIds.reportFileMissing, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends the current photo and its project to two parallel comma-separated lists in the
	 * default preferences, bumps the count, then replaces this activity with the camera. For
	 * example, "a.jpg" with append true and photo b.jpg becomes "a.jpg,b.jpg", and the project
	 * list gains a matching entry at the same position.
	 */
	void recordAndOpenCamera(boolean append)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing count reads as -1, so the first write after it stores 0.
		int geoobjects_count = prefs.getInt("count_geoobject", -1);
		String projectList = prefs.getString("last_geoobjects_project", null);
		String photoList = prefs.getString("last_geoobjects", null);

		if (photoList != null && photoList.length() > 0 && append) {
			StringBuilder sb = new StringBuilder();
			sb.append(photoList);
			sb.append(",").append(photo.name);
			photoList = sb.toString();
			sb = new StringBuilder();
			sb.append(projectList);
			sb.append(",").append(project.name);
			projectList = sb.toString();
		}
		else {
			// When not appending, or when there is no stored list, both lists restart with the
			// single current entry.
			photoList = "" + photo.name;
			projectList = "" + project.name;
		}

		// commit() writes synchronously, so the lists are stored before the camera activity starts
		// and this one finishes.
		prefs.edit().putString("last_geoobjects_project", projectList)
						.putString("last_geoobjects", photoList)
						.putInt("count_geoobject", geoobjects_count + 1).commit();		
		Intent intent = new Intent();
		intent.setClass(this, CameraActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the legend entries for the markers of the current photo.
	 */
	void updateMarkerLegend()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		View markerLegend = controlPanel.findViewById(ViewIds.markerLegend);
		View sensorLegend = controlPanel.findViewById(ViewIds.sensorLegend);
		View routeLegend = controlPanel.findViewById(ViewIds.routeLegend);
		View accuracyLegend = controlPanel.findViewById(ViewIds.accuracyLegend);
		TextView noCoordinatesView = (TextView) controlPanel.findViewById(ViewIds.noCoordinatesText);
		// Every legend entry is hidden first, so each call starts from a clean state and only the
		// branches below reveal entries.
		noCoordinatesView.setVisibility(View.GONE);
		accuracyLegend.setVisibility(View.GONE);
		routeLegend.setVisibility(View.GONE);
		sensorLegend.setVisibility(View.GONE);
		markerLegend.setVisibility(View.GONE);
		boolean hasUserCoords = GeoUtils.isValidLocation(photo.uLat, photo.uLon);
		boolean hasSensorCoords = GeoUtils.isValidLocation(photo.lat, photo.lon);
		// Without any valid coordinates, only the no-coordinates text is shown. Mode 1 skips this
		// branch so the route legend can still appear.
		if (!hasUserCoords && !hasSensorCoords && activityMode != 1) {
			noCoordinatesView.setVisibility(View.VISIBLE);
		}
		else {
			// The "actual_marker" preference (default true) wins over the separate sensor and user
			// entries. It gives one entry drawn with style 2, plus the accuracy entry only when
			// the position comes from the sensor, meaning there are no user coordinates.
			if (prefs.getBoolean("actual_marker", true)) {
				markerLabel.setText(getString(StringIds.actualMarker));
				markerLegend.setVisibility(View.VISIBLE);
				DrawStyle style = mapOverlay.getDrawStyle(2);
				actualColor1.setBackgroundColor(style.paints[0].getColor());
				actualColor2.setBackgroundColor(style.paints[1].getColor());
				if (!hasUserCoords && prefs.getBoolean("acc_marker", true)) {
					accuracyLegend.setVisibility(View.VISIBLE);
					DrawStyle accStyle = mapOverlay.getDrawStyle(3);
					accColor1.setBackgroundColor(accStyle.paints[0].getColor());
					accColor2.setBackgroundColor(accStyle.basePaint.getColor());
				}
			}
			else {
				// Otherwise the sensor and user markers each get their own entry, and both can
				// show at once. The accuracy entry follows the sensor marker here.
				if (hasSensorCoords && prefs.getBoolean("sensor_marker", true)) {
					sensorLegend.setVisibility(View.VISIBLE);
					DrawStyle style = mapOverlay.getDrawStyle(1);
					sensorColor1.setBackgroundColor(style.paints[0].getColor());
					sensorColor2.setBackgroundColor(style.paints[1].getColor());
					if (prefs.getBoolean("acc_marker", true)) {
						accuracyLegend.setVisibility(View.VISIBLE);
						DrawStyle accStyle = mapOverlay.getDrawStyle(3);
						accColor1.setBackgroundColor(accStyle.paints[0].getColor());
						accColor2.setBackgroundColor(accStyle.basePaint.getColor());
					}
				}
				if (hasUserCoords && prefs.getBoolean("user_marker", true)) {
					markerLegend.setVisibility(View.VISIBLE);
					markerLabel.setText(getString(StringIds.userMarker));
					// The user marker reuses style 2 and the same swatches as the actual marker,
					// with only the label changed.
					DrawStyle style = mapOverlay.getDrawStyle(2);
					actualColor1.setBackgroundColor(style.paints[0].getColor());
					actualColor2.setBackgroundColor(style.paints[1].getColor());
				}
			}
			// The route entry uses style 0 and is shown only in mode 1, whatever the coordinates.
			if (activityMode == 1) {
				routeLegend.setVisibility(View.VISIBLE);
				DrawStyle style = mapOverlay.getDrawStyle(0);
				routeColor1.setBackgroundColor(style.paints[0].getColor());
				routeColor2.setBackgroundColor(style.paints[1].getColor());
			}
		}
	}

	final GeoPhoto getPhoto()
	{
		return photo;
	}

	/**
	 * OK hands the picked colour to ColorApplyListener along with the style index and the route
	 * flag. Cancel goes to NoOpDialogListener.
	 */
	public final void showPromptDialog(int channel, int index, boolean route)
	{
		ColorPickerDialog dialog = new ColorPickerDialog(context, channel);
		dialog.resetPicker();
		dialog.setButton(getString(android.R.string.ok), 
			new ColorApplyListener(this, index, dialog, route));
		dialog.setButton2(getString(android.R.string.cancel), new NoOpDialogListener(this));
		dialog.show();
	}

	/**
	 * Trims the input and saves only when it differs from the stored comment, with a null stored
	 * comment treated as "". For example, stored null and input "  " trim to "", which matches, so
	 * nothing is written.
	 */
	final void saveComment(String comment)
	{
		if (photo != null && comment != null) {
			comment = comment.trim();
			String s = photo.comment;
			if (!comment.equals(s == null? "": s)) {
				photo.comment = comment;
				GeoPhotoManager.saveComment(photo);
				if (comment.length() > 0) {
					commentView.setText(comment);
				}
				else {
					commentView.setText(StringIds.noComment);
				}
			}
		}
	}

	/**
	 * Bounds are not checked here: openPhoto's range check handles stepping past either end.
	 */
	protected final void showPrevious()
	{
		openPhoto(currentIndex - 1);
	}

	protected final void showNext()
	{
		openPhoto(currentIndex + 1);
	}

	/**
	 * Example: with three names, index 0 shows only next, index 2 shows only prev, and index -1
	 * hides both.
	 */
	protected final void updateNavButtons()
	{
		boolean next = currentIndex >= 0 && 
				(currentIndex + 1) < photoNames.size();
		if (next) nextButton.setVisibility(View.VISIBLE);
		else nextButton.setVisibility(View.GONE);

		boolean prev = currentIndex > 0;
		if (prev) prevButton.setVisibility(View.VISIBLE);
		else prevButton.setVisibility(View.GONE);
	}

	public final boolean hasPhoto()
	{
		return photo != null;
	}

	/**
	 * Returns "" rather than null when no project is loaded.
	 */
	public final String getProjectName()
	{
		return project != null ? project.name : "";
	}

	protected final void createReport()
	{
		// An existing report object is reused, but all four fields are refreshed from the report
		// preference file each time, with missing keys becoming "".
		if (report == null) {
			report = new ReportData();
		}
		report.setNote(App.getContext().getSharedPreferences("ru.zalritia.android.geocam.report_preferences", 0)
				.getString("comment_report", ""));
		report.setComment(App.getContext().getSharedPreferences("ru.zalritia.android.geocam.report_preferences", 0)
				.getString("report_name", ""));
		report.setType(App.getContext().getSharedPreferences("ru.zalritia.android.geocam.report_preferences", 0)
				.getString("project_report", ""));
		report.setFileName(App.getContext().getSharedPreferences("ru.zalritia.android.geocam.report_preferences", 0)
				.getString("author", ""));
		// ReportWorker runs only with storage mounted. Otherwise no worker will finish, so busy is
		// cleared here directly.
		if (App.isExternalStorageMounted()) {
			new ReportWorker(this).start();
		}
		else {
			App.showDefaultInfoDialog(this);
			busy = false;
		}
	}

	/**
	 * Loads the photo list from the current project, applies the project filters
	 * and sorts the list by name
	 */
	protected final void loadPhotoList()
	{
		File[] files = GeoPhotoManager.listPhotoFiles(directory);
		// Filtering compacts matching entries to the front of the same array; a photo is kept once,
		// at its first matching filter.
		int count = files.length;
		// Filters are queried only when the directory has files. With no filters defined, every
		// file is kept and count stays at files.length.
		if (count > 0) {
			FilterEntry[] filters = FilterEntry.fromCursor(ProjectStore.getInstance().
			 		queryFiltersForProject(FilterEntry.columns(), project.id, 0));
			if (filters.length > 0) {
				count = 0;
				for (int i = 0, n = files.length; i < n; i++) {
					GeoPhoto photo = GeoPhotoManager.getCachedPhoto(files[i], true);
					for (int j = 0; j < filters.length; j++) {
						if (filters[j].matchesPhoto(photo)) {
							// Re-use the array for the matching files
							files[count++] = files[i];
							break;
						}
					}
				}
			}
		}
		// Shrinks the array to the matched entries. For example, 5 files with 2 matches become a
		// new array of 2.
		if (count != files.length) {
			File[] temp = new File[count];
			System.arraycopy(files, 0, temp, 0, count);
			files = temp;
			count = files.length;
		}
		ArrayList<String> names = new ArrayList<String>();
		int index = -1;
		if (count > 0) {
			// Sorting happens before the search, so the returned index refers to the
			// collator-sorted order.
			Arrays.sort(files, new NameCollatorComparator(FileSort.BY_NAME));
			String currentName = photo.name;
			for (int i = 0; i < count; i++) {
				String name = files[i].getName();
				names.add(name);
				if (index < 0 && name.equals(currentName)) {
					index = i;
				}
			}
			// If the current photo was filtered out, its name is put first at index 0 so the
			// viewer keeps showing it.
			if (index < 0) {
				names.add(0, currentName);
				index = 0;
			}
		}

		final int contentIndex = index;
		// runOnUiThread applies the list and index on the UI thread, so this method can run on a
		// worker thread.
		runOnUiThread(new UpdateRunnable(this, names, contentIndex));
	}

	/**
	 * MapActivity requires this override. The viewer reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The report form gets the first chance at each result, and anything it consumes stops
		// here.
		if (reportDialog != null && 
				reportDialog.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		switch (requestCode) {
		// Result of InfoActivity (request 0). The comment may have been edited there, so the view
		// is refreshed from photo.comment whatever the result code.
		case 0:
		{
			String s = photo.comment;
			if (s != null && s.length() > 0) {
				commentView.setText(s);
			}
			else {
				commentView.setText(StringIds.noComment);
			}
			break;
		}
		case 6:
			if (resultCode == RESULT_OK) {
				if (App.isExternalStorageMounted()) {
					// The list is changed only when the photo file was deleted.
					if (ProjectFiles.deletePhotos(project.name, 
									new String[] {photo.name}) > 0) {
						new ExportThread(this).start();
						// Opens the entry that slid into the same slot, or the previous one when
						// the last entry was removed. Example: deleting c from [a, b, c] at index
						// 2 leaves size 2, so index becomes 1 and b opens. Deleting the only entry
						// gives -1, and the viewer returns to the camera.
						int index = currentIndex;
						if (index >= 0) {
							photoNames.remove(index);
							if (index >= photoNames.size()) {
								index--;
							}
							if (index >= 0) {
								openPhoto(index);
								return;
							}
						}
						returnToCamera();
					}
				}
				else {
					App.showDefaultInfoDialog(this);
				}
			}
			break;
		}
	}

	/**
	 * Back first closes an open control panel and leaves the activity only on a second press.
	 */
	@Override
	public void onBackPressed()
	{
		if (controlPanel.getVisibility() != View.VISIBLE) {
			returnToCamera();
		}
		else {
			toggleButton.setImageResource(DrawableIds.panelClosed);
			ImageButton button = (ImageButton) findViewById(ViewIds.toggleBackground);
			button.setBackgroundResource(DrawableIds.toggleBackground);
			toggleButton.setBackgroundColor(Color.TRANSPARENT);
			toggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			hideControls();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Request code 0 brings control back to the case 0 handler in onActivityResult.
		if (v.getId() == ViewIds.infoButton) {
			if (photo != null) {
				Intent intent = new Intent(this, InfoActivity.class);
				intent.putExtra("string", photo.path);
				if (project != null) {
					intent.putExtra("project_name", project.name);
				}
				else {
					intent.putExtra("project_name", "");
				}
				startActivityForResult(intent, 0);
			}
		}
		else if (v.getId() == ViewIds.toggleButton) {
			// Any click on the toggle dismisses the help overlay, even when no photo is loaded.
			final TextView view = (TextView) findViewById(ViewIds.helpText);
			view.setVisibility(View.INVISIBLE);
			final GeoPhoto photo = this.photo;
			if (photo == null) {
				return;
			}
			boolean hasCoords = GeoUtils.isValidLocation(photo.uLat, photo.uLon) ||
				GeoUtils.isValidLocation(photo.lat, photo.lon);
			// The panel opens only when there is something to show: user or sensor coordinates, or
			// a route in mode 1.
			if (hasCoords || activityMode == 1) {
				if (controlPanel.getVisibility() == View.VISIBLE) {
					toggleButton.setImageResource(DrawableIds.panelClosed);
					ImageButton button = (ImageButton) findViewById(ViewIds.toggleBackground);
					button.setBackgroundResource(DrawableIds.toggleBackground);
					toggleButton.setBackgroundColor(Color.TRANSPARENT);
					toggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					hideControls();
				}
				else {
					toggleButton.setImageResource(DrawableIds.panelOpen);
					ImageButton button = (ImageButton) findViewById(ViewIds.toggleBackground);
					button.setBackgroundColor(Color.BLACK);
					toggleButton.setBackgroundColor(Color.BLACK);
					toggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					showControls();
				}
			}
			else {
				Toast.makeText(this, StringIds.noCoordinates, Toast.LENGTH_SHORT).show();
			}
		}
		else if (v.getId() == ViewIds.comment) {
			showDialog(0);
		}
		else if (v.getId() == ViewIds.editButton) {
			final GeoPhoto photo = this.photo;
			if (photo != null) {
				// The launching intent is reused, so extras such as the project id and name carry
				// over to the editor along with the state added below.
				Intent intent = getIntent();
				intent.setClass(this, GeoEditor.class);
				intent.putExtra("mode", activityMode);
				intent.putStringArrayListExtra("names", (ArrayList<String>) photoNames);
				intent.putExtra("path", photo.path);
				intent.putExtra("edit_mode", 1);
				if (directory != null) {
					intent.putExtra("directory", directory.getPath());
				}
				// In mode 1 the editor gets the list position, and otherwise it gets the photo
				// name.
				if (activityMode == 1) {
					intent.putExtra("index", currentIndex);
				}
				else {
					intent.putExtra("name", photo.name);
				}
				// The map mode and map state are passed so the editor can restore the same map
				// view.
				intent.putExtra("s_index", mapOverlay.getMapMode());
				intent.putExtra("map", mapOverlay.getMapState());
				if (report != null && report.getNote() != null) {
					intent.putExtra("comment", report.getNote());
				}
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views, mapOverlay and infoPanel are all set up before the intent is read, because
		// showPhoto and openPhoto use them.
		setContentView(LayoutIds.geoPhotoViewer);

		nameView = (TextView) findViewById(ViewIds.photoName);
		dateView = (TextView) findViewById(ViewIds.photoDate);

		infoButton = findViewById(ViewIds.infoButton);
		infoButton.setOnClickListener(this);
		
		toggleButton = (ImageButton) findViewById(ViewIds.toggleButton);
		toggleButton.setOnClickListener(this);
		
		commentView = (TextView) findViewById(ViewIds.comment);
		commentView.setOnClickListener(this);

		ViewClickListener listener = new ViewClickListener(this);
		View nav = findViewById(ViewIds.navigation);
		ImageButton button = (ImageButton) nav.findViewById(ViewIds.prevButton);
		button.setOnClickListener(listener);
		prevButton = button;
		button = (ImageButton) nav.findViewById(ViewIds.nextButton);
		button.setOnClickListener(listener);
		nextButton = button;

		editButton = (ImageButton) findViewById(ViewIds.editButton);
		editButton.setOnClickListener(this);

		mapOverlay = new MapViewManager(this);

		infoPanel = new GeoPhotoControls(this);

		ImageButton btn = (ImageButton) findViewById(ViewIds.toggleBackground);
		btn.setBackgroundResource(DrawableIds.toggleBackground);
		toggleButton.setImageResource(DrawableIds.panelClosed);
		toggleButton.setBackgroundColor(Color.TRANSPARENT);
		toggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

		Intent intent = getIntent();
		if (intent != null) {
			if (App.isExternalStorageMounted()) {
				String mapContent = intent.getStringExtra("map");
				comment = intent.getStringExtra("comment");
				activityMode = intent.getIntExtra("activity_mode", 0);
				// The layers depend on the mode and are set up before any photo is shown.
				mapOverlay.setupLayers(activityMode);

				long projectId = intent.getLongExtra("project_id", -1);
				// A project and directory are set only when both the id and the name are present.
				// Without them, directory stays null, a named photo in mode 0 is not loaded, and
				// the delete menu item stays disabled.
				if (projectId >= 0) {
					String projectName = intent.getStringExtra("project_name");
					if (projectName != null) {
						project = new ProjectInfo(projectId, projectName);
						directory = ProjectFiles.getGeophotosDirByName(projectName);
					}
				}

				switch (activityMode) {
				case 0:
					String name = intent.getStringExtra("name");
					if (name != null) {
						if (directory != null) {
							File file = new File(directory, name);
							photo = GeoPhotoManager.getCachedPhoto(file, true);
							showPhoto(photo);
							new Thread(new RedrawRunnable(this)).start();
						}
					}
					else {
						// Without a name, only a file URI is opened directly. Any other scheme or
						// a missing URI finishes the activity.
						Uri uri = intent.getData();
						if (uri != null && "file".equals(uri.getScheme())) {
							photo = GeoPhotoManager.loadPhotoByPath(
									uri.getPath(), true);
							showPhoto(photo);
						}
						else {
							finish();
						}
					}
					break;
				case 1:
				{
					String[] names = intent.getStringArrayExtra("string_array");
					if (names != null && names.length != 0) {
						// The array is copied into a mutable ArrayList so that deletion can remove
						// entries. The same list object is passed to the overlay and kept as
						// photoNames.
						ArrayList<String> list = new ArrayList<String>(names.length);
						list.addAll(Arrays.asList(names));
						mapOverlay.setPhotoList(directory, list);
						photoNames = list;
						// The start position comes from the "int" extra, defaulting to 0, and
						// openPhoto checks it against the list size.
						openPhoto(intent.getIntExtra("int", 0));
					}
					break;
				}
				}
			}
			else {
				App.showDefaultInfoDialog(this);
			}
		}
		// Assigned after the intent is handled. showPromptDialog and dialog 2 read it later.
		context = this;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		controlPanel = findViewById(ViewIds.controlPanel);

		final View layout1 = controlPanel.findViewById(ViewIds.primaryTab);
		final View layout2 = controlPanel.findViewById(ViewIds.secondaryTab);

		markerLabel = (TextView) controlPanel.findViewById(ViewIds.markerLabel);

		routeColor1 = (ImageButton) controlPanel.findViewById(ViewIds.routeColor1);
		routeColor1.setOnClickListener(new PrimaryFirstColorListener(this));
		routeColor2 = (ImageButton) controlPanel.findViewById(ViewIds.routeColor2);
		routeColor2.setOnClickListener(new PrimarySecondColorListener(this));

		actualColor1 = (ImageButton) controlPanel.findViewById(ViewIds.actualColor1);
		actualColor1.setOnClickListener(new SecondaryFirstColorListener(this));
		actualColor2 = (ImageButton) controlPanel.findViewById(ViewIds.actualColor2);
		actualColor2.setOnClickListener(new SecondarySecondColorListener(this));

		sensorColor1 = (ImageButton) controlPanel.findViewById(ViewIds.sensorColor1);
		sensorColor1.setOnClickListener(new ThirdFirstColorListener(this));
		sensorColor2 = (ImageButton) controlPanel.findViewById(ViewIds.sensorColor2);
		sensorColor2.setOnClickListener(new ThirdSecondColorListener(this));

		accColor1 = (ImageButton) controlPanel.findViewById(ViewIds.accColor1);
		accColor1.setOnClickListener(new FirstColorClickListener(this));
		accColor2 = (ImageButton) controlPanel.findViewById(ViewIds.accColor2);
		accColor2.setOnClickListener(new SecondColorClickListener(this));

		ImageButton leftButton = (ImageButton) controlPanel.findViewById(ViewIds.primaryTabButton);
		ImageButton rightButton = (ImageButton) controlPanel.findViewById(ViewIds.secondaryTabButton);

		// Both tabs share a dark background. The primary tab button matches it (grey 51) and the
		// secondary button is lighter (grey 127), which marks the primary tab as selected at
		// start.
		layout1.setBackgroundColor(Color.argb(200, 51, 51, 51));
		layout2.setBackgroundColor(Color.argb(200, 51, 51, 51));
		leftButton.setBackgroundColor(Color.argb(200, 51, 51, 51));
		rightButton.setBackgroundColor(Color.argb(200, 127, 127, 127));

		leftButton.setOnClickListener(new ShowPrimaryTabClickListener(this, layout1, layout2, leftButton, rightButton));
		rightButton.setOnClickListener(new ShowSecondaryTabClickListener(this, layout1, layout2, rightButton, leftButton));

		CheckBox checkBox = (CheckBox) controlPanel.findViewById(ViewIds.showGridText);
		checkBox.setChecked(prefs.getBoolean("show_grid_txt", true));
		checkBox.setOnCheckedChangeListener(new GridToggleListener(this, prefs));

		SeekBar seekBar1 = (SeekBar) controlPanel.findViewById(ViewIds.sampleCountBar);
		SeekBar seekBar2 = (SeekBar) controlPanel.findViewById(ViewIds.sampleSpacingBar);

		// Both settings are stored as strings and must hold integers for Integer.parseInt. Spacing
		// ranges from 0 to 100 and the sample count from 0 to 10.
		final int spacing = Integer.parseInt(prefs.getString("s_spc", "1"));
		seekBar2.setMax(100);
		seekBar2.setProgress(spacing);

		final TextView textSpacing = (TextView) findViewById(ViewIds.sampleSpacingText);
		textSpacing.setText(Integer.toString(spacing));
		seekBar2.setOnSeekBarChangeListener(new SpacingSeekListener(this, prefs, seekBar2, seekBar1, textSpacing));

		final int sampleCount = Integer.parseInt(prefs.getString("s_cnt", "1"));
		seekBar1.setMax(10);
		seekBar1.setProgress(sampleCount);

		final TextView textCount = (TextView) findViewById(ViewIds.sampleCountText);
		textCount.setText(Integer.toString(sampleCount));
		seekBar1.setOnSeekBarChangeListener(new CountSeekListener(this, prefs, seekBar2, seekBar1, textCount));

		// Help 1 shows the help overlay with the panel-open button look. Help 2 forces the "jpg"
		// report extension and opens the report form. Each branch resets the extra on the held
		// intent, so later reads of that intent, such as the one forwarded to the editor, no
		// longer carry the help request.
		int help = intent.getIntExtra("help", -1);
		if (help != -1) {
			switch (help) {
			case 1:
				final TextView view = (TextView) findViewById(ViewIds.helpText);
				view.setVisibility(View.VISIBLE);
				view.setTextColor(Color.WHITE);
				view.setBackgroundColor(Color.argb(200, 51, 51, 51));
				view.setOnClickListener(new HideSectionClickListener(this, view));
				ImageButton btn1 = (ImageButton) findViewById(ViewIds.toggleBackground);
				btn1.setBackgroundColor(Color.argb(255, 51, 51, 51));
				toggleButton.setImageResource(DrawableIds.panelOpen);
				toggleButton.setBackgroundColor(Color.argb(255, 51, 51, 51));
				toggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				intent.putExtra("help", -1);
				break; 
			case 2:
			{
				PreferenceManager.getDefaultSharedPreferences(this).edit().
							putString("ext_report", "jpg").commit();
				showDialog(1);
				intent.putExtra("help", -1);
				break;
			}
			}
		}
		else {
			// A report is created at start only when the intent asks for it and no help mode was
			// requested.
			boolean createReport = intent.getBooleanExtra("create_report", false);
			if (createReport) {
				createReport();
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Ids are 0 for the comment editor, 1 for the report form, 2 for report editing, 3 for a
		// confirmation and 5 for the format chooser.
		final LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView;
		final EditText editText;
		final AlertDialog.Builder builder;
		switch (id) {

		case 0:
			textEntryView = factory.inflate(LayoutIds.textEntryDialog, null);
			editText = (EditText) textEntryView.findViewById(ViewIds.comment);
			builder = new AlertDialog.Builder(this);
			builder.setView(textEntryView);
			builder.setTitle(StringIds.commentTitle).setPositiveButton(StringIds.save, 
				new SaveNameListener(this, editText)).
					setNegativeButton(android.R.string.cancel, new ApplyNameListener(this, editText));
			return builder.create();

		case 1:
			reportDialog = new ReportFormDialog(this);
			reportDialog.setListener(new ShowDialogCallback(this));
			return reportDialog;

		case 2:
		{
			// Built from the current photo and project. Because dialogs are cached by id,
			// openPhoto and onResume remove id 2 so that it is rebuilt for the right photo.
			reportEditDialog = new ReportEditDialog(this);
			reportEditDialog.setListener(new RefreshClickListener(this));
			reportEditDialog.setTitle(FileUtils.stripExtension(photo.name));
			reportEditDialog.setAuthor(App.getAuthor(context));
			reportEditDialog.setProjectName(project.name);
			String address = GeoPhoto.getPlaceName(context, photo);
			// When no place name can be found, a localized unknown-address text is used.
			if (address == null) {
				address = context.getString(StringIds.unknownAddress);
			}
			reportEditDialog.setAddress(address);
			return reportEditDialog;
		}

		case 3:
			textEntryView = factory.inflate(LayoutIds.textEntryDialog, null);
			editText = (EditText) textEntryView.findViewById(ViewIds.comment);
			builder = new AlertDialog.Builder(this);
			builder.setView(textEntryView);
			editText.setVisibility(View.GONE);
			builder.setTitle(StringIds.confirmTitle);
			builder.setMessage(StringIds.confirmMessage).
				setPositiveButton(StringIds.confirm, new ConfirmDialogListener(this)).
				setNegativeButton(StringIds.decline, null);
			return builder.create();

		case 5:
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			exportDialog = new ExtensionDialog(this);
			exportDialog.setListener(new FormatCallback(this));
			return exportDialog;
		}
		}
		return null;
	}

	// CREATE OPTION MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids Menu.FIRST + 3, 6, 7, 11 and 12 are matched in onPrepareOptionsMenu and
		// onOptionsItemSelected.
		menu.add(0, Menu.FIRST + 3, Menu.FIRST + 3, StringIds.menuGeoObject).setIcon(
				android.R.drawable.ic_menu_myplaces);
		menu.add(0, Menu.FIRST + 6, Menu.FIRST + 6, StringIds.menuShare).setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(0, Menu.FIRST + 7, Menu.FIRST + 7, StringIds.menuReport).setIcon(
				DrawableIds.icReport);
		menu.add(0, Menu.FIRST + 11, Menu.FIRST + 11, StringIds.menuDelete).setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(0, Menu.FIRST + 12, Menu.FIRST + 12, StringIds.menuSettings).setIcon(
				android.R.drawable.ic_menu_manage);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// The report form exists only if dialog 1 was ever created, hence the null check before
		// release.
		if (reportDialog != null) {
			reportDialog.release();
		}
		infoPanel.fitPhoto();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The superclass result is returned whichever case below handles the item.
		boolean result = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case Menu.FIRST + 3:
			String projectList = PreferenceManager.getDefaultSharedPreferences(this).
					getString("last_geoobjects_project", null);
			// With an existing list, the user chooses between continuing it and starting a new
			// one. With no list, a new list starts directly.
			if (projectList != null && projectList.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringIds.geoObjectsTitle);
				builder.setMessage(StringIds.geoObjectsMessage);
				builder.setPositiveButton(StringIds.continueList, new EnableOptionListener(this));
				builder.setNegativeButton(StringIds.newList, new DisableOptionListener(this));
				builder.setCancelable(true);
				builder.show();
			}
			else {
				recordAndOpenCamera(false);
			}
			break;

		case Menu.FIRST + 6:
			final String projectName = project != null ? project.name : null;
			GeoPhotoTab.shareFile(this, new File(photo.path), projectName);
			break;

		case Menu.FIRST + 7:
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are cast to long before multiplying. For example, 4096 × 20000 =
			// 81,920,000 bytes, which passes the 60,000,000 threshold.
			long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
			if (bytesAvailable >= 60000000) {
				// Mode 0 lets the user pick a format through dialog 5. Mode 1 forces "pdf" and
				// goes straight to the report form.
				if (activityMode == 0) {
					showDialog(5);
				}
				else if (activityMode == 1) {
					PreferenceManager.getDefaultSharedPreferences(this).edit().
									putString("ext_report", "pdf").commit();
					showDialog(1);
				}
			}
			else {
				Toast.makeText(App.getContext(), StringIds.notEnoughSpace, Toast.LENGTH_SHORT).show();
			}
			break;

		case Menu.FIRST + 11:
			// The result comes back as request 6 and is handled in onActivityResult.
			Intent intent = new Intent(this, DeleteDialog.class);
			intent.putExtra("string_array", new String[] {photo.name});
			startActivityForResult(intent, 6);
			break;

		case Menu.FIRST + 12:
			startActivity(new Intent(this, AppSettings.class));
			break;
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		paused = true;
		// The map refresh timer stops while the activity is in the background.
		mapOverlay.stopRefreshTimer();
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)	{
		case 0:
			// The comment dialog toggles the soft keyboard each time it is prepared.
			App.toggleKeyboard(this);
			break;
		case 1:
			reportDialog.show();
			break;
		case 2:
			reportEditDialog.show();
			break;
		case 5:
			exportDialog.show();
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Every photo action needs a photo. Report and geo-object actions also need a project, and
		// delete needs a directory.
		final boolean hasPhoto = photo != null;
		menu.findItem(Menu.FIRST + 6).setEnabled(hasPhoto);
		menu.findItem(Menu.FIRST + 7).setEnabled(hasPhoto && project != null);
		menu.findItem(Menu.FIRST + 3).setEnabled(hasPhoto && project != null);
		menu.findItem(Menu.FIRST + 11).setEnabled(hasPhoto && directory != null);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (paused) {
			paused = false;
			// Settings may have changed while paused, for example in AppSettings. An open panel is
			// shown again so its bars reload the stored values.
			mapOverlay.refreshSettings();
			if (controlPanel != null) {
				if (controlPanel.getVisibility() == View.VISIBLE) {
					showControls();
				}
			}
			if (pendingReportDialog) {
				pendingReportDialog = false;
				removeDialog(2);
				showDialog(2);
			}
		}
	}
	
	private void showControls()
	{
		controlPanel.setVisibility(View.VISIBLE);
		// The photo view is told that the controls cover it.
		infoPanel.photoView.controlsVisible = true;
		View layout1 = controlPanel.findViewById(ViewIds.primaryTab);
		View layout2 = controlPanel.findViewById(ViewIds.secondaryTab);
		ImageButton leftButton = (ImageButton) controlPanel.findViewById(ViewIds.primaryTabButton);
		ImageButton rightButton = (ImageButton)controlPanel.findViewById(ViewIds.secondaryTabButton);
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
		leftButton.setBackgroundColor(Color.argb(200, 51, 51, 51));
		rightButton.setBackgroundColor(Color.argb(200, 127, 127, 127));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SeekBar seekBarCnt = (SeekBar) controlPanel.findViewById(ViewIds.sampleCountBar);
		final SeekBar seekBarSpc = (SeekBar) controlPanel.findViewById(ViewIds.sampleSpacingBar);
		// The bar values are reloaded from preferences on every show because they can change
		// outside this panel. Each show also returns the panel to the primary tab.
		final int spc = Integer.parseInt(prefs.getString("s_spc", "1"));
		seekBarSpc.setProgress(spc);
		final TextView textSpc = (TextView) findViewById(ViewIds.sampleSpacingText);
		textSpc.setText(Integer.toString(spc));
		final int cnt = Integer.parseInt(prefs.getString("s_cnt", "1"));
		seekBarCnt.setProgress(cnt);
		final TextView textCnt = (TextView) findViewById(ViewIds.sampleCountText);
		textCnt.setText(Integer.toString(cnt));
		if (showAnimation == null) {
			showAnimation = AnimationUtils.loadAnimation(this, LayoutIds.panelShow);
		}
		// The nav buttons are disabled while the panel is open, and hideControls enables them
		// again.
		nextButton.setEnabled(false);
		prevButton.setEnabled(false);
		controlPanel.startAnimation(showAnimation);
	}

	private void hideControls()
	{
		// Does nothing when the panel is already gone, so the hide animation does not replay and
		// the nav buttons are not touched.
		if (controlPanel.getVisibility() != View.GONE) {
			controlPanel.setVisibility(View.GONE);
			infoPanel.photoView.controlsVisible = false;
			if (hideAnimation == null) {
				hideAnimation = AnimationUtils.loadAnimation(this, LayoutIds.panelHide);
			}
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
			controlPanel.startAnimation(hideAnimation);
		}
	}

	private void returnToCamera()
	{
		Intent intent = getIntent();
		// The camera is started only when the "activity" extra is 1. The viewer finishes in every
		// case.
		if (intent != null && intent.getIntExtra("activity", 0) == 1) {
			startActivity(new Intent(this, CameraActivity.class));
		}
		finish();
	}
}
