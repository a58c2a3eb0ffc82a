package ru.zalritia.android.geocam.filter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.zalritia.android.geocam.ProjectGalleryTest.choose;
import static ru.zalritia.android.geocam.ProjectGalleryTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectGallery;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.cam.CameraActivityTest;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * A filter made in the editor: area on the map, a date range; saved to the database and a .gdom, listed in the gallery.
 * Renamed and deleted in the gallery; linked to a project, it routes the camera's new photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class FilterEditorTest {
	ActivityController<? extends Activity> shownTab;

	/**
	 * Robolectric's TabHost starts no tab activity: start it as the platform does, as the editor's
	 * child, pausing the tab shown before while it is still the current one.
	 */
	<T extends Activity> T openTab(Editor editor, int tab, Class<T> type) {
		// The tab must be current before its activity is built.
		editor.getTabHost().setCurrentTab(tab);
		// The previous tab is paused before the new one resumes, matching the platform's order.
		if (shownTab != null) shownTab.pause();
		ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(editor, type));
		((ShadowActivity) Shadow.extract(controller.get())).setParent(editor);
		((ShadowActivityGroup) Shadow.extract(editor)).setCurrentActivity(controller.get());
		// postCreate is called by hand because setup() is not used here.
		controller.create().start().postCreate(null).resume();
		shownTab = controller;
		return controller.get();
	}

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		// Filters left by an earlier class are dropped before the test as well as after it.
		dropFilters();
	}

	/** The database and the storage paths are kept for the JVM: no filters before or after a test. */
	@After
	public void dropFilters() {
		Cursor old = ProjectStore.getInstance().queryFilters(new String[] { "_id", "name" }, null);
		while (old.moveToNext()) {
			ProjectStore.getInstance().deleteFilters(new long[] { old.getLong(0) });
			// Row and .gdom go together; a .gdom left behind is imported again when the gallery
			// restarts.
			FilterFiles.deleteFilter(old.getString(1));
		}
		old.close();
	}

	/** A filter as the editor stores it: a row and its .gdom. */
	static long addFilter(String name, int states, int lat, int lon, int span, long start, long end) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("states", states);
		values.put("lat", lat);
		values.put("lon", lon);
		values.put("lat_span", span);
		values.put("lon_span", span);
		values.put("start", start);
		values.put("end", end);
		long id = ProjectStore.getInstance().insertFilter(values);
		assertTrue(FilterFiles.exportFilter(RuntimeEnvironment.getApplication(), values));
		return id;
	}

	/** A picker's thread posts its load just after it sets values: let it post, then run the load. */
	static void settle() throws Exception {
		// Returns only once no picker thread is alive, then idling runs the loads they posted.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof LoadLocationThread || t instanceof LoadValuesThread));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String rowName(FilterGallery gallery, int position) {
		// Column 1 of a gallery row is the filter name.
		return ((Cursor) gallery.adapter.getItem(position)).getString(1);
	}

	@Test
	public void createsFilterWithAreaAndDateRange() throws Exception {
		FilterGallery gallery = Robolectric.buildActivity(FilterGallery.class).setup().get();
		waitFor(() -> gallery.adapter != null && !gallery.busy);
		int before = gallery.adapter.getCount();

		// Menu item 1 opens the editor for a new filter.
		shadowOf(gallery).clickMenuItem(1);
		Intent open = shadowOf(gallery).getNextStartedActivity();
		Editor editor = Robolectric.buildActivity(Editor.class, open).setup().get();
		waitFor(() -> editor.values != null && !editor.saving);
		assertTrue(((android.widget.CheckBox) editor.findViewById(ViewIds.option_check)).getText().length() > 0);

		// area tab: the user moves the map to Paris
		LocationPicker area = openTab(editor, 0, LocationPicker.class);
		waitFor(() -> area.values != null);
		settle();
		// At zoom 12 the saved lat_span must stay below 1000000, that is 1°.
		area.googleMap.getController().setZoom(12);
		// 48856000 and 2352000 are 48.856° and 2.352° in microdegrees.
		area.googleMap.getController().setCenter(new com.google.android.maps.GeoPoint(48856000, 2352000));

		// date tab: 1 to 3 March 2024, turned on with the check box
		TimePicker dates = openTab(editor, 1, TimePicker.class);
		waitFor(() -> dates.values != null);
		settle();
		// both start as today, and the end may not precede the start: the start is moved back first
		((DatePicker) dates.findViewById(ViewIds.startDate)).updateDate(2024, 2, 1);
		((DatePicker) dates.findViewById(ViewIds.endDate)).updateDate(2024, 2, 3);
		// With dates switched on, the saved states value must be 3.
		editor.findViewById(ViewIds.option_toggle).performClick();

		editor.findViewById(ViewIds.save_button).performClick();
		// isNew turns false once the save has given the editor a row id.
		waitFor(() -> !editor.saving && !editor.isNew());

		ContentValues row = ProjectStore.getInstance().getFilterValues(editor.rowId);
		assertEquals(48856000, (int) row.getAsInteger("lat"));
		assertEquals(2352000, (int) row.getAsInteger("lon"));
		assertTrue(row.getAsInteger("lat_span") < 1000000);
		assertEquals(3, (int) row.getAsInteger("states"));
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2024, 2, 1);
		assertEquals(start.getTimeInMillis(), (long) row.getAsLong("start"));
		start.add(Calendar.DATE, 3);
		// The end is the last millisecond of the end day: 1 March plus 3 days is 4 March 00:00,
		// minus 1 ms is 3 March 23:59:59.999.
		assertEquals(start.getTimeInMillis() - 1, (long) row.getAsLong("end"));
		assertTrue(new File(App.getMainDir(), "filters/" + row.getAsString("name") + ".gdom").isFile());

		// back in the gallery the new filter is listed
		FilterGallery again = Robolectric.buildActivity(FilterGallery.class).setup().get();
		waitFor(() -> again.adapter != null && again.adapter.getCount() == before + 1);
		// The new filter is appended after the rows counted before.
		Cursor last = (Cursor) again.adapter.getItem(before);
		assertEquals(row.getAsString("name"), last.getString(1));
	}

	@Test
	public void renamesAndDeletesFilter() throws Exception {
		addFilter("Alpha", 0, 0, 0, 0, 0, 0);
		addFilter("Beta", 0, 0, 0, 0, 0, 0);
		FilterGallery gallery = Robolectric.buildActivity(FilterGallery.class).setup().get();
		ListView list = gallery.getListView();
		waitFor(() -> gallery.adapter != null && !gallery.busy);
		assertEquals(2, gallery.adapter.getCount());

		// long press on Alpha: Rename, type the new name, OK
		shadowOf(list).populateItems();
		// Rows are sorted by name, so child 0 is Alpha.
		list.getChildAt(0).performLongClick();
		ShadowLooper.idleMainLooper();
		choose(R.string.option_rename);
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.name_input)).setText("Gamma");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the rename, Gamma sorts after Beta and moves to position 1.
		waitFor(() -> "Gamma".equals(rowName(gallery, 1)));
		File filters = new File(App.getMainDir(), "filters");
		assertTrue(new File(filters, "Gamma.gdom").isFile());
		assertFalse(new File(filters, "Alpha.gdom").exists());
		// The name inside the file is rewritten, not just the file name.
		assertEquals("Gamma", FilterFiles.readValues(new File(filters, "Gamma.gdom")).getAsString("name"));
		assertFalse(ProjectStore.getInstance().hasProject("Alpha"));

		// menu Delete, tick Beta, confirm in DeleteDialog
		shadowOf(gallery).clickMenuItem(12);
		shadowOf(list).populateItems();
		// Position 0 is Beta now.
		shadowOf(list).performItemClick(0);
		gallery.findViewById(R.id.action).performClick();
		Intent ask = shadowOf(gallery).getNextStartedActivityForResult().intent;
		DeleteDialog confirm = Robolectric.buildActivity(DeleteDialog.class, ask).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog's result is handed to the gallery by hand; Robolectric does not deliver it.
		shadowOf(gallery).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		waitFor(() -> gallery.adapter.getCount() == 1);
		assertEquals("Gamma", rowName(gallery, 0));
		assertFalse(new File(filters, "Beta.gdom").exists());
		// (ProjectStore.hasProject looks the name up among the filters)
		assertFalse(ProjectStore.getInstance().hasProject("Beta"));
	}

	@Test
	public void filterFileAddedWhileStoppedIsImportedOnRestart() throws Exception {
		ActivityController<FilterGallery> controller = Robolectric.buildActivity(FilterGallery.class).setup();
		waitFor(() -> controller.get().adapter != null && !controller.get().busy);
		controller.pause().stop();
		// a .gdom without its row, as copied in while the gallery was away
		addFilter("Delta", 0, 0, 0, 0, 0, 0);
		// Only the row is removed; the .gdom stays for the restart to import.
		assertTrue(ProjectStore.getInstance().deleteFilterByName("Delta"));
		controller.restart().start().resume();
		waitFor(() -> {
			Cursor c = ProjectStore.getInstance().queryFilters(new String[] { "name" }, null);
			boolean imported = c.moveToFirst() && "Delta".equals(c.getString(0));
			c.close();
			return imported;
		});
	}

	/** Moves the device to the place and presses the shutter; waits for a new .jpg in dir. */
	static void shoot(CameraActivity camera, double lat, double lon, File dir) throws Exception {
		CameraActivityTest.fixAt(lat, lon);
		int before = CameraActivityTest.names(dir, ".jpg").size();
		camera.findViewById(R.id.shutterButton).performClick();
		CameraActivityTest.waitForFiles(dir, ".jpg", before);
	}

	@Test
	@Config(shadows = CameraActivityTest.JpegCamera.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void linkedFilterRoutesNewPhotoToItsProject() throws Exception {
		long now = System.currentTimeMillis();
		// The filter covers one day either side of now and a 0.2° span around 55.75°, 37.62°, with
		// states 3 as the editor saves it.
		long filterId = addFilter("Moscow", 3, 55750000, 37620000, 200000, now - 86400000L, now + 86400000L);
		// the active project is the default one
		ProjectStore.getInstance().setActiveProject(0);
		// the storage paths are kept for the JVM: only the default project stays
		for (File dir : ProjectFiles.getProjectsDir().listFiles())
			if (!dir.getName().equals("default")) FileUtils.deleteTree(dir);

		// project screen: new project Trip; long press on it, Filters, link filters
		ProjectGallery projects = Robolectric.buildActivity(ProjectGallery.class).setup().get();
		// After the cleanup above only the default project is listed.
		waitFor(() -> projects.getListAdapter() != null && projects.getListAdapter().getCount() == 1);
		shadowOf(projects).clickMenuItem(1);
		AlertDialog create = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) create.findViewById(IdRes.project_name)).setText("Trip");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> projects.getListAdapter().getCount() == 2);
		projects.showItemMenu(1, projects.getListAdapter().getItemId(1));
		choose(StringIds.filters);
		choose(StringIds.third_project_option);
		FilterGallery picker = Robolectric.buildActivity(FilterGallery.class, shadowOf(projects).getNextStartedActivity()).setup().get();
		// Opened from the project's menu, the gallery starts in selection mode.
		waitFor(() -> picker.adapter != null && picker.isSelectionMode());
		shadowOf(picker.getListView()).populateItems();
		// Position 0 is Moscow, the only filter.
		shadowOf(picker.getListView()).performItemClick(0);
		picker.findViewById(R.id.action).performClick();
		waitFor(picker::isFinishing);
		Cursor linked = ProjectStore.getInstance().queryProjectsForFilter(filterId, new String[] { "name" });
		assertTrue(linked.moveToFirst());
		assertEquals("Trip", linked.getString(0));
		linked.close();

		// a photo taken inside the area lands in Trip, one taken in Paris in the active project
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CameraActivity camera = CameraActivityTest.start(new Intent(Intent.ACTION_MAIN));
		File trip = ProjectFiles.getGeophotosDirByName("Trip");
		File active = ProjectFiles.getGeophotosDirByName("default");
		List<String> home = Arrays.asList(active.list());
		// 55.751°, 37.621° lies within the filter's area and time window, so the shot goes to
		// Trip.
		shoot(camera, 55.751, 37.621, trip);
		assertEquals(1, CameraActivityTest.names(trip, ".jpg").size());
		// The whole directory is counted, so a routed shot must leave the active project with no
		// new file of any kind.
		assertEquals(home.size(), active.list().length);
		// Paris is outside the area, so this shot stays in the active project.
		shoot(camera, 48.85, 2.35, active);
		assertEquals(home.size() + 1, active.list().length);
		assertEquals(1, CameraActivityTest.names(trip, ".jpg").size());

		// leave no project or photo to the classes after this one
		FileUtils.deleteTree(ProjectFiles.getProjectDir("Trip"));
		for (File f : active.listFiles())
			if (!home.contains(f.getName())) f.delete();
	}
}
