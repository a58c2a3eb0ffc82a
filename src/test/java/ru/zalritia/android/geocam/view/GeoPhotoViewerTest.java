/*
 * Robolectric tests that open GeoPhotoViewer on a project of three JPEG photos and check what it
 * shows and what its buttons, dialogs and menu items change. setUp clears the process-wide
 * ProjectStore instance and GeoPhotoManager cache by reflection, inserts project "p" and writes
 * the photos with their metadata, so each test starts from the same files. open builds the
 * viewer's intent, runs the activity through its lifecycle and waits until the photo list is
 * loaded; tearDown pauses the viewer opened last. Dialog clicks are followed by idle(), so tasks
 * posted to the main looper have run before the checks.
 */
package ru.zalritia.android.geocam.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectGalleryTest;
import ru.zalritia.android.geocam.ColorPickerDialog;
import ru.zalritia.android.geocam.ColorPickerView;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.ExportProjectToCSVTest;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.db.GeocamDbHelper;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.geoobjects.GeoobjectScreensTest;

/** The photo viewer's jobs, the viewer opened as a tap in the project's photo tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class GeoPhotoViewerTest {
	/**
	 * Row id of project "p", passed in the viewer's intent and used to link filters to the
	 * project.
	 */
	private long projectId;
	private File geophotos;
	/**
	 * Controller of the viewer opened last. Each open call overwrites it, so tearDown pauses only
	 * that viewer.
	 */
	private ActivityController<GeoPhotoViewer> controller;

	@Before
	public void setUp() throws Exception {
		// Robolectric is told that external storage is mounted before any project folder is made
		// or any photo is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The store is a process-wide singleton that keeps its first helper; each test gets its own.
		java.lang.reflect.Field instance = ProjectStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Field.set on a static field takes null as its target. With null stored, the next
		// getInstance() call finds no instance kept.
		instance.set(null, null);
		ProjectStore.getInstance().setSchema(new GeocamDbHelper(App.getContext()));
		// Photos read by earlier tests stay in the manager's process-wide cache under the same paths.
		java.lang.reflect.Field cache = GeoPhotoManager.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((java.util.Map) cache.get(null)).clear();
		ContentValues values = new ContentValues();
		values.put("name", "p");
		projectId = ProjectStore.getInstance().insertProject(values);
		// The project folder is made under the projects directory before the photos are written
		// into its geophotos folder.
		new File(ProjectFiles.getProjectsDir(), "p").mkdirs();
		geophotos = ProjectFiles.getGeophotosDirByName("p");
		photo("GP0001.jpg", 55.75, 37.62, "first");
		// The second photo gets 0,0 coordinates and no comment. The first test expects the
		// no-coordinates toast for it.
		photo("GP0002.jpg", 0, 0, null);
		photo("GP0003.jpg", 48.85, 2.35, "third");
	}

	/**
	 * Writes a 64x48 JPEG, then its metadata through writePhoto, which must return true, then its
	 * comment through a separate saveComment call.
	 */
	private void photo(String name, double lat, double lon, String comment) throws Exception {
		File file = new File(geophotos, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		GeoPhoto photo = new GeoPhoto();
		photo.path = file.getPath();
		photo.name = name;
		photo.lat = lat;
		photo.lon = lon;
		photo.comment = comment;
		// Date in EXIF form, with colons in the date part too. The first test checks only that
		// "12:00" is shown.
		photo.dateTime = "2024:05:01 12:00:00";
		assertTrue(GeoPhotoManager.writePhoto(photo));
		GeoPhotoManager.saveComment(photo);
	}

	/**
	 * Runs the tasks queued on the main looper, so work posted by click handlers is done before
	 * the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the photo at the position of the project's photo tab with the intent its tap builds
	 * (GeoPhotoTab.openPhoto) and waits for the viewer's photo list.
	 */
	/** Pauses the viewer, which stops its map's refresh timer; else the timer posts into the tests after it. */
	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause();
		}
	}

	/**
	 * position indexes the three names, so only 0 to 2 are valid. setup() takes the activity
	 * through create, start and resume. photoNames is filled later, hence the wait.
	 */
	private GeoPhotoViewer open(int position) throws Exception {
		String[] names = {"GP0001.jpg", "GP0002.jpg", "GP0003.jpg"};
		Intent intent = new Intent(App.getContext(), GeoPhotoViewer.class)
				.putExtra("activity_mode", 0)
				.putExtra("project_id", projectId)
				.putExtra("project_name", "p")
				.putExtra("name", names[position]);
		controller = Robolectric.buildActivity(GeoPhotoViewer.class, intent).setup();
		GeoPhotoViewer viewer = controller.get();
		ProjectGalleryTest.waitFor(() -> viewer.photoNames != null);
		return viewer;
	}

	/**
	 * Reads the text of the view with that id. The view must be a TextView, or the cast throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNameDateCommentAndCoordinates() throws Exception {
		GeoPhotoViewer viewer = open(0);
		assertEquals("GP0001.jpg", text(viewer, ViewIds.photoName));
		assertTrue(text(viewer, ViewIds.photoDate).contains("12:00"));
		assertEquals("first", text(viewer, ViewIds.comment));
		// The text itself is the failure message, so a failed check shows what was displayed.
		// 55.75 is the first photo's latitude.
		assertTrue(text(viewer, ViewIds.photo_info), text(viewer, ViewIds.photo_info).contains("55.75"));

		viewer = open(1);
		assertEquals("GP0002.jpg", text(viewer, ViewIds.photoName));
		// On the 0,0 photo the toggle button ends with the noCoordinates toast.
		viewer.findViewById(ViewIds.toggleButton).performClick();
		assertEquals(viewer.getString(ru.zalritia.android.geocam.StringIds.noCoordinates), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextAndPreviousStepThroughThePhotosInOrder() throws Exception {
		GeoPhotoViewer viewer = open(0);
		// On the first photo the previous button is gone, and on the last photo the next button is
		// gone.
		assertEquals(View.GONE, viewer.findViewById(ViewIds.prevButton).getVisibility());
		viewer.findViewById(ViewIds.nextButton).performClick();
		assertEquals("GP0002.jpg", text(viewer, ViewIds.photoName));
		viewer.findViewById(ViewIds.nextButton).performClick();
		assertEquals("GP0003.jpg", text(viewer, ViewIds.photoName));
		assertEquals(View.GONE, viewer.findViewById(ViewIds.nextButton).getVisibility());
		viewer.findViewById(ViewIds.prevButton).performClick();
		assertEquals("GP0002.jpg", text(viewer, ViewIds.photoName));
	}

	@Test
	public void photoMatchingTwoProjectFiltersIsListedOnce() throws Exception {
		// Two filters with states 0 are both linked to the project, so a photo can match both.
		// Stepping through must still give each photo once, three in all.
		long[] filters = new long[2];
		for (int i = 0; i < 2; i++) {
			ContentValues filter = new ContentValues();
			filter.put("name", "all " + i);
			filter.put("states", 0);
			filters[i] = ProjectStore.getInstance().insertFilter(filter);
		}
		ProjectStore.getInstance().setLinkedFilters(projectId, filters, 0);
		GeoPhotoViewer viewer = open(0);
		viewer.findViewById(ViewIds.nextButton).performClick();
		assertEquals("GP0002.jpg", text(viewer, ViewIds.photoName));
		viewer.findViewById(ViewIds.nextButton).performClick();
		assertEquals("GP0003.jpg", text(viewer, ViewIds.photoName));
		assertEquals(View.GONE, viewer.findViewById(ViewIds.nextButton).getVisibility());
	}

	@Test
	public void editedCommentIsSavedIntoThePhoto() throws Exception {
		GeoPhotoViewer viewer = open(0);
		viewer.findViewById(ViewIds.comment).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.comment)).setText(" new comment ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("new comment", text(viewer, ViewIds.comment));
		// The JPEG bytes are decoded as ISO-8859-1, which maps each byte to one char. The ASCII
		// comment written into the file therefore shows up as a plain substring.
		byte[] jpeg = Files.readAllBytes(new File(geophotos, "GP0001.jpg").toPath());
		assertTrue(new String(jpeg, StandardCharsets.ISO_8859_1).contains("new comment"));

		// Finishing and opening again checks that the comment is read back from storage, not only
		// kept on screen.
		viewer.finish();
		assertEquals("new comment", text(open(0), ViewIds.comment));
	}

	@Test
	public void mapShowsThePhotoAndTheMapTypeButtonSwitchesIt() throws Exception {
		GeoPhotoViewer viewer = open(0);
		com.google.android.maps.MapView google = (com.google.android.maps.MapView) viewer.findViewById(ViewIds.map_google);
		org.osmdroid.views.MapView osm = (org.osmdroid.views.MapView) viewer.findViewById(ViewIds.map_osm);
		assertEquals(View.VISIBLE, google.getVisibility());
		assertEquals(View.GONE, osm.getVisibility());
		// The Google map is drawn once into an off-screen 480x320 bitmap before its centre is
		// read.
		google.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		// The centre is in microdegrees: 55.75 degrees gives 55750000, and it may be off by at
		// most 10.
		assertEquals(55750000, google.getMapCenter().getLatitudeE6(), 10);
		assertEquals(37620000, google.getMapCenter().getLongitudeE6(), 10);
		assertTrue(text(viewer, ViewIds.map_title).startsWith("Google Maps"));

		viewer.findViewById(ViewIds.map_type_button).performClick();
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 of the map-type list switches to OSM, and the choice is kept in preferences as
		// type_map_0 = 2.
		shadowOf(types).clickOnItem(2);
		idle();
		assertEquals(View.GONE, google.getVisibility());
		assertEquals(View.VISIBLE, osm.getVisibility());
		assertTrue(text(viewer, ViewIds.map_title).startsWith("OSM"));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(viewer).getInt("type_map_0", 0));
	}

	@Test
	public void editorOpenedAfterTheOsmMapPicksTheTappedPinsAndLeavingDropsThePolygon() throws Exception {
		// The first photo is loaded, given three pins by the geoobject test helper and written
		// back before the viewer opens.
		GeoPhoto photo = GeoPhotoManager.loadPhotoByPath(new File(geophotos, "GP0001.jpg").getPath(), true);
		GeoobjectScreensTest.threePins(photo, 37.620f);
		assertTrue(GeoPhotoManager.writePhoto(photo));
		GeoPhotoViewer viewer = open(0);
		viewer.findViewById(ViewIds.map_type_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		idle();
		viewer.findViewById(ViewIds.editButton).performClick();
		// The editor is built from the intent that the viewer's edit button started.
		GeoEditor editor = Robolectric.buildActivity(GeoEditor.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		com.google.android.maps.MapView map = (com.google.android.maps.MapView) editor.findViewById(ViewIds.map_google);
		editor.findViewById(ViewIds.editButton).performClick();
		// Tap points are GeoPoint microdegrees, for example 55751000 is 55.751 degrees. The three
		// taps are made in turn on the editor's map.
		GeoobjectScreensTest.tap(map, new GeoPoint(55751000, 37622000));
		GeoobjectScreensTest.tap(map, new GeoPoint(55750000, 37620000));
		GeoobjectScreensTest.tap(map, new GeoPoint(55750000, 37624000));
		assertArrayEquals(new int[] {1, 0, 2}, editor.photo.polygons);

		// Leaving the editor asks for confirmation. After the positive button the editor finishes
		// and the polygon is not kept, so the reopened photo counts 0 polygons.
		editor.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
		assertEquals(0, open(0).getPhoto().countPolygons);
		// The CSV export's row for GP0001.jpg is found by its name prefix. get() throws if the
		// export has no such row.
		String row = ExportProjectToCSVTest.export("p").stream().filter(r -> r.startsWith("GP0001.jpg;")).findFirst().get();
		assertTrue(row, row.contains(";first;3;0;"));
	}

	@Test
	public void markerColourChangeIsKeptInMarkerXml() throws Exception {
		GeoPhotoViewer viewer = open(0);
		// The toggle and then the secondary tab button bring up the marker legend that is checked
		// below.
		viewer.findViewById(ViewIds.toggleButton).performClick();
		viewer.findViewById(ViewIds.secondaryTabButton).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(ViewIds.markerLegend).getVisibility());
		viewer.findViewById(ViewIds.actualColor1).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		((ColorPickerView) picker.findViewById(ViewIds.colorPicker)).setColor(Color.rgb(17, 34, 51));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// marker.xml is read from the app's external cache folder.
		String xml = new String(Files.readAllBytes(new File(App.getContext().getExternalCacheDir(), "marker.xml").toPath()),
				StandardCharsets.UTF_8);
		// Whitespace is stripped, so the match does not depend on the XML's indentation. Red 17,
		// green 34 and blue 51 must each be their own int element.
		assertTrue(xml, xml.replaceAll("\\s", "").contains("<rtype=\"int\">17</r><gtype=\"int\">34</g><btype=\"int\">51</b>"));
	}

	@Test
	public void deleteAsksThroughDeleteDialogAndRemovesTheFile() throws Exception {
		GeoPhotoViewer viewer = open(0);
		// Menu.FIRST is 1, so this clicks the item with id 12, which starts DeleteDialog for a
		// result.
		shadowOf(viewer).clickMenuItem(Menu.FIRST + 11);
		Intent ask = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(DeleteDialog.class.getName(), ask.getComponent().getClassName());
		assertArrayEquals(new String[] {"GP0001.jpg"}, ask.getStringArrayExtra("string_array"));
		// The file is still there at this point: the viewer only asks, and deletion waits for the
		// dialog's result.
		assertTrue(new File(geophotos, "GP0001.jpg").exists());

		// The dialog activity is run from the same intent and its confirmation clicked. Its result
		// is then handed to the viewer by receiveResult, after which the file is gone and the next
		// photo shows.
		DeleteDialog confirm = Robolectric.buildActivity(DeleteDialog.class, ask).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		shadowOf(viewer).receiveResult(ask, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		assertFalse(new File(geophotos, "GP0001.jpg").exists());
		assertEquals("GP0002.jpg", text(viewer, ViewIds.photoName));
	}

	@Test
	public void shareSendsThePhotoThroughAChooser() throws Exception {
		GeoPhotoViewer viewer = open(2);
		// Menu.FIRST + 6 is item id 7. On the third photo it starts a chooser wrapping an
		// ACTION_SEND whose stream is the file's Uri.
		shadowOf(viewer).clickMenuItem(Menu.FIRST + 6);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(geophotos, "GP0003.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
