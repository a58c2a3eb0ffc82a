/*
 * Exercises the offline map screens under Robolectric with the PlatformDialogs shadow: the gallery
 * listing .smap files, ImportMapActivity in four modes, the viewer, the map info dialog and
 * picking maps for a project. Before each test, external storage is mounted, the maps folder is
 * cut back to the sample Paris map, and a fresh copy of the Paris tile assets is put in the
 * download folder as the import source. importMap drives an import from the gallery menu until the
 * result is handed back to the gallery, and the tests then check the written .smap files, the
 * tiles and the gallery list.
 */
package ru.zalritia.android.geocam.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.zalritia.android.geocam.ProjectGalleryTest.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import maps.location.LocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maps.MapInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.project.GeoPhotoTabTest;

/** Offline maps: import (tile folder as OSM and TMS, .smap with tiles, zip), viewer, info, project link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class MapsGalleryTest {
	/**
	 * The folder App installs maps into; the tests read .smap files and tile folders from here.
	 */
	File smapDir;
	/**
	 * The import source folder under external storage, rebuilt for each test.
	 */
	File download;
	MapsGalleryActivity gallery;

	@Before
	public void open() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the storage root so that StatFs queries on it return non-zero
		// sizes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		smapDir = new File(App.getSmapDir());
		// the storage paths are static: keep only the sample map App installs
		for (File f : smapDir.listFiles())
			if (!f.getName().startsWith("Paris")) FileUtils.deleteTree(f);
		download = new File(Environment.getExternalStorageDirectory(), "download");
		// Removing the download folder first means each test starts from the asset copy alone.
		FileUtils.deleteTree(download);
		OfflineMapTest.copyAsset(RuntimeEnvironment.getApplication().getAssets(), "Paris", download);
		gallery = Robolectric.buildActivity(MapsGalleryActivity.class).setup().get();
		// Waits until the gallery's background load ends with the sample map as its only entry.
		waitFor(() -> !gallery.loading && gallery.adapter.getCount() == 1);
	}

	/** Menu Import, the import dialog (mode, path, OK), keeping the source when asked; gives the result path. */
	String importMap(int mode, File path) throws Exception {
		// The gallery starts ImportMapActivity for a result, and that intent is replayed here to
		// build the importer.
		shadowOf(gallery).clickMenuItem(2);
		Intent asked = shadowOf(gallery).getNextStartedActivityForResult().intent;
		ImportMapActivity importer = Robolectric.buildActivity(ImportMapActivity.class, asked).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Spinner modes = (Spinner) dialog.findViewById(ViewIds.tileSystemSpinner);
		assertTrue(((Button) dialog.findViewById(ViewIds.browseButton)).getText().length() > 0);
		// The spinner's listener is called directly with the mode index, as a user selection would
		// call it.
		modes.getOnItemSelectedListener().onItemSelected(modes, null, mode, mode);
		((EditText) dialog.findViewById(ViewIds.pathEdit)).setText(path.getPath());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Any later dialog showing a visible No button is answered No; the wait ends once the
		// importer is finishing.
		waitFor(() -> {
			AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			Button no = last.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (last.isShowing() && no != null && no.getVisibility() == View.VISIBLE) no.performClick();
			return importer.isFinishing();
		});
		// The importer's result is handed to the gallery by hand because the two activities were
		// built apart; the list checks that follow depend on it.
		shadowOf(gallery).receiveResult(asked, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
		// The "string" extra carries the path of the written .smap.
		return shadowOf(importer).getResultIntent().getStringExtra("string");
	}

	@Test
	public void importsTileFoldersAsOsmAndTmsUpToTheLimit() throws Exception {
		// Renaming the copied folder makes the imported map take its name from the folder: Rome.
		new File(download, "Paris").renameTo(new File(download, "Rome"));
		assertEquals(new File(smapDir, "Rome.smap").getPath(), importMap(0, new File(download, "Rome")));
		assertEquals("osm", MapXmlParser.parse(new File(smapDir, "Rome.smap").getPath()).tileScheme);

		// The same folder is imported again in mode 1; Rome.smap is taken, so the new file gets
		// the suffix _1 while its title stays Rome.
		importMap(1, new File(download, "Rome"));
		MapInfo tms = MapXmlParser.parse(new File(smapDir, "Rome_1.smap").getPath());
		assertEquals("tms", tms.tileScheme);
		assertEquals("Rome", tms.title);
		// With the sample map, that makes three entries.
		assertEquals(Arrays.asList("Paris.smap", "Rome.smap", "Rome_1.smap"), gallery.adapter.getItems());

		// three maps: no more imports
		shadowOf(gallery).clickMenuItem(2);
		assertEquals(gallery.getString(StringIds.mapLimit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importsSmapWithItsTiles() throws Exception {
		// Only the .smap is copied and the installed Paris tiles are deleted, so tiles found later
		// under smapDir/Paris must have been copied from download/Paris.
		FileUtils.copyFile(new File(smapDir, "Paris.smap"), new File(download, "Sample.smap"));
		FileUtils.deleteTree(new File(smapDir, "Paris"));
		importMap(2, new File(download, "Sample.smap"));
		assertTrue(new File(smapDir, "Sample.smap").isFile());
		assertTrue(new File(smapDir, "Paris/16/33193/22545.png").isFile());
		assertTrue(gallery.adapter.getItems().contains("Sample.smap"));
		// the source is kept when the user says no
		assertTrue(new File(download, "Paris/16/33193/22545.png").isFile());
	}

	@Test
	public void importsZipOfTileFolder() throws Exception {
		File zip = new File(download, "Vienna.zip");
		// Entries sit under a Vienna/ folder in z/x/y form and hold two Paris tiles copied from
		// the assets.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String tile : new String[] { "15/16597/11273.png", "16/33193/22545.png" }) {
				out.putNextEntry(new ZipEntry("Vienna/" + tile));
				try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Paris/" + tile)) {
					FileUtils.copyStream(in, out);
				}
			}
		}
		// Mode 3 unpacks the zip, and the new map is named and titled after its top folder,
		// Vienna.
		importMap(3, zip);
		assertTrue(new File(smapDir, "Vienna/16/33193/22545.png").isFile());
		assertEquals("Vienna", MapXmlParser.parse(new File(smapDir, "Vienna.smap").getPath()).title);
		assertTrue(gallery.adapter.getItems().contains("Vienna.smap"));
	}

	@Test
	public void opensMapOfflineWithLevelScaleAndInfo() throws Exception {
		// Clicking row 0, the sample map, starts the viewer with the .smap name as its "string"
		// extra.
		shadowOf(gallery.getListView()).performItemClick(0);
		Intent show = shadowOf(gallery).getNextStartedActivity();
		assertEquals("Paris.smap", show.getStringExtra("string"));
		MapsViewerActivity viewer = Robolectric.buildActivity(MapsViewerActivity.class, show).setup().get();
		// Opening a map makes the viewer's map file the current LocationProvider.
		assertSame(viewer.mapFile, LocationProvider.getCurrent());
		TextView scale = (TextView) viewer.findViewById(ViewIds.scale_text);
		waitFor(() -> scale.getText().length() > 0);
		// The title is the map name followed by a number and "/17"; only the number is left open.
		assertTrue(((TextView) viewer.findViewById(ViewIds.title_text)).getText().toString().matches("Paris \\d+/17"));

		// The locate button starts the info activity, and the viewer is left before the info
		// screen is built from that intent.
		viewer.findViewById(ViewIds.locate_button).performClick();
		Intent about = shadowOf(viewer).getNextStartedActivity();
		viewer.onBackPressed();
		Robolectric.buildActivity(InfoMapsActivity.class, about).setup();
		// The info dialog is filled in later, so the wait lasts until its level list is present.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& ShadowAlertDialog.getLatestDialog().findViewById(ViewIds.levelList) != null);
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Paris", ((TextView) info.findViewById(ViewIds.titleText)).getText().toString());
		ListView levels = (ListView) info.findViewById(ViewIds.levelList);
		// The sample map has two levels, 15 and 16, as the tile paths below show.
		assertEquals(2, levels.getAdapter().getCount());
		GeoPhotoTabTest.assertLabelled((ViewGroup) levels.getParent());
		GeoPhotoTabTest.assertLabelled((ViewGroup) levels.getAdapter().getView(0, null, levels));
		// the totals are the sums of the level rows: 1 + 4 tiles in z/x/y folders
		int tiles = 0;
		for (int i = 0; i < 2; i++)
			tiles += Integer.parseInt(((TextView) levels.getAdapter().getView(i, null, levels).findViewById(ViewIds.tile_count)).getText().toString());
		assertEquals(5, tiles);
		// level 15 of the whole-world base tile: 40041472.015 m halved 15 times
		assertEquals(String.format("%.3f %s", 40041472.015 / (1 << 15), gallery.getString(StringIds.unit_m)),
				((TextView) levels.getAdapter().getView(0, null, levels).findViewById(ViewIds.resolution_x)).getText().toString());
		// The header's count equals the 5 summed from the rows.
		assertEquals("5", ((TextView) info.findViewById(ViewIds.tileCountText)).getText().toString());
		// The size is the byte sum of the five installed tiles divided by 1024, shown with two
		// decimals and the kilobytes unit.
		long bytes = 0;
		for (String tile : new String[] { "15/16597/11273", "16/33193/22545", "16/33193/22546", "16/33194/22545", "16/33194/22546" })
			bytes += new File(smapDir, "Paris/" + tile + ".png").length();
		assertEquals(String.format("%.2f %s", bytes / 1024D, gallery.getString(StringIds.kilobytes)),
				((TextView) info.findViewById(ViewIds.sizeText)).getText().toString());
		// Any ProgressDialog shown while loading must be dismissed by the end.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			assertFalse("Loading... left showing", shown instanceof android.app.ProgressDialog && shown.isShowing());
	}

	@Test
	public void opensIndexedMapWithAStrayFileInItsFirstLevel() throws Exception {
		// Builds Flat.smap from the sample's XML, naming tiles by index instead of the osm scheme
		// and putting its tiles and name under Flat.
		String xml = new String(java.nio.file.Files.readAllBytes(new File(smapDir, "Paris.smap").toPath()), "UTF-8");
		try (FileOutputStream out = new FileOutputStream(new File(smapDir, "Flat.smap"))) {
			out.write(xml.replace("<TileSystem>osm</TileSystem>", "<TileNameMode>Indexes</TileNameMode>")
					.replace("<TilesPath>Paris", "<TilesPath>Flat").replace("<Name>Paris", "<Name>Flat").getBytes("UTF-8"));
		}
		// Level folder 0 holds only a stray Thumbs.db and level 1 holds a single tile named
		// 1-0.png; the viewer must still open and show the title.
		new File(smapDir, "Flat/0").mkdirs();
		new File(smapDir, "Flat/1").mkdirs();
		new File(smapDir, "Flat/0/Thumbs.db").createNewFile();
		FileUtils.copyFile(new File(smapDir, "Paris/15/16597/11273.png"), new File(smapDir, "Flat/1/1-0.png"));
		MapsViewerActivity viewer = Robolectric.buildActivity(MapsViewerActivity.class, new Intent().putExtra("string", "Flat.smap")).setup().get();
		assertTrue(((TextView) viewer.findViewById(ViewIds.title_text)).getText().toString().matches("Flat \\d+/17"));
	}

	@Test
	public void linksTwoMapsToProject() throws Exception {
		// A copy of the sample map gives a second entry that can be linked.
		FileUtils.copyFile(new File(smapDir, "Paris.smap"), new File(smapDir, "Second.smap"));
		// ACTION_PICK with a project name opens the gallery in selection mode for that project,
		// and the wait below is for its action panel.
		Intent pick = new Intent(Intent.ACTION_PICK).putExtra("project_name", "default");
		MapsGalleryActivity picker = Robolectric.buildActivity(MapsGalleryActivity.class, pick).setup().get();
		waitFor(() -> picker.panel.getVisibility() == View.VISIBLE);
		// the sample map App links to the default project starts out checked; the second is added
		assertTrue(picker.selected.contains(0));
		// Row 1 is Second.smap, and clicking it adds it to the selection.
		shadowOf(picker.getListView()).performItemClick(1);
		// The action button saves the selection to the project's data file and closes the picker.
		picker.findViewById(ViewIds.actionButton).performClick();
		assertTrue(picker.isFinishing());
		String[] maps = ru.zalritia.android.geocam.storage.ProjectFiles
				.loadProject(ProjectFiles.getProjectDataFile(ProjectFiles.getProjectDir("default"))).smapNames;
		assertEquals(Arrays.asList("Paris.smap", "Second.smap"), Arrays.asList(maps));
		// opened again for the project, both show checked
		MapsGalleryActivity again = Robolectric.buildActivity(MapsGalleryActivity.class, pick).setup().get();
		waitFor(() -> again.panel.getVisibility() == View.VISIBLE);
		// selected holds row positions, so rows 0 and 1 are both restored from the project file.
		assertEquals(new java.util.HashSet<>(Arrays.asList(0, 1)), again.selected);
	}
}
