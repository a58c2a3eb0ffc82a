/*
 * Robolectric tests of the geoobject screens. Each test gets a project "p" in a newly built
 * ProjectStore, with three geoobject files in its folder: line1, pin1 and site1, of types 1, 2 and
 * 3. An empty "default" folder is created as well. Screens are driven by option ids through menus
 * built with RoboMenu, by dialog buttons and by touch events on MapView. Results are checked in
 * the object files, through GeoObjectCache and in shared preferences. Robolectric keeps static
 * state between tests, so setUp and tearDown reset it: the ProjectStore singleton, GeoObjectCache,
 * CreateGeoobjects.createMode, the GeoPhotoManager cache and the project folders on disk.
 */
package ru.zalritia.android.geocam.geoobjects;

import static ru.zalritia.android.geocam.ProjectGalleryTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.db.GeocamDbHelper;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.project.PasteActivity;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;
import ru.zalritia.android.geocam.view.GeoEditor;

/** The geoobjects tab, its type gallery, the map editor CreateGeoobjects and the polygon editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class GeoobjectScreensTest {
	/**
	 * The row id returned by insertProject for "p". Tests pass it to the screens as the project_id
	 * extra.
	 */
	private long projectId;
	/**
	 * The geoobjects folder of "p". object() writes its files here.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Setting the private static field instance to null through reflection makes getInstance
		// below build a new store. That new store is then given a new GeocamDbHelper.
		java.lang.reflect.Field instance = ProjectStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ProjectStore.getInstance().setSchema(new GeocamDbHelper(App.getContext()));
		// the projects outlive a test
		for (File project : ProjectFiles.getProjectsDir().listFiles()) delete(project);
		ContentValues values = new ContentValues();
		values.put("name", "p");
		projectId = ProjectStore.getInstance().insertProject(values);
		new File(ProjectFiles.getProjectsDir(), "p").mkdirs();
		new File(ProjectFiles.getProjectsDir(), "default").mkdirs();
		dir = ProjectFiles.getGeoobjectsDirByName("p");
		dir.mkdirs();
		// From the tab's counts below: row 0 holds line1 and pin1 (2), row 1 holds site1 (1), and
		// row 2 is empty (0).
		object("line1", 1, 55.750f, 37.610f);
		object("pin1", 2, 55.751f, 37.620f);
		object("site1", 3, 55.752f, 37.630f);
		// The cache is cleared after the files are written, so the screens read these objects and
		// not ones cached by an earlier test.
		GeoObjectCache.clear();
		// Robolectric keeps static fields between tests; a screen left open keeps create mode on.
		CreateGeoobjects.createMode = false;
	}

	/** The projects and the photo cache outlive the class too: the next classes start clean. */
	@After
	public void tearDown() {
		for (File project : ProjectFiles.getProjectsDir().listFiles()) delete(project);
		// Replaces GeoPhotoManager's static "cache" field with an empty HashMap.
		ReflectionHelpers.setStaticField(GeoPhotoManager.class, "cache", new java.util.HashMap());
	}

	/**
	 * Recursive delete. listFiles returns null for a plain file, so a file is only deleted. The
	 * boolean results of delete are not checked.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) delete(child);
		}
		file.delete();
	}

	private File object(String name, int type, float lat, float lon) {
		File file = new File(dir, name + ".gobj");
		GeoObjectFiles.createFile(App.getContext(), file, name, "", type, "street");
		// Six floats per object. assertAt reads index 0 as latitude and index 2 as longitude when
		// the object is not version 3.
		GeoObjectFiles.setLocation(file, new float[] {lat, 1, lon, 1, 0, 1});
		GeoObjectFiles.setProperties(file, new int[] {255, 0, 0, 0}, type);
		return file;
	}

	/**
	 * A parent activity titled "p", the project's name, is attached while the controller has only
	 * constructed the activity. That is before setup(), so the parent is already in place when
	 * create runs.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		parent.setTitle("p");
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	private GeoobjectsTab tab() throws Exception {
		final GeoobjectsTab tab = start(GeoobjectsTab.class,
				new Intent(App.getContext(), GeoobjectsTab.class).putExtra("project_id", projectId));
		// The adapter is filled off the UI thread, so the test waits until it holds all three type
		// rows.
		waitFor(() -> tab.adapter != null && tab.adapter.getCount() == 3);
		return tab;
	}

	/**
	 * Builds a new RoboMenu through onCreateOptionsMenu on each call and selects the item directly
	 * through onOptionsItemSelected. An id that is not found reaches that method as null.
	 */
	private static void menu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(find(menu, id));
	}

	private static MenuItem find(Menu menu, int id) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == id) return item;
			// Searches submenus recursively. On a hit the submenu is searched a second time to
			// return the item.
			if (item.hasSubMenu() && find(item.getSubMenu(), id) != null) return find(item.getSubMenu(), id);
		}
		return null;
	}

	private static String count(GeoobjectsTab tab, int row) {
		View view = tab.adapter.getView(row, null, tab.getListView());
		return ((TextView) view.findViewById(ViewIds.categoryCount)).getText().toString();
	}

	private static void click(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** A tap 2 pixels above the point: a marker stands on its point. */
	public static void tap(MapView map, GeoPoint point) {
		Point p = map.getProjection().toPixels(point, null);
		p.y -= 2;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the given button of the newest dialog, then idles the looper so the button's posted
	 * work has run when this returns.
	 */
	private static void button(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A device's geocoder asks the network, which the UI thread may not do. */
	@Implements(Geocoder.class)
	public static class NetworkGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Throws NetworkOnMainThreadException when called on the main looper's thread, so a
			// lookup made there fails the test. Off that thread it returns one address, "Tverskaya
			// St 7".
			if (Looper.getMainLooper().isCurrentThread()) throw new android.os.NetworkOnMainThreadException();
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "Tverskaya St 7");
			return Collections.singletonList(address);
		}
	}

	private static String address(GeoobjectTypeGallery gallery, int row) {
		View view = gallery.adapter.getView(row, null, gallery.getListView());
		return ((TextView) view.findViewById(ViewIds.geoobjectAddress)).getText().toString();
	}

	@Test
	@Config(shadows = NetworkGeocoder.class)
	public void tabCountsTypesAndRowOpensGallery() throws Exception {
		// pin1 has no address yet: the gallery looks it up
		GeoObjectFiles.setAddress(new File(dir, "pin1.gobj"), "");
		GeoobjectsTab tab = tab();
		assertEquals("2", count(tab, 0));
		assertEquals("1", count(tab, 1));
		assertEquals("0", count(tab, 2));

		click(tab.getListView(), 0);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(GeoobjectTypeGallery.class.getName(), intent.getComponent().getClassName());
		final GeoobjectTypeGallery gallery = start(GeoobjectTypeGallery.class, intent);
		waitFor(() -> gallery.adapter != null);
		assertEquals(2, gallery.adapter.getCount());
		assertEquals("line1", gallery.adapter.getItemName(0));
		assertEquals("pin1", gallery.adapter.getItemName(1));
		assertEquals("street", address(gallery, 0));
		// The looked-up address appears in the row once the worker is done. After the cache is
		// cleared, reading pin1.gobj from the file shows it was saved as the tag.
		waitFor(() -> "Tverskaya St 7".equals(address(gallery, 1)));
		GeoObjectCache.clear();
		assertEquals("Tverskaya St 7", GeoObjectCache.getGeoObject(new File(dir, "pin1.gobj"), false).tag);
	}

	/** Chooses the type in the type dialog, starts a new object and taps its points. */
	private static void place(CreateGeoobjects create, int type, GeoPoint... points) {
		// Option 2 opens the type dialog, and the type is chosen by its item index. Option 1
		// toggles create mode. If an earlier place left the mode on, it is pressed twice (off,
		// then on), otherwise once, so each call ends in create mode with a new object before its
		// points are tapped.
		menu(create, 2);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(type);
		button(DialogInterface.BUTTON_POSITIVE);
		if (CreateGeoobjects.createMode) menu(create, 1);
		menu(create, 1);
		for (GeoPoint point : points) tap((MapView) create.findViewById(ViewIds.editMap), point);
	}

	private void assertAt(String name, int index, float lat, float lon) {
		GeoobjectData data = GeoObjectCache.getGeoObject(new File(dir, name + ".gobj"), false);
		// Version 3 objects keep their points in normals as GeoPoint2. Other objects keep one
		// point in weights[0] and weights[2]. The tolerance is 3e-5 degrees.
		GeoPoint2 p = data.version == 3 ? (GeoPoint2) data.normals.get(index) : null;
		assertEquals(name, lat, p != null ? p.latitude : data.weights[0], 3e-5);
		assertEquals(name, lon, p != null ? p.longitude : data.weights[2], 3e-5);
	}

	@Test
	public void createModeTapsPlacePinsAndASiteSavedIntoTheProject() throws Exception {
		GeoobjectsTab tab = tab();
		// Option 4, then the action button, starts CreateGeoobjects, as the next two lines check.
		menu(tab, 4);
		tab.actionButton.performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(CreateGeoobjects.class.getName(), intent.getComponent().getClassName());
		CreateGeoobjects create = Robolectric.buildActivity(CreateGeoobjects.class, intent).setup().get();
		// a pin, a pin some 50 pixels north of it, a site of three taps around both: no tap hits a pin
		place(create, 1, new GeoPoint(55760000, 37600000));
		place(create, 1, new GeoPoint(55760300, 37600000));
		place(create, 2, new GeoPoint(55759800, 37599500), new GeoPoint(55759800, 37600500), new GeoPoint(55760600, 37600000));
		// site1 already exists, so the new site is named site2. For the same reason the pins
		// become pin2 and pin3.
		assertEquals("site2", ((TextView) create.findViewById(R.id.createNameLabel)).getText().toString());
		// Option 7 followed by OK saves the objects and finishes the screen.
		menu(create, 7);
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(create.isFinishing());

		assertAt("pin2", 0, 55.76f, 37.6f);
		assertAt("pin3", 0, 55.7603f, 37.6f);
		assertEquals(3, GeoObjectCache.getGeoObject(new File(dir, "site2.gobj"), false).normals.size());
		assertAt("site2", 0, 55.7598f, 37.5995f);
		assertAt("site2", 1, 55.7598f, 37.6005f);
		assertAt("site2", 2, 55.7606f, 37.6f);
		// After saving, row 0 counts line1, pin1, pin2 and pin3 (4), and row 1 counts site1 and
		// site2 (2).
		tab = tab();
		assertEquals("4", count(tab, 0));
		assertEquals("2", count(tab, 1));
	}

	@Test
	public void panningTheMapInCreateModePlacesNoPin() throws Exception {
		// Extras: int 0, string "p" and an empty string_array.
		CreateGeoobjects create = Robolectric.buildActivity(CreateGeoobjects.class, new Intent(App.getContext(), CreateGeoobjects.class)
				.putExtra("int", 0).putExtra("string", "p").putExtra("string_array", new String[0])).setup().get();
		place(create, 1);
		MapView map = (MapView) create.findViewById(ViewIds.editMap);
		long t = SystemClock.uptimeMillis();
		// A drag along y 100: down at x 100, a move to 160 and up at 220, 50 ms apart. After
		// saving, no pin2.gobj may exist.
		int[] xs = {100, 160, 220};
		for (int i = 0; i < 3; i++) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 1
					? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xs[i], 100, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		menu(create, 7);
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(dir, "pin2.gobj").exists());
	}

	@Test
	public void pointLatitudeThatIsNoNumberKeepsTheOldOne() throws Exception {
		// Extras: int 1, string "p" and the names {"pin1"}, so pin1 is loaded into the editor.
		CreateGeoobjects create = Robolectric.buildActivity(CreateGeoobjects.class, new Intent(App.getContext(), CreateGeoobjects.class)
				.putExtra("int", 1).putExtra("string", "p").putExtra("string_array", new String[] {"pin1"})).setup().get();
		menu(create, 1);
		// The tap at 55751000, 37620000 (55.751°, 37.62°) lands on pin1's point and selects it.
		tap((MapView) create.findViewById(ViewIds.editMap), new GeoPoint(55751000, 37620000));
		// Option 4, first item, opens the coordinate dialog. The latitude "55,76" uses a comma and
		// is not a number, so latitude stays 55.751 while longitude becomes 37.63.
		menu(create, 4);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.createLatitudeEdit)).setText("55,76");
		((EditText) dialog.findViewById(R.id.createLongitudeEdit)).setText("37.63");
		button(DialogInterface.BUTTON_POSITIVE);
		menu(create, 7);
		button(DialogInterface.BUTTON_POSITIVE);
		assertAt("pin1", 0, 55.751f, 37.63f);
	}

	@Test
	public void heightThatIsNoNumberSavesTheEditWithHeightZero() throws Exception {
		// The height "5,5" is not a number, so the object is still saved under the name gate, with
		// scale 0.
		editPin1("gate", "5,5");
		assertEquals(0f, GeoObjectCache.getGeoObject(new File(dir, "gate.gobj"), false).scale, 1e-6);
	}

	/** Opens pin1 of the project in CreateGeoobjects, sets its name (and height, unless null) and saves. */
	private CreateGeoobjects editPin1(String name, String height) {
		Intent intent = new Intent(App.getContext(), CreateGeoobjects.class)
				.putExtra("int", 1).putExtra("string", "p").putExtra("string_array", new String[] {"pin1"});
		CreateGeoobjects create = Robolectric.buildActivity(CreateGeoobjects.class, intent).setup().get();
		menu(create, 1);
		tap((MapView) create.findViewById(ViewIds.editMap), new GeoPoint(55751000, 37620000));
		assertEquals("pin1", ((TextView) create.findViewById(R.id.createNameLabel)).getText().toString());
		// Option 3 opens the dialog with the name and height fields.
		menu(create, 3);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.createNameEdit)).setText(name);
		if (height != null) ((EditText) dialog.findViewById(R.id.createHeightEdit)).setText(height);
		button(DialogInterface.BUTTON_POSITIVE);
		menu(create, 7);
		button(DialogInterface.BUTTON_POSITIVE);
		return create;
	}

	@Test
	public void editedNameAndHeightAreSaved() throws Exception {
		editPin1("gate", "5");
		// Renaming moves the object: pin1.gobj is gone, and gate.gobj holds description gate and
		// scale 5.
		assertFalse(new File(dir, "pin1.gobj").exists());
		GeoobjectData data = GeoObjectCache.getGeoObject(new File(dir, "gate.gobj"), false);
		assertEquals("gate", data.description);
		assertEquals(5f, data.scale, 1e-6);
	}

	@Test
	public void renameToTheNameOfAnotherObjectKeepsBoth() throws Exception {
		// Both files are read as bytes before the edit. After the edit they must be byte-for-byte
		// unchanged.
		byte[] site = java.nio.file.Files.readAllBytes(new File(dir, "site1.gobj").toPath());
		byte[] pin = java.nio.file.Files.readAllBytes(new File(dir, "pin1.gobj").toPath());
		CreateGeoobjects create = editPin1("site1", null);
		// the user is told why and the object keeps its name on screen
		assertEquals(create.getString(R.string.file_conflict_message), ShadowToast.getTextOfLatestToast());
		assertEquals("pin1", ((TextView) create.findViewById(R.id.createNameLabel)).getText().toString());
		assertArrayEquals(site, java.nio.file.Files.readAllBytes(new File(dir, "site1.gobj").toPath()));
		assertArrayEquals(pin, java.nio.file.Files.readAllBytes(new File(dir, "pin1.gobj").toPath()));
	}

	@Test
	public void deleteDialogResultRemovesTheFiles() throws Exception {
		GeoobjectsTab tab = tab();
		// Option 12, then a click on row 0 and the action button, starts DeleteDialog with the
		// names of the objects in that row. Their order is not fixed, so they are sorted before
		// comparing.
		menu(tab, 12);
		click(tab.getListView(), 0);
		tab.actionButton.performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(DeleteDialog.class.getName(), intent.getComponent().getClassName());
		String[] names = intent.getStringArrayExtra("string_array");
		java.util.Arrays.sort(names);
		assertArrayEquals(new String[] {"line1", "pin1"}, names);
		// Only the names sent back in the result are deleted. site1, in another row, stays.
		shadowOf(tab).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("string_array", intent.getStringArrayExtra("string_array")));
		assertFalse(new File(dir, "line1.gobj").exists());
		assertFalse(new File(dir, "pin1.gobj").exists());
		assertTrue(new File(dir, "site1.gobj").exists());
	}

	@Test
	public void galleryUseInCameraStoresTheListAndOpensTheCamera() throws Exception {
		Intent intent = new Intent(App.getContext(), GeoobjectTypeGallery.class)
				.putExtra("project_id", projectId).putExtra("type_geoobject", 0);
		final GeoobjectTypeGallery gallery = start(GeoobjectTypeGallery.class, intent);
		waitFor(() -> gallery.adapter != null);
		// Option 16, then Select all and the action button, stores the chosen names and one
		// project name for each, in the same order: "line1,pin1" and "p,p".
		menu(gallery, 16);
		gallery.findViewById(ViewIds.selectAll).performClick();
		gallery.actionButton.performClick();
		assertEquals("line1,pin1", PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("last_geoobjects", ""));
		assertEquals("p,p", PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("last_geoobjects_project", ""));
		assertEquals(CameraActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void copiedObjectsArePastedIntoAnotherProject() throws Exception {
		GeoobjectsTab tab = tab();
		// Option 9 on row 1 copies site1. Option 11 in project q opens PasteActivity, which
		// finishes after pasting. site1 then exists in both projects, so this is a copy and not a
		// move.
		menu(tab, 9);
		click(tab.getListView(), 1);
		tab.actionButton.performClick();

		ContentValues values = new ContentValues();
		values.put("name", "q");
		long q = ProjectStore.getInstance().insertProject(values);
		new File(ProjectFiles.getProjectsDir(), "q").mkdirs();
		final GeoobjectsTab other = start(GeoobjectsTab.class,
				new Intent(App.getContext(), GeoobjectsTab.class).putExtra("project_id", q));
		waitFor(() -> other.adapter != null);
		menu(other, 11);
		Intent intent = shadowOf(other).getNextStartedActivity();
		assertEquals(PasteActivity.class.getName(), intent.getComponent().getClassName());
		final PasteActivity paste = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
		waitFor(() -> paste.isFinishing());
		assertTrue(new File(ProjectFiles.getGeoobjectsDirByName("q"), "site1.gobj").exists());
		assertTrue(new File(dir, "site1.gobj").exists());
	}

	@Test
	public void importFindsModelsAndGeoobjectFiles() throws Exception {
		// The Download folder under the external storage root gets a minimal OBJ model (three
		// vertices, one face) and a type 2 geoobject file.
		File downloads = new File(App.externalStorageRoot, "Download");
		downloads.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(downloads, "house.obj"));
		out.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes("UTF-8"));
		out.close();
		File shared = new File(downloads, "well.gobj");
		GeoObjectFiles.createFile(App.getContext(), shared, "well", "", 2, "");
		final GeoobjectsTab tab = tab();
		menu(tab, 18);
		// Option 18 imports. The test waits until well.gobj has left Download, then expects it in
		// the default project and house.obj in the models folder.
		waitFor(() -> !new File(downloads, "well.gobj").exists());
		assertTrue(new File(App.getModelsDir(), "house.obj").exists());
		assertTrue(new File(ProjectFiles.getGeoobjectsDirByName("default"), "well.gobj").exists());
		String models = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("list_model", "");
		// list_model is a comma-separated list. Wrapping it and the name in commas matches only a
		// whole entry.
		assertTrue(models, ("," + models + ",").contains(",house.obj,"));
	}

	@Test
	public void geoEditorMakesAPolygonOfThreeTappedObjects() throws Exception {
		File photos = ProjectFiles.getGeophotosDirByName("p");
		File file = new File(photos, "GP0001.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// A 64 by 48 JPEG that carries the three pins of threePins and is then written out by
		// GeoPhotoManager.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		GeoPhoto photo = new GeoPhoto();
		photo.path = file.getPath();
		photo.name = file.getName();
		photo.lat = 55.75;
		photo.lon = 37.61;
		threePins(photo, 37.610f);
		assertTrue(GeoPhotoManager.writePhoto(photo));

		GeoEditor editor = Robolectric.buildActivity(GeoEditor.class,
				new Intent(App.getContext(), GeoEditor.class).putExtra("path", file.getPath())).setup().visible().get();
		MapView map = (MapView) editor.findViewById(ViewIds.map_google);
		editor.findViewById(ViewIds.editButton).performClick();
		// The three taps fall on pins a, b and c at lon 37.610: (55.750, 37.610), (55.751, 37.612)
		// and (55.750, 37.614).
		tap(map, new GeoPoint(55750000, 37610000));
		tap(map, new GeoPoint(55751000, 37612000));
		tap(map, new GeoPoint(55750000, 37614000));
		assertTrue(editor.findViewById(ViewIds.save_button).getWidth() > 0);
		editor.findViewById(ViewIds.save_button).performClick();

		// The cache is emptied so the photo is loaded again from the file.
		ReflectionHelpers.setStaticField(GeoPhotoManager.class, "cache", new java.util.HashMap());
		GeoPhoto saved = GeoPhotoManager.loadPhotoByPath(file.getPath(), true);
		// One polygon of three vertices, built from objects 0, 1 and 2 in tap order.
		assertEquals(1, saved.countPolygons);
		assertArrayEquals(new int[] {3}, saved.countVertex);
		assertArrayEquals(new int[] {0, 1, 2}, saved.polygons);
		assertNotNull(saved.polygonsName);
	}

	/** Pins a, b, c at (55.750, lon), (55.751, lon + 0.002) and (55.750, lon + 0.004). */
	public static void threePins(GeoPhoto photo, float lon) {
		// The arrays run in parallel, one entry per pin. locationGeoobject takes six floats per
		// pin and propertyGeoobject four ints per pin, so 18 and 12 values for three pins.
		photo.countGeoobjects = 3;
		photo.nameGeoobject = new String[] {"a", "b", "c"};
		photo.UIDGeoobject = new String[] {"1", "2", "3"};
		photo.descGeoobject = new String[] {"", "", ""};
		photo.typeGeoobject = new int[] {2, 2, 2};
		photo.heightGeoobject = new float[] {1, 1, 1};
		photo.modelSize = new int[] {0, 0, 0};
		photo.propertyGeoobject = new int[] {255, 0, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0};
		photo.locationGeoobject = new float[] {55.750f, 1, lon, 1, 0, 1, 55.751f, 1, lon + 0.002f, 1, 0, 1,
				55.750f, 1, lon + 0.004f, 1, 0, 1};
	}
}
