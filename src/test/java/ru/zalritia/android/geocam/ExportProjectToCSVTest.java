/*
 * Exports a project's photos to a CSV file and checks the rows written. `makePhoto` writes a small
 * JPEG into a project's photo folder and stores the geophoto fields and a comment in it. `export`
 * then starts `ExportProjectToCSV` with the project name, enters "survey" in its name dialog and
 * confirms. It waits until the "created_csv" preference holds that name, then reads `survey.csv`
 * from the project folder. Fields are separated by ';', one line per photo after the header.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.zalritia.android.geocam.coords.FileUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class ExportProjectToCSVTest {

	/** Writes a small JPEG into the project's photo folder and stores the geophoto fields in it. */
	public static File makePhoto(String project, String name, double lat, double lon, String comment) throws Exception {
		File file = new File(ProjectFiles.getGeophotosDirByName(project), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// A solid colour fills the picture; only a valid JPEG is needed to hold the fields.
		bitmap.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GeoPhoto photo = new GeoPhoto();
		photo.name = name;
		photo.path = file.getPath();
		// The date uses the EXIF layout of colons in the date and a space before the time.
		photo.dateTime = "2024:05:17 10:20:30";
		photo.lat = lat;
		photo.lon = lon;
		photo.comment = comment;
		assertTrue(GeoPhotoManager.writePhoto(photo));
		// The comment is written by its own call after `writePhoto`, which is how it reaches the
		// exported Comment field.
		GeoPhotoManager.saveComment(photo);
		return file;
	}

	@Test
	public void writesOneRowPerPhotoUnderTheHeader() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		makePhoto("default", "G1.jpg", 55.75, 37.61, "north gate");
		makePhoto("default", "G2.jpg", 55.76, 37.62, "south gate");

		List<String> lines = export("default");
		// One header line and one line for each of the two photos.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("Name;Date and time;GPS date;Latitude:;Longitude:;Accuracy (m);Alt.: (m);"));
		assertTrue(lines.get(0), lines.get(0).endsWith(";Comment;Geoobjects;Polygons;"));
		// Only the photo rows are kept and sorted by name, so the checks below do not depend on
		// the order of export.
		java.util.Collections.sort(lines = lines.subList(1, 3));
		assertTrue(lines.get(0), lines.get(0).startsWith("G1.jpg;"));
		// Latitude and longitude are written with six decimals.
		assertTrue(lines.get(0), lines.get(0).contains(";55.750000;37.610000;"));
		// The row ends with the comment and two zeros under Geoobjects and Polygons, as none were
		// stored.
		assertTrue(lines.get(0), lines.get(0).endsWith(";north gate;0;0;"));
		assertTrue(lines.get(1), lines.get(1).startsWith("G2.jpg;"));
		assertEquals("survey", android.preference.PreferenceManager.getDefaultSharedPreferences(App.getContext())
				.getString("created_csv", ""));
	}

	@Test
	public void aCommentWithTheDelimiterStaysOneField() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photos = ProjectFiles.getGeophotosDirByName("default");
		// The photo folder is emptied before and after, so this export holds the one photo: header
		// plus one row.
		FileUtils.deleteTree(photos);
		makePhoto("default", "G3.jpg", 55.75, 37.61, "gate; \"east\"");

		List<String> lines = export("default");
		FileUtils.deleteTree(photos);
		assertEquals(2, lines.size());
		// Worked example: the comment `gate; "east"` holds the delimiter, so it is wrapped in
		// quotes and its inner quotes are doubled, giving `"gate; ""east"""`.
		assertTrue(lines.get(1), lines.get(1).endsWith(";\"gate; \"\"east\"\"\";0;0;"));
	}

	/** Exports the project as "survey" through the name dialog; gives the CSV's lines. */
	public static List<String> export(String project) throws Exception {
		Robolectric.buildActivity(ExportProjectToCSV.class, new Intent().putExtra("project_name", project)).setup();
		AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(IdRes.nameEdit)).setText("survey");
		// The export finishes off the click, so `waitFor` polls until "created_csv" holds the
		// chosen name before the file is read.
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProjectGalleryTest.waitFor(() -> "survey".equals(android.preference.PreferenceManager
				.getDefaultSharedPreferences(App.getContext()).getString("created_csv", "")));
		return Files.readAllLines(new File(ProjectFiles.getProjectDir(project), "survey.csv").toPath());
	}
}
