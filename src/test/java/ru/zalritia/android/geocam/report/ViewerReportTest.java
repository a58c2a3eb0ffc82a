/*
 * Robolectric tests that drive the photo viewer's report flow and check the JPEG and PDF files it
 * writes. setUp gives each test a new project store, a project "p" and one landscape photo, whose
 * id and viewer controller the test fields share. open launches the viewer on that photo and picks
 * the menu item whose dialog offers the JPEG and PDF buttons; submit and accept then fill the edit
 * dialog and wait until the viewer starts its next activity. Results are checked through report
 * files, database rows, pixel comparison of drawn text, and the pdfinfo, pdftotext and pdfimages
 * tools run by run. Forms that need the licence are built by calling ReportHelper.generateReport
 * directly with hand-made ReportData.
 */
package ru.zalritia.android.geocam.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectGalleryTest;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.db.GeocamDbHelper;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.view.GeoPhotoViewer;

/** Reports made from the photo viewer's Report menu, as the user picks them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class ViewerReportTest {
	/**
	 * Row id of project "p", set anew by each setUp; the viewer intent and report queries use it.
	 */
	private long projectId;
	/**
	 * Controller of the viewer opened last; tearDown and open pause it, and it is null until the
	 * test first calls open.
	 */
	private ActivityController<GeoPhotoViewer> controller;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the mounted external storage directory block counts, so the test's storage has
		// reported sizes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Robolectric reports a mobile network, for which the map waits 8 s per tile before its snapshot.
		shadowOf((android.net.ConnectivityManager) App.getContext().getSystemService("connectivity"))
				.setActiveNetworkInfo(null);
		// Clears ProjectStore's static singleton by reflection, so getInstance builds a new store
		// for this test's schema instead of keeping the previous test's.
		java.lang.reflect.Field instance = ProjectStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ProjectStore.getInstance().setSchema(new GeocamDbHelper(App.getContext()));
		ContentValues values = new ContentValues();
		values.put("name", "p");
		projectId = ProjectStore.getInstance().insertProject(values);
		// the projects folder outlives each test: the photos and reports of the one before go
		ru.zalritia.android.geocam.coords.FileUtils.deleteRecursively(new File(ProjectFiles.getProjectsDir(), "p"));
		new File(ProjectFiles.getProjectsDir(), "p").mkdirs();
		File file = jpeg(new File(ProjectFiles.getGeophotosDirByName("p"), "GP0001.jpg").getPath(), 640, 480);
		GeoPhoto photo = new GeoPhoto();
		photo.path = file.getPath();
		photo.name = "GP0001.jpg";
		photo.lat = 55.75;
		photo.lon = 37.62;
		photo.dateTime = "2024:05:01 12:00:00";
		// The EXIF-style time and the coordinates stored here are what the reports and the
		// geocoder shadow receive.
		GeoPhotoManager.writePhoto(photo);
	}

	/** Pauses the viewer, which stops its map's refresh timer; else the timer posts into the tests after it. */
	@After
	public void tearDown() {
		// Null before the first open of a test, so there is nothing to pause.
		if (controller != null) {
			controller.pause();
		}
	}

	private GeoPhotoViewer open() throws Exception {
		Intent intent = new Intent(App.getContext(), GeoPhotoViewer.class).putExtra("activity_mode", 0)
				.putExtra("project_id", projectId).putExtra("project_name", "p").putExtra("name", "GP0001.jpg");
		// Pauses any viewer opened before, so two map timers never run at once.
		tearDown();
		controller = Robolectric.buildActivity(GeoPhotoViewer.class, intent).setup();
		GeoPhotoViewer viewer = controller.get();
		// The viewer's private "photo" field is filled only after setup returns; opening the menu
		// before then would act with no photo loaded.
		ProjectGalleryTest.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(viewer, "photo") != null);
		// Afterwards the latest dialog is the report type dialog with the JPEG and PDF buttons.
		viewer.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 7));
		return viewer;
	}

	/** Report, JPEG, a name and OK in the viewer of project p's photo; returns once the report is made. */
	public GeoPhotoViewer jpegReport(String name) throws Exception {
		GeoPhotoViewer viewer = open();
		// The click replaces the type dialog with the report's edit dialog, which submit reads.
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_jpeg).performClick();
		return submit(viewer, name);
	}

	/** The name and OK in the report's edit dialog; returns once the report is made. */
	private static GeoPhotoViewer submit(GeoPhotoViewer viewer, String name) throws Exception {
		// Must be the edit dialog; callers click JPEG or pick a PDF form just before.
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(ViewIds.reportNameEdit)).setText(name);
		((EditText) edit.findViewById(ViewIds.reportAddressEdit)).setText("Gate street 1");
		edit.findViewById(ViewIds.reportOkButton).performClick();
		// Peeks without consuming the started intent, so a test can still read it with
		// getNextStartedActivity, as the first test does.
		ProjectGalleryTest.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
		return viewer;
	}

	@Test
	public void jpegReportIsWrittenWithItsGrptAndRow() throws Exception {
		GeoPhotoViewer viewer = open();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_jpeg).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.reportAuthorEdit)).setText("Anna Petrova");
		submit(viewer, "Gate");
		File reports = ProjectFiles.getReportsDirByName("p");
		assertTrue(new File(reports, "Gate.jpg").length() > 0);
		assertTrue(new File(reports, "Gate.grpt").exists());
		Cursor rows = ProjectStore.getInstance().queryReports(projectId, new String[] {"name"});
		assertTrue(rows.moveToFirst());
		assertEquals("Gate", rows.getString(0));
		rows.close();
		// The intent that submit waited for; the viewer opens ReportCreatedDialog with the file
		// name, extension included.
		Intent created = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ReportCreatedDialog.class.getName(), created.getComponent().getClassName());
		assertEquals("Gate.jpg", created.getStringExtra("report_name"));
		assertAddressShows(new File(reports, "Gate.jpg"), "Gate street 1");
		// under the page, left: the file name and the page, 24 px text
		Bitmap page = BitmapFactory.decodeFile(new File(reports, "Gate.jpg").getPath());
		Paint small = new Paint();
		small.setTextSize(24);
		// With 24 px text drawn at baseline 24 - descent inside the line bitmap, this top puts the
		// caption's baseline at height - 60 + 24, that is 36 px above the bottom of the page.
		assertShows(page, "Gate.jpg (1/1)", 24, 160, page.getHeight() - 60 + (int) small.descent());
	}

	/** A portrait photo is shrunk to leave its JPEG report room for the text under it. */
	@Test
	public void jpegReportOfAPortraitPhotoIsWritten() throws Exception {
		GeoPhoto photo = new GeoPhoto();
		// Overwrites GP0001.jpg with a 480 by 640 portrait image, and the next lines rewrite its
		// metadata, so the viewer opens the portrait one.
		photo.path = jpeg(new File(ProjectFiles.getGeophotosDirByName("p"), "GP0001.jpg").getPath(), 480, 640).getPath();
		photo.name = "GP0001.jpg";
		photo.lat = 55.75;
		photo.lon = 37.62;
		photo.dateTime = "2024:05:01 12:00:00";
		GeoPhotoManager.writePhoto(photo);
		jpegReport("Tall");
		assertTrue(new File(ProjectFiles.getReportsDirByName("p"), "Tall.jpg").length() > 0);
	}

	/** The address is the line under the project name of a JPEG report: 36 px text at (160, 246). */
	private static void assertAddressShows(File report, String address) {
		// Baseline at 246 + 36 - descent; the decoded page must reach at least 160 + text width
		// across and 282 down, or getPixel throws.
		assertShows(BitmapFactory.decodeFile(report.getPath()), address, 36, 160, 246);
	}

	/** The text, size px high, drawn on the page with its top left at (left, top). */
	private static void assertShows(Bitmap page, String text, int size, int left, int top) {
		// Draws the expected text with a default Paint and compares it with the page's pixels, so
		// the report must use the same font and the same size.
		Paint paint = new Paint();
		paint.setTextSize(size);
		// Width is the measured text width cut to int; an empty text gives width 0 and
		// createBitmap throws, so text must be non-empty.
		Bitmap line = Bitmap.createBitmap((int) paint.measureText(text), size, Bitmap.Config.ARGB_8888);
		line.eraseColor(Color.WHITE);
		// The baseline sits at size - descent, so descenders stay inside the bitmap and its top
		// row matches the given top.
		new Canvas(line).drawText(text, 0, size - paint.descent(), paint);
		long difference = 0;
		for (int x = 0; x < line.getWidth(); x++) {
			for (int y = 0; y < size; y++) {
				// Only the green channel is compared, the same for black text on white in both
				// images; JPEG noise adds small differences.
				difference += Math.abs(Color.green(line.getPixel(x, y)) - Color.green(page.getPixel(left + x, top + y)));
			}
		}
		// Integer mean of absolute difference per pixel on the 0–255 scale: for 200 px by 36 px,
		// 7200 pixels, a total of 64800 gives 9 and passes, 72000 gives 10 and fails.
		assertTrue("mean difference " + difference / (line.getWidth() * size), difference / (line.getWidth() * size) < 10);
	}

	/** The geocoder answers a street per place: Tverskaya St 7 south of 55.755, Tverskaya St 15 north of it. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			// GP0001 at 55.75 falls under the threshold and gets "Tverskaya St 7"; GP0003 at 55.76
			// gets "Tverskaya St 15". Longitude and maxResults are ignored.
			address.setAddressLine(0, latitude < 55.755 ? "Tverskaya St 7" : "Tverskaya St 15");
			return Collections.singletonList(address);
		}
	}

	/** OK in the report's edit dialog, which shows the photo's name and street; returns once the report is made. */
	private static void accept(GeoPhotoViewer viewer, String name, String street) throws Exception {
		Dialog edit = ShadowDialog.getLatestDialog();
		// The edit dialog fills both fields itself here, so these asserts check its defaults
		// instead of typing.
		assertEquals(name, ((EditText) edit.findViewById(ViewIds.reportNameEdit)).getText().toString());
		assertEquals(street, ((EditText) edit.findViewById(ViewIds.reportAddressEdit)).getText().toString());
		edit.findViewById(ViewIds.reportOkButton).performClick();
		ProjectGalleryTest.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
		// Consumes the started intent; otherwise the next accept's wait would pass at once on this
		// old one.
		shadowOf(viewer).getNextStartedActivity();
	}

	@Test
	@Config(shadows = StreetGeocoder.class)
	public void eachPhotosReportCarriesItsOwnTitleAndAddress() throws Exception {
		// commit writes synchronously, so the author is stored before the viewer opens and reads
		// it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
				.putString("author", "Anna Petrova").commit();
		GeoPhoto photo = new GeoPhoto();
		photo.path = jpeg(new File(ProjectFiles.getGeophotosDirByName("p"), "GP0003.jpg").getPath(), 640, 480).getPath();
		photo.name = "GP0003.jpg";
		photo.lat = 55.76;
		photo.lon = 37.60;
		photo.dateTime = "2024:05:02 12:00:00";
		GeoPhotoManager.writePhoto(photo);
		GeoPhotoViewer viewer = open();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_jpeg).performClick();
		accept(viewer, "GP0001", "Tverskaya St 7");
		File reports = ProjectFiles.getReportsDirByName("p");
		assertAddressShows(new File(reports, "GP0001.jpg"), "Tverskaya St 7");

		// the next photo's report, JPEG then PDF form 0
		viewer.findViewById(ViewIds.nextButton).performClick();
		viewer.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 7));
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_jpeg).performClick();
		accept(viewer, "GP0003", "Tverskaya St 15");
		assertAddressShows(new File(reports, "GP0003.jpg"), "Tverskaya St 15");
		viewer.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 7));
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_pdf).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.report_form_list)).performItemClick(null, 0, 0);
		accept(viewer, "GP0003", "Tverskaya St 15");
		// the JPEG has taken the name, so the PDF gets the next free one
		String text = run("pdftotext", new File(reports, "GP0003 (2).pdf").getPath(), "-");
		// "E37.600000" is GP0003's longitude at six decimals, so the table shows this photo, not
		// GP0001.
		for (String shown : new String[] {"GP0003.jpg", "E37.600000", "Tverskaya St 15", "Author: Anna Petrova", "Photo with table"}) {
			assertTrue(shown + " in " + text, text.contains(shown));
		}
		// and the report list names it so
		Cursor rows = ProjectStore.getInstance().queryReports(projectId, new String[] {"name"});
		java.util.List<String> names = new java.util.ArrayList<>();
		while (rows.moveToNext()) names.add(rows.getString(0));
		rows.close();
		// Row order from the store isn't relied on; sorted, "GP0003" comes before "GP0003 (2)" as
		// its prefix.
		java.util.Collections.sort(names);
		assertEquals("[GP0001, GP0003, GP0003 (2)]", names.toString());
	}

	@Test
	public void licensedFormShowsThePurchasePromptAndMakesNothing() throws Exception {
		GeoPhotoViewer viewer = open();
		assertEquals("PDF", ((android.widget.Button) ShadowDialog.getLatestDialog().findViewById(ViewIds.button_pdf)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_pdf).performClick();
		Dialog forms = ShadowDialog.getLatestDialog();
		ListView list = (ListView) forms.findViewById(ViewIds.report_form_list);
		// Position 5 is one of the licensed album forms, so the purchase prompt opens instead of
		// the edit dialog.
		list.performItemClick(null, 5, 5);
		assertTrue(ShadowDialog.getLatestDialog() != forms);
		assertTrue(forms.isShowing());
		// -1 is the default, so the form choice wasn't saved in the report preferences.
		assertEquals(-1, viewer.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", 0)
				.getInt("report_form", -1));
	}

	@Test
	public void pdfReportOfFormZeroOpensInPdfinfo() throws Exception {
		GeoPhotoViewer viewer = open();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_pdf).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.report_form_list)).performItemClick(null, 0, 0);
		submit(viewer, "Yard");
		File pdf = new File(ProjectFiles.getReportsDirByName("p"), "Yard.pdf");
		assertTrue(pdf.length() > 0);
		String info = run("pdfinfo", pdf.getPath());
		// Dotall patterns: "Pages:" must follow a newline, while "Title:" may also be pdfinfo's
		// first line.
		assertTrue(info, info.matches("(?s).*\\nPages: +1\\n.*") && info.matches("(?s)(.*\\n)?Title: +Yard\\n.*"));
		String text = run("pdftotext", pdf.getPath(), "-");
		// The typed address from submit must appear in the PDF text next to the "Subject:" label.
		assertTrue(text, text.contains("Subject:") && text.contains("Gate street 1"));
	}

	/**
	 * Forms 2 and 4 (landscape) and 5 to 8 (album) all need the licence, which stays unpaid, so these
	 * reports are built as ReportWorker builds one of two photos (mode 1) and hands it to
	 * ReportHelper.generateReport; a JPEG stands in for the viewer's map snapshot.
	 */
	private File licensedFormReport(int form, int photosPerPage) throws Exception {
		GeoPhotoViewer viewer = open();
		File dir = ProjectFiles.getGeophotosDirByName("p");
		GeoPhoto photo = new GeoPhoto();
		photo.path = new File(dir, "GP0002.jpg").getPath();
		photo.name = "GP0002.jpg";
		photo.lat = 55.76;
		photo.lon = 37.63;
		// Mixed Cyrillic and Latin text checks that the PDF keeps non-ASCII text;
		// assertReportShows looks for it.
		photo.comment = "Ворота gate";
		photo.dateTime = "2024:05:02 12:00:00";
		// The image is written before its metadata so writePhoto finds the file at photo.path.
		jpeg(photo.path, 480, 640);
		GeoPhotoManager.writePhoto(photo);
		GeoPhotoManager.saveComment(photo);
		// Named per form so tests of different forms don't share one map image.
		File map = jpeg(new File(viewer.getCacheDir(), "map" + form + ".jpg").getPath(), 400, 300);
		ReportData data = new ReportData();
		data.setComment("Двор");
		data.setPhotosPerPage(photosPerPage);
		data.setFileName("Иванов Author");
		data.setType("Проект Alpha");
		data.setAddress(ReportHelper.getLogoFile(viewer));
		data.setReportForm(form);
		data.setOrientation(2);
		data.setTitle("ул. Ленина 1");
		ReportPage page = new ReportPage();
		page.photoCount = 2;
		page.filePaths = new String[] {"GP0001.jpg", "GP0002.jpg"};
		page.names = new String[] {new File(dir, "GP0001.jpg").getPath(), photo.path};
		// Only the first photo gets a map layout; the second slot is null.
		page.layouts = new ReportFile[] {new ReportFile("map", map, 0, "Карта", 2, "map"), null};
		data.addPage(page);
		data.setLayout(page.layouts[0]);
		data.setProjectName("Двор.pdf");
		// Returns the written PDF file; the value given to setProjectName appears as "File: …" in
		// the landscape form.
		return new ReportHelper(viewer, new ProgressDialog(viewer)).generateReport(data, "pdf");
	}

	private static File jpeg(String path, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// One solid colour is enough; the tests check only sizes, placement and that the images
		// are embedded.
		bitmap.eraseColor(0xFF2060C0);
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return new File(path);
	}

	private static String run(String... command) throws Exception {
		// Merges stderr into stdout so a tool's error message appears in the failing assertion.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The \A delimiter makes the whole output one token; a tool that prints nothing makes next
		// throw NoSuchElementException.
		String output = new java.util.Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// Output is read before waitFor, so a full pipe can't block the tool while the test waits.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/** Text of the title, author, address, the photo table and a photo comment, and the photos. */
	private static void assertReportShows(File pdf, int pages, int page) throws Exception {
		String info = run("pdfinfo", pdf.getPath());
		// Title must be the ReportData comment, and the page count depends on the form and photos
		// per page.
		assertTrue(info, info.matches("(?s).*\\nPages: +" + pages + "\\n.*") && info.matches("(?s)(.*\\n)?Title: +Двор\\n.*"));
		String text = run("pdftotext", pdf.getPath(), "-");
		for (String shown : new String[] {"Двор", "Author: Иванов Author", "ул. Ленина 1", "Проект Alpha", "GP0002.jpg",
				"N55.760000", "Ворота gate", "Address:", "Area: 699053m\u00b2"}) {
			assertTrue(shown + " in " + text, text.contains(shown));
		}
		// The logo, the map and the two photos of the page.
		String images = run("pdfimages", "-f", "" + page, "-l", "" + page, "-list", pdf.getPath());
		// pdfimages -list prints one row per image on the page; splitting on " jpeg " into more
		// than 4 parts means at least four JPEG-encoded images.
		assertTrue(images, images.split(" jpeg ").length > 4);
	}

	@Test
	public void pdfReportOfTwoPhotosInTheLandscapeForm() throws Exception {
		// Landscape form 4 with up to 8 photos per page fits the two photos on one page, checked
		// as page 1.
		File pdf = licensedFormReport(4, 8);
		assertReportShows(pdf, 1, 1);
		assertTrue(run("pdftotext", pdf.getPath(), "-").contains("File: Двор.pdf"));
	}

	@Test
	public void pdfReportOfTwoPhotosInTheAlbumForm() throws Exception {
		// Album form 5 gives three pages, and the last one carries the logo, the map and both
		// photos.
		File pdf = licensedFormReport(5, 60);
		assertReportShows(pdf, 3, 3);
		// pdfinfo prints the page size; the album form uses A3 landscape.
		assertTrue(run("pdfinfo", pdf.getPath()).contains("1190 x 842 pts (A3)"));
		String text = run("pdftotext", pdf.getPath(), "-");
		assertTrue(text, text.contains("Photos: 2") && text.contains("Type:"));
	}

	/** A photo table too long for two columns goes on in a third, with every photo. */
	@Test
	public void pdfPhotoTableOverTwoColumnsListsEveryPhoto() throws Exception {
		GeoPhotoViewer viewer = open();
		File photo = new File(ProjectFiles.getGeophotosDirByName("p"), "GP0001.jpg");
		ReportPage page = new ReportPage();
		// 150 entries, over the length that fits two columns, so the table continues in a third.
		page.photoCount = 150;
		page.filePaths = new String[150];
		page.names = new String[150];
		for (int k = 0; k < 150; k++) {
			// k = 0 gives "T001.jpg", k = 149 gives "T150.jpg"; the zero padding keeps every name
			// three digits long.
			page.filePaths[k] = String.format("T%03d.jpg", k + 1);
			page.names[k] = new File(photo.getParent(), page.filePaths[k]).getPath();
			// Files.copy throws if the target exists; setUp's folder cleanup keeps these names
			// free.
			java.nio.file.Files.copy(photo.toPath(), new File(page.names[k]).toPath());
		}
		ReportData data = new ReportData();
		data.setPhotosPerPage(150);
		data.setReportForm(5);
		data.setAddress(ReportHelper.getLogoFile(viewer));
		data.setType("Alpha");
		data.setTitle("Gate street 1");
		data.setFileName("Author");
		data.setProjectName("Long.pdf");
		data.addPage(page);
		String text = run("pdftotext", new ReportHelper(viewer, new ProgressDialog(viewer)).generateReport(data, "pdf").getPath(), "-");
		// Each name must appear in the extracted text, so no row is dropped where a column breaks.
		for (String name : page.filePaths) {
			assertTrue(name, text.contains(name));
		}
	}
}
