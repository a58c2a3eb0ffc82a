/*
 * Drives GeoPhotoTab under Robolectric against a default project reset to two geotagged photos
 * before each test. open hosts the tab under a plain parent activity and waits for its background
 * load to finish. contextItem and selectAndRun fire menu actions by photo name, using the
 * adapter's name list to find grid positions. The tests cover the thumbnail grid and count, view,
 * share and info actions with comment editing, a start with storage unmounted, a copy and paste
 * into a second project with an overwrite prompt, and deletion confirmed through DeleteDialog.
 */
package ru.zalritia.android.geocam.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.ExportProjectToCSVTest;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.InfoActivity;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectGalleryTest;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.view.GeoPhotoViewer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class GeoPhotoTabTest {

	@Before
	public void photos() throws Exception {
		// Storage is marked mounted before any project folder is touched.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes every project folder except default, so projects left by other tests cannot
		// interfere.
		for (File dir : ProjectFiles.getProjectsDir().listFiles())
			if (!dir.getName().equals("default")) FileUtils.deleteTree(dir);
		// Emptying default's photo folder and writing two photos leaves exactly G1.jpg and G2.jpg.
		FileUtils.deleteTree(ProjectFiles.getGeophotosDirByName("default"));
		ExportProjectToCSVTest.makePhoto("default", "G1.jpg", 55.75, 37.61, "north gate");
		ExportProjectToCSVTest.makePhoto("default", "G2.jpg", 55.76, 37.62, "south gate");
	}

	/**
	 * projectId selects the project through the project_id extra, and photos is the count to wait
	 * for, which lets callers wait for a given project's contents.
	 */
	static GeoPhotoTab open(long projectId, int photos) throws Exception {
		// the tab as ProjectViewer hosts it: its own activity, the viewer as parent
		Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
		org.robolectric.android.controller.ActivityController<GeoPhotoTab> controller =
				Robolectric.buildActivity(GeoPhotoTab.class, new Intent().putExtra("project_id", projectId));
		// The parent is set before setup, so the tab is created as a child activity.
		shadowOf(controller.get()).setParent(viewer);
		GeoPhotoTab tab = controller.setup().get();
		// Waits until loading has ended and the adapter holds the expected number of photos.
		ProjectGalleryTest.waitFor(() -> !tab.busy && tab.adapter.getCount() == photos);
		return tab;
	}

	static int position(GeoPhotoTab tab, String name) {
		// The index in the adapter's name list doubles as the grid position; it is −1 for an
		// unknown name.
		return tab.adapter.getNames().indexOf(name);
	}

	static void contextItem(GeoPhotoTab tab, int id, String name) {
		final int position = position(tab, name);
		// Fakes a long-press on the grid: a RoboMenuItem with the given id whose menu info carries
		// the photo's index as both position and id, with no target view.
		tab.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/** Selection mode of an options menu item: tap the named photos, then the action button. */
	static void selectAndRun(GeoPhotoTab tab, int menuId, String... names) {
		shadowOf(tab).clickMenuItem(menuId);
		GridView grid = (GridView) tab.findViewById(IdRes.photoGrid);
		for (String name : names)
			grid.performItemClick(null, position(tab, name), position(tab, name));
		tab.findViewById(IdRes.actionButton).performClick();
	}

	@Test
	public void showsThumbnailsAndCountAndOpensAPhotoFromItsMenu() throws Exception {
		GeoPhotoTab tab = open(0, 2);
		assertEquals("2 photos", ((TextView) tab.findViewById(IdRes.countText)).getText().toString());
		GridView grid = (GridView) tab.findViewById(IdRes.photoGrid);
		// Shows that tab.projectDir is default's photo folder: the G1.jpg path built from it must
		// equal the one built from getGeophotosDirByName.
		assertEquals(new File(ProjectFiles.getGeophotosDirByName("default"), "G1.jpg").getPath(),
				tab.adapter.getNames().contains("G1.jpg") ? new File(tab.projectDir, "G1.jpg").getPath() : null);
		// The adapter builds a cell view for the first photo without a recycled view.
		assertNotNull(grid.getAdapter().getView(0, null, grid));

		// Item 4 must start GeoPhotoViewer with the photo's name in the name extra.
		contextItem(tab, 4, "G2.jpg");
		Intent show = shadowOf(tab).getNextStartedActivity();
		assertEquals(GeoPhotoViewer.class.getName(), show.getComponent().getClassName());
		assertEquals("G2.jpg", show.getStringExtra("name"));

		contextItem(tab, 7, "G2.jpg");
		// Item 7 starts a chooser; the share intent wrapped in EXTRA_INTENT carries the photo
		// file's URI as its stream.
		Intent share = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(tab.projectDir, "G2.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Info: the coordinates are shown and OK saves the edited comment into the photo
		contextItem(tab, 3, "G1.jpg");
		// Item 3 starts InfoActivity, which is then built from that exact intent so its dialog can
		// be driven.
		Intent info = shadowOf(tab).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The latitude field has to be filled from the photo.
		assertTrue(((TextView) dialog.findViewById(IdRes.lat)).getText().toString().length() > 0);
		// The name field's parent holds the value/label pairs checked by assertLabelled.
		assertLabelled((ViewGroup) dialog.findViewById(IdRes.name).getParent());
		((EditText) dialog.findViewById(IdRes.comment)).setText("gate with a lamp");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK saves the comment and finishes InfoActivity, which may happen after a background
		// step, hence the wait.
		ProjectGalleryTest.waitFor(() -> infoActivity.isFinishing());
		// The comment is read back from a copy under a new name, so it is loaded under a name not
		// read before.
		File copy = new File(tab.projectDir, "copy.jpg");
		Files.copy(new File(tab.projectDir, "G1.jpg").toPath(), copy.toPath());
		assertEquals("gate with a lamp", GeoPhotoManager.getCachedPhoto(copy, false).comment);
	}

	@Test
	public void startsWhileStorageIsUnmountedAndLoadsOnceItIsBack() throws Exception {
		// Storage is unmounted while the tab is created, and setup must still succeed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
		org.robolectric.android.controller.ActivityController<GeoPhotoTab> controller =
				Robolectric.buildActivity(GeoPhotoTab.class, new Intent().putExtra("project_id", 0L));
		shadowOf(controller.get()).setParent(viewer);
		GeoPhotoTab tab = controller.setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// After remounting, the pause/resume cycle has to trigger the load of both photos.
		controller.pause().resume();
		ProjectGalleryTest.waitFor(() -> !tab.busy && tab.adapter.getCount() == 2);
	}

	/** Each value of an info screen (a text with an id, not a *_title) has a label right above it. */
	public static void assertLabelled(ViewGroup box) {
		// Starts at 1 because each value is checked against the child just before it.
		for (int i = 1; i < box.getChildCount(); i++) {
			View value = box.getChildAt(i), label = box.getChildAt(i - 1);
			// A value is a TextView with an id whose resource name does not end in _title. Its
			// predecessor must be a non-empty TextView with no id or a _title id.
			if (value instanceof TextView && value.getId() != View.NO_ID && !value.getResources().getResourceEntryName(value.getId()).endsWith("_title"))
				assertTrue(value.getResources().getResourceEntryName(value.getId()), label instanceof TextView && ((TextView) label).getText().length() > 0
						&& (label.getId() == View.NO_ID || label.getResources().getResourceEntryName(label.getId()).endsWith("_title")));
		}
	}

	@Test
	public void deletesSelectedPhotosAndPastesCopiesIntoAnotherProject() throws Exception {
		// Creates the Other project's folder and database row, then gives it its own G2.jpg with
		// the comment "older" so the paste meets a name conflict.
		ProjectFiles.importProject(App.getContext(), "Other");
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("name", "Other");
		long other = ProjectStore.getInstance().insertProject(values);
		ExportProjectToCSVTest.makePhoto("Other", "G2.jpg", 1, 1, "older");

		// copy both photos of "default"
		GeoPhotoTab tab = open(0, 2);
		// Menu item 9 in selection mode copies both selected photos.
		selectAndRun(tab, 9, "G1.jpg", "G2.jpg");

		// paste into "Other": G1 is copied, G2 asks and is overwritten
		GeoPhotoTab target = open(other, 1);
		// Menu item 11 starts PasteActivity for a result in the target tab.
		shadowOf(target).clickMenuItem(11);
		Intent paste = shadowOf(target).getNextStartedActivityForResult().intent;
		PasteActivity pasteActivity = Robolectric.buildActivity(PasteActivity.class, paste).setup().get();
		// The conflict dialog is shown from a background step, so the test waits until it is
		// visible.
		ProjectGalleryTest.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
				&& ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog conflict = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The title is the paste_title_copy string followed directly by the conflicting file name.
		assertEquals(pasteActivity.getString(ru.zalritia.android.geocam.StringIds.paste_title_copy) + "G2.jpg",
				shadowOf(conflict).getTitle().toString());
		// The positive button overwrites Other's G2.jpg.
		conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProjectGalleryTest.waitFor(() -> pasteActivity.isFinishing());
		// PasteActivity's result is handed back to the target tab by hand, as Robolectric does not
		// route it.
		shadowOf(target).receiveResult(paste, Activity.RESULT_OK, shadowOf(pasteActivity).getResultIntent());
		// Two photos afterwards: G1.jpg was added and G2.jpg replaced, not duplicated.
		ProjectGalleryTest.waitFor(() -> !target.busy && target.adapter.getCount() == 2);
		File otherPhotos = ProjectFiles.getGeophotosDirByName("Other");
		// The overwritten G2.jpg now carries default's "south gate" comment, read through a fresh
		// copy.
		assertEquals("south gate", GeoPhotoManager.getCachedPhoto(copyOf(new File(otherPhotos, "G2.jpg")), false).comment);

		// delete G1 from "default" through DeleteDialog
		selectAndRun(tab, 12, "G1.jpg");
		Intent ask = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(DeleteDialog.class.getName(), ask.getComponent().getClassName());
		// The confirmation is simulated by returning the same string_array of names DeleteDialog
		// was given.
		shadowOf(tab).receiveResult(ask, Activity.RESULT_OK,
				new Intent().putExtra("string_array", ask.getStringArrayExtra("string_array")));
		// Checked right after receiveResult with no wait: file gone, one photo listed, and the
		// singular "1 photo".
		assertFalse(new File(tab.projectDir, "G1.jpg").exists());
		assertEquals(1, tab.adapter.getCount());
		assertEquals("1 photo", ((TextView) tab.findViewById(IdRes.countText)).getText().toString());
	}

	static File copyOf(File file) throws Exception {
		// Copies next to the original with a read- prefix; Files.copy throws
		// FileAlreadyExistsException if that copy already exists.
		File copy = new File(file.getParentFile(), "read-" + file.getName());
		Files.copy(file.toPath(), copy.toPath());
		return copy;
	}
}
