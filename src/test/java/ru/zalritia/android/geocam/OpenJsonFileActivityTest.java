/*
 * Robolectric test that opens four kinds of shared file through OpenJsonFileActivity with an
 * ACTION_VIEW file URI, as a file manager would. The view helper requires the opener to finish
 * during setup and returns the activity it started. The test then runs that activity and checks
 * the file or screen it produces.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.zalritia.android.geocam.attribute.TagScreensTest;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.filter.Editor;
import ru.zalritia.android.geocam.geoobjects.CreateGeoobjects;
import ru.zalritia.android.geocam.maps.MapsGalleryActivity;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;
import ru.zalritia.android.geocam.storage.GeodomainFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class OpenJsonFileActivityTest {
	File download;

	@Before
	public void mounted() {
		// External storage is reported as mounted and given block counts, so free-space queries on
		// it see room instead of an empty volume.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		download = new File(App.externalStorageRoot, "Download");
		download.mkdirs();
	}

	/** Opens the file as a file manager does and returns the screen it hands on to (or null). */
	static Intent view(File file) {
		Activity opener = Robolectric.buildActivity(OpenJsonFileActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		assertTrue(opener.isFinishing());
		return shadowOf(opener).getNextStartedActivity();
	}

	@Test
	public void sharedFilesLandWhereEachBelongs() throws Exception {
		// a model goes into the models folder
		File model = new File(download, "house.obj");
		FileOutputStream out = new FileOutputStream(model);
		out.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes("UTF-8"));
		out.close();
		// A null result means no screen followed; the model is moved, not copied, so the source in
		// Download is gone.
		assertNull(view(model));
		assertFalse(model.exists());
		assertTrue(new File(App.getModelsDir(), "house.obj").exists());

		// a map is copied into the maps folder
		File map = new File(download, "Sample.smap");
		// Needs Paris.smap to be in the maps folder already; a copy of it under a new name serves
		// as the received map.
		FileUtils.copyFile(new File(App.getSmapDir(), "Paris.smap"), map);
		Intent maps = view(map);
		assertEquals(MapsGalleryActivity.class.getName(), maps.getComponent().getClassName());
		// The copy into the maps folder is checked only after the gallery has run with the
		// handed-on intent.
		Robolectric.buildActivity(MapsGalleryActivity.class, maps).setup();
		assertTrue(new File(App.getSmapDir(), "Sample.smap").isFile());

		// a geoobject is loaded for placing
		File object = new File(download, "well.gobj");
		GeoObjectFiles.createFile(App.getContext(), object, "well", "", 2, "");
		String json = new String(java.nio.file.Files.readAllBytes(object.toPath()), "UTF-8");
		// The empty location array of the new file is replaced with one entry carrying latitude,
		// longitude, altitude and their accuracies.
		FileUtils.writeText(object, json.replace("\"location\":[]", "\"location\":[{\"latitude\":55.75,"
				+ "\"latitude accuracy\":5,\"longitude\":37.61,\"longitude accuracy\":5,\"altitude\":0,\"altitude accuracy\":0}]"));
		Intent place = view(object);
		assertEquals(CreateGeoobjects.class.getName(), place.getComponent().getClassName());
		Robolectric.buildActivity(CreateGeoobjects.class, place).setup();
		File placed = new File(new File(App.getContext().getCacheDir(), "objects"), "well.gobj");
		// The placed copy may appear after setup returns, so waitFor polls until it exists.
		ProjectGalleryTest.waitFor(() -> placed.exists());

		// a filter opens in the filter editor
		ContentValues filter = new ContentValues();
		filter.put("name", "Old town");
		filter.put("states", 2);
		filter.put("lat", 55750000);
		filter.put("lon", 37610000);
		filter.put("lat_span", 10000);
		filter.put("lon_span", 10000);
		filter.put("start", 0L);
		filter.put("end", 86400000L);
		File domain = new File(download, "town.gdom");
		// createGeodomainFile writes the filter values to a file, which is then moved into
		// Download under a .gdom name.
		FileUtils.moveFile(GeodomainFiles.createGeodomainFile(App.getContext(), filter), domain);
		Intent edit = view(domain);
		assertEquals(Editor.class.getName(), edit.getComponent().getClassName());
		Editor editor = Robolectric.buildActivity(Editor.class, edit).setup().get();
		// Idling the main looper lets the editor finish its posted work, after which its title
		// shows the filter's name.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Old town", editor.getTitle().toString());
	}
}
